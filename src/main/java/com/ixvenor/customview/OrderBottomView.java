/*
 * A bottom bar for an order screen with a pay area, an underlined cancel text, a sum and hint
 * texts. setStatusNumber stores a status code and shows the views for it. The pay and cancel taps
 * use the same stored code to choose which listener to call. isPre changes both the labels and the
 * routing, so setPre should be called before setStatusNumber. The listener for each status in use
 * must be set before a tap, since the handlers call it directly.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.R;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;

public class OrderBottomView extends RelativeLayout{
    private TextView txt,pay_txt,cancel,sum,point,inner_point;
    private RelativeLayout pay;
    /**
     * -1 means no status has been set yet; the pay tap then goes to pay_create.
     */
    private int status=-1;
    private View.OnClickListener pay_create;
    private View.OnClickListener pay_payment;
    private View.OnClickListener pay_receipt;
    private View.OnClickListener pay_return;
    private View.OnClickListener cancel_confirm;
    private View.OnClickListener pay_after;
    private View.OnClickListener cancel_return;
    private View.OnClickListener pay_again;
    private View.OnClickListener cancel_suspend;
    private boolean isPre=false;

    public OrderBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.order_bottom,this,true);
        txt= (TextView) findViewById(R.id.order_bottom_txt);
        pay= (RelativeLayout) findViewById(R.id.order_bottom_pay);
        pay_txt= (TextView) findViewById(R.id.order_bottom_pay_txt);
        cancel= (TextView) findViewById(R.id.order_bottom_cancel);
        sum= (TextView) findViewById(R.id.order_bottom_sum);
        point= (TextView) findViewById(R.id.order_bottom_point);
        inner_point= (TextView) findViewById(R.id.order_inner_point);
        setCancelText(getContext().getString(R.string.order_cancel));

        pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes without a case here, such as 10 and 17, make a pay tap do nothing.
                switch (status){
                    case -1:
                        pay_create.onClick(view);
                        break;
                    case 8:
                    case 18:
                        pay_payment.onClick(view);
                        break;
                    case 11:
                        pay_receipt.onClick(view);
                        break;
                    case 12:
                        pay_return.onClick(view);
                        break;
                    case 13:
                        pay_after.onClick(view);
                        break;
                    case 15:
                        pay_again.onClick(view);
                        break;
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (status){
                    case -1:
                        // At -1, a pre order goes straight to cancel_confirm, while any other
                        // order goes to cancel_suspend.
                        if (isPre){
                            cancel_confirm.onClick(view);
                        }else
                            cancel_suspend.onClick(view);
                        break;
                    case 8:
                    case 10:
                    case 17:
                    case 18:
                        // For these codes cancel_confirm runs only after the user picks the right
                        // button of the confirmation alert.
                        new MyAlert.Builder(getContext())
                                .setMsg(getContext().getString(R.string.point_order_cancel))
                                .setLeft(null)
                                .setRight(new AlertClickListener(){
                                    @Override
                                    public void onClick(View view) {
                                        super.onClick(view);
                                        cancel_confirm.onClick(view);
                                    }
                                })
                                .show();
                        break;
                    case 11:
                    case 12:
                    case 13:
                        cancel_return.onClick(view);
                        break;
                }
            }
        });
    }
    /**
     * Each case only makes views visible and sets some labels; nothing is hidden. Calling this a
     * second time with another code can therefore leave earlier views showing. Code 10 has no case
     * here, although the cancel tap handles it.
     */
    public void setStatusNumber(int number){
        status=number;
        switch (number){
            case -1:
                cancel.setVisibility(VISIBLE);
                txt.setVisibility(VISIBLE);
                sum.setVisibility(VISIBLE);
                pay.setVisibility(VISIBLE);
                if (isPre){
                    txt.setText(getContext().getString(R.string.order_pre));
                    setCancelText(getContext().getString(R.string.order_cancel));
                }else {
                    // A non-pre order at -1 shows a different cancel label and starts with cancel
                    // disabled.
                    setCancelText(getContext().getString(R.string.s_y_m));
                    setCancelEnabled(false);
                }
                // Pay starts disabled for -1, 8 and 18 until the caller enables it. At -1 for a
                // non-pre order this also disables cancel again.
                setPayEnabled(false);
                break;
            case 8:
                cancel.setVisibility(VISIBLE);
                txt.setVisibility(VISIBLE);
                sum.setVisibility(VISIBLE);
                pay.setVisibility(VISIBLE);
                setPayEnabled(false);
                break;
            case 11:
                point.setVisibility(VISIBLE);
                point.setText(getContext().getString(R.string.point_shipped));
                pay.setVisibility(VISIBLE);
                pay_txt.setText(getContext().getString(R.string.receipt));
                cancel.setVisibility(VISIBLE);
                setCancelText(getContext().getString(R.string.policy_return));
                break;
            case 12:
                point.setVisibility(VISIBLE);
                point.setText(getContext().getString(R.string.point_shipped_1));
                cancel.setVisibility(VISIBLE);
                setCancelText(getContext().getString(R.string.policy_return));
                pay.setVisibility(VISIBLE);
                pay_txt.setText(getContext().getString(R.string.return_apply));
                break;
            case 13:
                cancel.setVisibility(VISIBLE);
                setCancelText(getContext().getString(R.string.policy_return));
                pay.setVisibility(VISIBLE);
                pay_txt.setText(getContext().getString(R.string.after_sales));
                break;
            case 15:
                // For a pre order, code 15 shows no pay button.
                if (!isPre){
                    pay.setVisibility(VISIBLE);
                    pay_txt.setText(getContext().getString(R.string.order_again));
                }
                break;
            case 17:
                cancel.setVisibility(VISIBLE);
                break;
            case 18:
                txt.setVisibility(VISIBLE);
                txt.setText(getContext().getString(R.string.order_sum_pre));
                sum.setVisibility(VISIBLE);
                pay.setVisibility(VISIBLE);
                cancel.setVisibility(VISIBLE);
                setPayEnabled(false);
                break;
        }
    }
    private void setCancelText(String str){
        // Every cancel label set through here is shown underlined.
        cancel.setText(TextUtil.getUnderLineString(str));
    }

    /**
     * Hides the pay area and the shipping hint and shows the inner hint instead.
     */
    public void showInner(){
        pay.setVisibility(GONE);
        point.setVisibility(GONE);
        inner_point.setVisibility(VISIBLE);
    }

    public void setSum(float s){
        sum.setText(TextUtil.getPrice(getContext(),s));
    }
    public void setPayEnabled(boolean able){
        // At -1 for a non-pre order, cancel follows pay. For example, after setStatusNumber(-1),
        // setPayEnabled(true) enables both.
        if (status==-1&&!isPre){
            setCancelEnabled(able);
        }
        pay_txt.setEnabled(able);
        // The layout around the text takes the taps, so it is turned off with it.
        pay.setEnabled(able);
    }

    public void setCancelEnabled(boolean able){
        cancel.setEnabled(able);
    }

    public void setPay_create(View.OnClickListener pay_create) {
        this.pay_create = pay_create;
    }

    public void setPay_payment(OnClickListener pay_payment) {
        this.pay_payment = pay_payment;
    }

    public void setPay_receipt(View.OnClickListener pay_receipt) {
        this.pay_receipt = pay_receipt;
    }

    public void setPay_return(OnClickListener pay_return) {
        this.pay_return = pay_return;
    }

    public void setCancel_confirm(OnClickListener cancel_confirm) {
        this.cancel_confirm = cancel_confirm;
    }

    public void setCancel_suspend(OnClickListener cancel_suspend) {
        this.cancel_suspend = cancel_suspend;
    }

    /**
     * This overrides the cancel visibility set by setStatusNumber, so whichever of the two runs
     * last decides it.
     */
    public void setCod(boolean isCod){
        if (isCod){
            pay_txt.setText(getContext().getString(R.string.submit));
            cancel.setVisibility(GONE);
        }
        else {
            pay_txt.setText(getContext().getString(R.string.order_pay));
            cancel.setVisibility(VISIBLE);
        }
    }

    public void setPay_after(OnClickListener pay_after) {
        this.pay_after = pay_after;
    }

    public void setCancel_return(OnClickListener cancel_return) {
        this.cancel_return = cancel_return;
    }

    public void setPay_again(OnClickListener pay_again) {
        this.pay_again = pay_again;
    }

    public void setPre(boolean pre) {
        // The flag is read at call time by setStatusNumber, setPayEnabled and the cancel tap, not
        // by the views already set up.
        isPre = pre;
    }

    public boolean isPre() {
        return isPre;
    }
}
