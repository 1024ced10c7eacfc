/*
 * Lets the user type a reply to a BBS comment that arrives in the intent. The save button writes
 * the text into that comment object and returns the object as the result through StartUtil. After
 * every edit, save is enabled or disabled by whether TextUtil.isString accepts the current text.
 */
package com.ixvenor.bbs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixvenor.bbs.entity.BBSCommentItemObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

public class CommentReplyActivity extends BaseActivity {
    private EditText edit;
    private BBSCommentItemObject item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bar = (ActionBar) findViewById(R.id.comment_reply_action_bar);
        edit = (EditText) findViewById(R.id.comment_reply_edit);
    }

    @Override
    protected void initData() {
        super.initData();
        item = (BBSCommentItemObject) getIntent().getSerializableExtra(Constant.OBJECT);
    }

    @Override
    protected void initEventListeners() {
        super.initEventListeners();
        bar.setOnSaveClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartUtil start = new StartUtil(CommentReplyActivity.this);
                // The whole comment object is returned with its reply set, so the caller reads the
                // reply from the object rather than from a separate extra.
                item.setReply(edit.getText().toString());
                start.setSerializable(item);
                start.setResult();
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is checked again after each change, so clearing the text disables save
                // again.
                bar.setSaveEnabled(TextUtil.isString(editable.toString()));
            }
        });
    }
}
