/*
 * Sends user feedback with a phone number or email for contact. The commit menu item requires both
 * fields to be non-blank after trimming, then calls addSuggestion and shows a progress dialog. Any
 * completed request removes the dialog, shows the server message and closes the screen.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.shakefox.https.Suggestion;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

public class FeedBackAty extends BaseAty {

    @ViewInject(R.id.feedback_etxt_content)
    private EditText      etxtContent;
    @ViewInject(R.id.feedback_cetxt_email)
    private ClearEditText cetxtEmail;

    private Suggestion suggestion;

    @Override protected int getLayoutResId() { return R.layout.aty_feedback; }

    @Override protected void initialized() {
        suggestion=new Suggestion();
    }

    @Override protected void requestData() {}

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("意见反馈");
    }
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_commit:
                // Blank checks use trimmed text, so input made only of whitespace is rejected.
                if (etxtContent.getText().toString().trim().equals("")){
                    showToast("请填写内容");
                }else if (cetxtEmail.getText().toString().trim().equals("")){
                    showToast("请填手机号或邮箱");
                }else{
                    // The untrimmed text is sent, so surrounding spaces reach the server as typed.
                    suggestion.addSuggestion(etxtContent.getText().toString(),cetxtEmail.getText().toString(),this);
                    showProgressDialog();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The request URL is not checked, so any completed request closes the screen.
     */
    @Override public void onComplete(String requestUrl, String jsonStr) {
        removeProgressDialog();
        showToast(JSONUtils.parseKeyAndValueToMap(jsonStr).get("message"));
        finish();
    }
}
