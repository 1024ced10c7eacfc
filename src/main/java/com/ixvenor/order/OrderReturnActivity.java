/*
 * Runs a return request for one order on a single screen: the user picks items and reasons,
 * submits, then sees the server's status and enters the return shipment details. It opens with
 * either an OrderObject, which starts a new return built locally with status -1, or an
 * OrderListObject.Order, whose status and sn come from the list entry and whose return data is
 * loaded by refundDetail. Item selection and return data are kept in the OrderReturnUtil instance;
 * showRecycler rebuilds the adapter from it and showView picks the layouts for orderStatus.
 * Submitting runs upLoadImg, then refundCreate, then refundDetail, which redraws the screen with
 * status 0. The copy buttons compare sn and the return address with the clipboard text.
 */
package com.ixvenor.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.ixvenor.adapter.ReturnPdtAdapter;
import com.ixvenor.ckc.ArticleActivity;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.customview.ReturnBottomView;
import com.ixvenor.customview.ShownListView;
import com.ixvenor.entity.OrderListObject;
import com.ixvenor.entity.OrderObject;
import com.ixvenor.entity.OrderReturnObject;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.listener.AlertClickListener;
import com.ixvenor.listener.MyOnClickListener;
import com.ixvenor.utils.OrderReturnUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyAlert;
import com.ixvenor.widget.MyToast;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单退换货
 * 退换货
 */
public class OrderReturnActivity extends BaseActivity {
    private EditText s_company, s_number, s_quantity;
    private TextView number_copy, address_copy, a_company, a_detail, a_name, a_phone, return_number, pdt_hide, submit_point, fail_reason, fail_point;
    private LinearLayout number_layout, point_layout, fail_layout, complete_layout,top_layout;
    private LinearLayout ship_layout, hide_layout, approved_layout, address_layout;
    private ReturnBottomView bottomView;
    private ShownListView shown;
    /**
     * sn is the order number shown and used by refundDetail and the copy button; address_str is
     * the copyable return address, set only after refundAddress succeeds.
     */
    private String sn, address_str;

    /**
     * Stays -1 for a new return, takes the list entry's status when opened from the order list,
     * and becomes 0 after refundCreate succeeds; showView switches on it.
     */
    private int orderStatus = -1;

    /**
     * Recreated by every showRecycler call, so it is null until the first list is built.
     */
    private ReturnPdtAdapter adapter;

