/*
 * Offers a list of return reasons. Tapping one of three fixed labels, or sending free text from
 * the input field, hands that text back to the calling screen as the "result" extra. initViews
 * must run before initEventListeners, because the listeners are attached to the views it looks up.
 */
package com.ixvenor.order;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

public class ReturnCauseActivity extends BaseActivity {
    /**
     * Three preset reason labels whose displayed text is itself the returned value.
     */
    private TextView c1 ,c2 ,c3 ;
    private EditText c4 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_cause);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.return_cause_action_bar);
        c1 = (TextView) findViewById(R.id.return_cause_1);
        c2 = (TextView) findViewById(R.id.return_cause_2);
        c3 = (TextView) findViewById(R.id.return_cause_3);
        c4 = (EditText) findViewById(R.id.return_cause_4);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        c1.setOnClickListener(listener);
        c2.setOnClickListener(listener);
        c3.setOnClickListener(listener);
        c4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action submits; text that TextUtil.isString rejects is dropped
                // after the keyboard is hidden, so nothing is returned.
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    keyBoardCancle();
                    String cause = v.getText().toString();
                    if(TextUtil.isString(cause)){
                        setResult(cause);
                    }
                }
                // Returning false lets the editor's default handling for the action still run.
                return false;
            }
        });
    }

    /**
     * Built as a field initializer when the activity is constructed, so it exists before
     * initEventListeners attaches it. The cast assumes it is only attached to TextViews, as c1 to
     * c3 are.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView view = (TextView) v ;
            setResult(view.getText().toString());
        }
    };

    /**
     * Packs the reason under the "result" key, which WhyReturnActivity reads back in
     * onActivityResult for its RETURN request.
     */
    private void setResult(String result){
        StartUtil start = new StartUtil(this);
        start.putExtra("result",result);
        start.setResult();
    }
}