    private OrderObject order;
    private OrderListObject.Order item;
    /**
     * Holds the selection, the reasons, the upload results and the server's return record that
     * every request and view method here reads.
     */
    private OrderReturnUtil util;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_return);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.order_return_action_bar);
        bottomView = (ReturnBottomView) findViewById(R.id.order_return_bottom);

        number_layout = (LinearLayout) findViewById(R.id.order_return_number_layout);
        point_layout = (LinearLayout) findViewById(R.id.order_return_point_layout);
        hide_layout = (LinearLayout) findViewById(R.id.order_return_hide_layout);
        address_layout = (LinearLayout) findViewById(R.id.order_return_address_layout);
        ship_layout = (LinearLayout) findViewById(R.id.order_return_ship_layout);
        approved_layout = (LinearLayout) findViewById(R.id.order_return_approved_layout);
        complete_layout = (LinearLayout) findViewById(R.id.order_return_complete_layout);
        fail_layout = (LinearLayout) findViewById(R.id.order_return_fail_layout);

        fail_reason = (TextView) findViewById(R.id.order_return_fail_reason);
        fail_point = (TextView) findViewById(R.id.order_return_fail_point);

        shown = (ShownListView) findViewById(R.id.order_return_shown);

        return_number = (TextView) findViewById(R.id.order_return_number);
        number_copy = (TextView) findViewById(R.id.order_return_number_copy);

        submit_point = (TextView) findViewById(R.id.order_return_submit_point);

        pdt_hide = (TextView) findViewById(R.id.order_return_pdt_hide);
        a_company = (TextView) findViewById(R.id.order_return_address_company);
        a_detail = (TextView) findViewById(R.id.order_return_address_detail);
        a_name = (TextView) findViewById(R.id.order_return_address_name);
        a_phone = (TextView) findViewById(R.id.order_return_address_phone);

        s_company = (EditText) findViewById(R.id.order_return_ship_company);
        s_number = (EditText) findViewById(R.id.order_return_ship_number);
        s_quantity = (EditText) findViewById(R.id.order_return_ship_quantity);

        top_layout=(LinearLayout) findViewById(R.id.order_return_top);
        address_copy=(TextView) findViewById(R.id.order_return_address_copy);
    }

    @Override
    protected void initData() {
        super.initData();
        // The arrow_up format gets an empty argument, so only its fixed text shows.
        pdt_hide.setText(String.format(getString(R.string.arrow_up), ""));
        //提示文字中第34-40个字符高亮
        SpannableStringBuilder str = new SpannableStringBuilder(getString(R.string.point_return_txt4));
        // End index 40 is exclusive, so characters 34 to 39 are coloured; setSpan throws if the
        // point_return_txt4 string is shorter than 40 characters.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_price_n)), 34, 40, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        submit_point.setText(str);

        util = OrderReturnUtil.getInstance();
        Serializable ser = getIntent().getSerializableExtra(Constant.OBJECT);
        // A new return: the order's own items fill the list at once, with no request, and
        // orderStatus stays -1.
        if (ser instanceof OrderObject) {
            order = (OrderObject) ser;
            sn = order.getOrder().getSn();
            return_number.setText(sn);
            util.setOrderReturn(order);
            showRecycler();
        }
        // An existing return: the title and status come from the list entry and the items come
        // from refundDetail, so the list appears only after that response.
        if (ser instanceof OrderListObject.Order) {
            item = (OrderListObject.Order) ser;
            sn = item.getSn();
            bar.setTitle(item.getOrderStatusName());
            orderStatus = item.getOrderStatusNumber();
            return_number.setText(item.getSn());

            refundDetail();//请求退货数据
        }

        // An empty argument only reads the clipboard to set the copy buttons' enabled state and
        // labels, without copying.
        showCopy(""); //显示剪切字符
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bottomView.setOnCheckedChange(checkedChange);
        // Opens WhyReturnActivity with isAll true under request code RETURN; the chosen reason
        // comes back in onActivityResult.
        bottomView.setonAllRefundClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(OrderReturnActivity.this);
                start.setRequest(CkRequest.RETURN);
                start.putExtra("isAll", true);
                start.startForActivity(WhyReturnActivity.class);
            }
        });
        bottomView.setOnNextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Nothing is uploaded or submitted until the user confirms in this dialog.
            new MyAlert.Builder(OrderReturnActivity.this).setMsg(getString(R.string.point_return_txt7))
            .setLeft(null).setRight(getString(R.string.re_confirm), new AlertClickListener() {
                @Override
                public void onClick(View v) {
                super.onClick(v);
                upLoadImg();
                }
            }).show();
            }
        });
        bottomView.setOnReturnPolicyClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(OrderReturnActivity.this);
                start.putExtra(Constant.STRING, HttpPath.articleContent(82));
                start.putExtra("title", getString(R.string.ac_return));
                start.startForActivity(ArticleActivity.class);
            }
        });
        bottomView.setOnCancelClick(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // util.getSn() is the return's number, not the order's; when it is empty
                // refundCancel just closes the screen.
                refundCancel(util.getSn());
            }
        });
        bottomView.setOnConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the screen through StartUtil.setResult, the same exit used after a
                // successful cancel or shipment submission.
                new StartUtil(OrderReturnActivity.this).setResult();
            }
        });
        bottomView.setOnShowAddressClick(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                // Shows the address and shipping form in place without changing orderStatus.
                setAddress();
            }
        });
        bottomView.setOnSubmitClick(new MyOnClickListener() {
            @Override
            public void ndClick(View v) {
                updateShip();
            }
        });
        bottomView.setOnAfterClick(new MyOnClickListener() { //联系客服
            @Override
            public void ndClick(View v) {
                startCustomerServiceChat();
            }
        });
/*展开/折叠 商品列表*/
        pdt_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding the item list hides top_layout and collapsing it shows it again, so
                // the two never show together.
                if (shown.getVisibility() == View.GONE) {
                    shown.setVisibility(View.VISIBLE);
                    pdt_hide.setText("╲╱");
                    top_layout.setVisibility(View.GONE);
                } else {
                    shown.setVisibility(View.GONE);
                    pdt_hide.setText("╱╲");
                    top_layout.setVisibility(View.VISIBLE);
                }
            }
        });
/*订单号 复制*/
        number_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only a non-empty order number; showCopy then disables this button because
                // the clipboard now matches sn.
                if (TextUtil.isString(sn))
                    showCopy(sn);
            }
        });

        address_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // address_str stays unset until refundAddress succeeds, so before that the click
                // does nothing.
                if(TextUtil.isString(address_str))
                    showCopy(address_str);
            }
        });


    }

    /**
     * Called for user taps on the select-all box; checkNext detaches it while setting the box from
     * code so that update does not loop back here.
     */
    private CompoundButton.OnCheckedChangeListener checkedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                util.selectAll();
            } else {
                util.removeAll();
            }
            // Runs after the selection changes, so the Next button and the box match util's new
            // state.
            checkNext(); //判断"下一步"按钮的状态
            bottomView.showAllRefund(isChecked); //true:显示"整单退货"按钮
            // adapter must exist here; it is built by showRecycler.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Set from the WhyReturnActivity result; upLoadImg uses it to choose the items to submit and
     * to submit after the first upload.
     */
    private boolean isAll = false;

    /**
     * 获取退货原因
     * 获取所有换货
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code skips the reason handling but still refreshes the list and the
        // Next button below.
        if (resultCode == RESULT_OK) {
            if (requestCode == CkRequest.RETURN) {
                isAll = data.getBooleanExtra("isAll", false); //是否"整单退货"
                OrderReturnObject.ReturnReason reason = (OrderReturnObject.ReturnReason) data.getSerializableExtra(Constant.OBJECT);
                // A whole-order result applies the reason to every item; otherwise it applies only
                // to the current selection.
                if (isAll) {
                    util.allRefund(reason);
                } else {
                    util.setRefund(reason);
                }
            }
            if (requestCode == CkRequest.CHANGE) {
                util.setChange();
                // After an exchange result the whole-order refund button is hidden.
                bottomView.showAllRefund(false);
            }
        }
        adapter.notifyDataSetChanged();
        checkNext();
    }

    /**
     * index counts checked items already handled, checkSize is how many there are. Items without
     * images count right away; items with images count when their upload succeeds. Example: 3
     * items, one without images: index is 1 after the loop, and refundCreate runs when the second
     * successful upload brings it to 3. Each submission counts from 0 again.
     */
    private int index = 0;
    private int checkSize = 1;

    /**
     * 上传图片
     */
    private void upLoadImg() {
        // The list depends on isAll, so it must be read after onActivityResult has stored that
        // flag.
        final List<OrderReturnObject.ReturnItem> checkList = util.getCheckList(isAll); //判断当前是否"整单退货"

        /* 判断是否需要传图片 */
        if (util.hasImages(checkList)) {
            // Counters are reset on each submission so a retry after a failed upload starts again
            // from 0.
            index = 0;
            checkSize = checkList.size();
            for (int i = 0; i < checkSize; i++) {
                OrderReturnObject.ReturnItem item = checkList.get(i);
                // Items without image paths count as done at once through the else branch below,
                // with no request.
                if (item.getReasonObj().getPaths() != null && item.getReasonObj().getPaths().size() > 0) {
                    List<String> paths = item.getReasonObj().getPaths();
                    // Each item's position i goes to the callback; its getCode() value and the
                    // returned image array are handed to util.setUpUrls.
                    HttpUtils.upLoadImg(paths, new MyCallback(this, i) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            // An upload that fails or is not OK does not raise index, so no refund
                            // request is sent for that submission.
                            if (portal.isOK()) {
                                index++;
                                JSONArray imgs = portal.getResultArray();
                                util.setUpUrls(isAll, getCode(), imgs);
                                // With isAll the first successful upload submits at once, without
                                // waiting for the other items.
                                if (isAll || index == checkSize) {
                                    refundCreate();
                                }
                            }
                        }
                    });
                } else index++;
            }
        } else {
            // When no chosen item has images the request is sent at once.
            refundCreate();
        }
    }

    /* 提交退货申请 */
    private void refundCreate() {
        // The body is built by util from the reasons and any image URLs stored by setUpUrls.
        JSONArray params = util.getParams();
        HttpUtils.post(HttpPath.refundCreate, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    // Status 0 makes the next showView draw the pending layout;
                    // util.setRefund(false) ends the selection mode before the return is reloaded.
                    orderStatus = 0;
                    util.setRefund(false);
                    refundDetail();
                }
            }
        });
    }

    /**
     * Loads the return record for sn and rebuilds the list and layouts; it is used on open from
     * the order list and after a successful submit.
     */
    private void refundDetail() {
        HttpParams params = new HttpParams();
        params.put("sn", sn);
        HttpUtils.get(HttpPath.refundDetail, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    // The result object is handed to util as a JSON string, and showRecycler then
                    // reads the new data from util.
                    util.setOrderReturn(portal.getResultObject().toString());
                    showRecycler();
                }
            }
        });
    }

    /*取消退货申请*/
    private void refundCancel(String sn) {

        // An empty return number means no request exists yet, so the screen closes with no
        // request.
        if (!TextUtil.isString(sn)) {
            finish();
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("sn", sn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only an OK response ends the screen with a result; a failure shows the server
            // message and keeps it open.
            HttpUtils.post(HttpPath.refundCancel, params, new MyCallback(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!portal.isOK()) {
                        MyToast.sendToast(getApplicationContext(), portal.getMsg());
                    } else {
                        new StartUtil(OrderReturnActivity.this).setResult();
                    }
                }
            });
        }
    }

    /**
     * 提交物流信息
     */
    private void updateShip() {
        String sName = s_company.getText().toString();
        String sNo = s_number.getText().toString();
        String sQuantity=s_quantity.getText().toString();
        // The JSON is built before the check so the confirm dialog below can send the same values.
        JSONObject params = new JSONObject();
        try {
            params.put("deliveryCorp", sName);
            params.put("trackNo", sNo);
            params.put("number",sQuantity);
            params.put("sn", util.getSn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three fields filled sends at once; if any is empty the dialog lets the user send
        // anyway or cancel.
        if (TextUtil.isString(sName) && TextUtil.isString(sNo) &&TextUtil.isString(sQuantity)){
            updateShip(params);
        }else {
            MyAlert.Builder builder = new MyAlert.Builder(this);
            builder.setMsg(getString(R.string.point_up_ship));
            builder.setLeft(getString(R.string.cancel), null);
            builder.setRight(getString(R.string.submit), new AlertClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    updateShip(params);
                }
            });
            builder.show();
        }

    }

    /**
     * Sends the shipment details; on success the screen ends through StartUtil.setResult, on
     * failure the server message is shown.
     */
    private void updateShip(JSONObject params) {
        HttpUtils.post(HttpPath.updateShip, params, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    new StartUtil(OrderReturnActivity.this).setResult();
                }
            }
        });
    }

    /**
     * 展示退货商品
     **/
    private void showRecycler() {
        // A new adapter replaces the old one each time, using util's current list.
        adapter = new ReturnPdtAdapter(this, util.getShowList());
        // Each tap on an item refreshes the whole-order refund button and the Next and select-all
        // state from util.
        adapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.showAllRefund(util.isRefundAll());
                checkNext();
            }
        });

        shown.setAdapter(adapter);
        // Items can be tapped only while util is in selection mode, which refundCreate turns off.
        shown.setEnabled(util.isRefund());
        showView();
    }


    //刷新全选框与"下一步"按钮的状态
    private void checkNext() {
        // The listener is removed while the box is set from code so checkedChange does not fire
        // and call selectAll or removeAll.
        bottomView.setOnCheckedChange(null);
        bottomView.setAllChecked(util.isSelectAll());
        bottomView.setOnCheckedChange(checkedChange);
        if (util.canNext()) {
            bottomView.setNextEnabled(true);//下一步btn
        } else {
            bottomView.setNextEnabled(false);
        }
    }

    /**
     * 退货地址
     */
    private void setAddress() {
        //状态变化-->查看退货地址
        bottomView.setStatusNumber(3);
        // Same layouts as status 3 in showView, but only the bottom bar is told the new status;
        // orderStatus stays unchanged.
        approved_layout.setVisibility(View.GONE);
        hide_layout.setVisibility(View.VISIBLE);
        address_layout.setVisibility(View.VISIBLE);
        ship_layout.setVisibility(View.VISIBLE);
        refundAddress();
    }

    /* 获取退货地址 - 顶部收纳必须显示 */
    private void refundAddress() {
        // Fills the four address lines and address_str from the response; it runs from setAddress
        // and from showView in status 3.
        HttpUtils.get(HttpPath.refundAddress, new MyCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (!portal.isOK()) {
                    MyToast.sendToast(getApplicationContext(), portal.getMsg());
                } else {
                    try {
                        // getString throws if a key is missing, so lines set before that key keep
                        // their text and address_str stays unset.
                        String name = portal.getResultObject().getString("receiver");
                        String phone = portal.getResultObject().getString("phone");
                        String detail = portal.getResultObject().getString("address");
                        a_company.setText(String.format(getString(R.string.r_a_c), portal.getResultObject().getString("company")));
                        a_detail.setText(String.format(getString(R.string.r_a_a), detail));
                        a_name.setText(String.format(getString(R.string.r_a_p), name));
                        a_phone.setText(String.format(getString(R.string.r_a_m), phone));

                        // The copyable address uses receiver, phone and address only; the company
                        // line is not included.
                        address_str=String.format(getString(R.string.address_str),name,phone,detail);
                        // Refreshes the copy buttons now that address_str exists, in case the
                        // clipboard already holds it.
                        showCopy("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 显示复制后按钮状态
     */
    private void showCopy(String str){

        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // A non-empty str is copied and then compared below; an empty str means read the
        // clipboard's first item instead.
        if (TextUtil.isString(str)){ //复制时
            clip.setPrimaryClip(ClipData.newPlainText("text", str));//Clip.newPlainText是获取一个文本剪切对象.
            MyToast.sendToast(this, getString(R.string.point_number_copy));
        }else { //仅显示时
            ClipData data = clip.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                CharSequence text = data.getItemAt(0).getText();
                if (text != null) {
                    str = text.toString();
                }
            }
        }
        // If both str and the clipboard are empty, the buttons keep their current state.
        if(TextUtil.isString(str)){
            // A button whose text equals the clipboard is disabled and shows the copied label; for
            // example, after copying sn the number button is disabled while the address button
            // stays enabled.
            if (TextUtil.isString(sn) && sn.equals(str)) {
                number_copy.setEnabled(false);//禁止按钮
                number_copy.setText(getString(R.string.number_copy_r));
            } else {
                number_copy.setEnabled(true);
                number_copy.setText(getString(R.string.number_copy));
            }

            if (TextUtil.isString(address_str) &&  address_str.equals(str)){
                address_copy.setEnabled(false);
                address_copy.setText(getString(R.string.number_copy_r));
            }else {
                address_copy.setEnabled(true);
                address_copy.setText(getString(R.string.address_copy));
            }
        }

    }

/* 根据后台状态显示界面
*    -1 -- 选择退货页面
* 	 0  -- 申请中
*    1  -- 已批准
*    2  -- 已拒绝
*    3  -- 已发货
*    5  -- 已失败
*    6   -- 已完成
*
* */
    private void showView() {
        // Layouts are only turned visible here, never hidden, so those not named for a status keep
        // their layout defaults; statuses without a case show only the bottom bar and the number
        // row.
        bottomView.setStatusNumber(orderStatus);
        bottomView.setVisibility(View.VISIBLE);
        number_layout.setVisibility(View.VISIBLE);
        switch (orderStatus) {
            // A new return: only the selectable item list is shown.
            case -1:
                shown.setVisibility(View.VISIBLE);
                break;
            case 0:
                point_layout.setVisibility(View.VISIBLE);
                hide_layout.setVisibility(View.VISIBLE);
                shown.setVisibility(View.GONE);
                break;
            case 1:
                shown.setVisibility(View.GONE);
                approved_layout.setVisibility(View.VISIBLE);
                break;
            // A rejection shows the reason plus the point_return_txt19 note; status 5 below shows
            // the reason without it.
            case 2:
                shown.setVisibility(View.GONE);
                hide_layout.setVisibility(View.VISIBLE);
                fail_layout.setVisibility(View.VISIBLE);
                fail_reason.setText(util.getFailReason());
                fail_point.setText(getString(R.string.point_return_txt19));
                break;
            case 3:
                shown.setVisibility(View.GONE);
                hide_layout.setVisibility(View.VISIBLE);
                address_layout.setVisibility(View.VISIBLE);
                ship_layout.setVisibility(View.VISIBLE);
                // The address is fetched every time this status is drawn.
                refundAddress();//显示顶部收纳
                // Any one stored field means the shipment was already sent, so the bottom bar is
                // hidden and the fields become read-only copies of the stored values.
                if (TextUtil.isString(util.getOrderReturn().getReturnsDeliveryCorp())
                        || TextUtil.isString(util.getOrderReturn().getReturnsTrackingNo())
                        || TextUtil.isString(util.getOrderReturn().getReturnsNumber())) {
                    bottomView.setVisibility(View.GONE);//隐藏底部收纳
                    s_company.setEnabled(false);//禁止点击时弹出键盘
                    s_number.setEnabled(false);
                    s_quantity.setEnabled(false);

                    // An empty stored value is shown as a single space.
                    String company = util.getOrderReturn().getReturnsDeliveryCorp();
                    if (!TextUtil.isString(company)) company = " ";
                    s_company.setText(company);
                    String number = util.getOrderReturn().getReturnsTrackingNo();
                    if (!TextUtil.isString(number)) number = " ";
                    s_number.setText(number);
                    String quantity=util.getOrderReturn().getReturnsNumber();
                    if (!TextUtil.isString(quantity))quantity=" ";
                    s_quantity.setText(quantity);
                }
                break;
            case 5:
                shown.setVisibility(View.GONE);
                hide_layout.setVisibility(View.VISIBLE);
                fail_layout.setVisibility(View.VISIBLE);
                fail_reason.setText(util.getFailReason());
                break;
            // Status 6 shows the completion layout above the collapsed item list.
            case 6:
                shown.setVisibility(View.GONE);
                hide_layout.setVisibility(View.VISIBLE);
                complete_layout.setVisibility(View.VISIBLE);
                break;
        }

    }
}
