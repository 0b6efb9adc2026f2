/*
 * Changes the logged-in member's password after local checks, and can request a verification code
 * for the stored account. The code button sends the code only while no countdown is running, then
 * starts a 60-second MyCount that disables the button. Its onFinish clears myCount so the next
 * request can start again, and onDestroy cancels any timer still running. A completed editPassword
 * request shows the server message and closes the screen.
 */
package com.milatec.shakefox.ui.member;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ClearEditText;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.https.Member;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 修改密码
 */
public class ChangePasswordAty extends BaseAty implements View.OnClickListener {

    @ViewInject(R.id.change_password_cetxt_current_passwords)
    private ClearEditText tvPasswords;
    @ViewInject(R.id.change_password_new_passwords)
    private ClearEditText tvNewPasswords;
    @ViewInject(R.id.change_password_new_passwords_success)
    private ClearEditText tvSuccessPass;
    @ViewInject(R.id.aty_change_password_textVc)
    private ClearEditText etVc;
    @ViewInject(R.id.aty_change_pass_word)
    private FButton       btnChanePass;

    @ViewInject(R.id.aty_change_password_fbtnFindVc)
    private FButton fbtnVc;

    /**
     * This is created on a code request and set back to null when its countdown ends.
     */
    private MyCount    myCount;

    private Member member;

    @Override protected int getLayoutResId() { return R.layout.aty_change_password; }

    @Override protected void initialized() { member=new Member(); }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("修改密码");
        btnChanePass.setOnClickListener(this);
    }

    @Override protected void requestData() {
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the buttons after the screen is
        // destroyed.
        if (myCount != null) {
            myCount.cancel();
        }
    }
    @Override @OnClick({R.id.aty_change_password_fbtnFindVc,R.id.aty_change_pass_word}) public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.aty_change_password_fbtnFindVc:
                // A code is sent only while no countdown runs.
                if (myCount==null) {
                    // 60 000 ms total with a tick every 1000 ms, so the label counts down about
                    // once a second.
                    myCount=new MyCount(60 * 1000, 1000);
                    // The code goes to the account stored in the user info, not to anything typed
                    // on this screen.
                    member.sendVerify(application.getUserInfo().get("m_account"), this);
                    myCount.start();
                }
                break;
            case R.id.aty_change_pass_word:
                {
                    // Trimmed, so a field holding only spaces counts as empty below.
                    String oldpassword = tvPasswords.getText().toString().trim();
                    String newpassword = tvNewPasswords.getText().toString().trim();
                    String confirmpassword = tvSuccessPass.getText().toString().trim();
                    // The checks run in order, and the first failure shows its dialog and breaks
                    // out before any request is sent.
                    if (StringUtils.isEmpty(oldpassword)) {
                        showDialog("提示", "当前密码不能为空");
                        break;
                    }
                    if (StringUtils.isEmpty(newpassword)) {
                        showDialog("提示", "新密码不能为空");
                        break;
                    }
                    if (StringUtils.isEmpty(confirmpassword)) {
                        showDialog("提示", "确认新密码不能为空");
                        break;
                    }
                    // Only the new and confirm fields are compared with each other.
                    if (!StringUtils.isEquals(newpassword, confirmpassword)) {
                        showDialog("提示", "两次密码不同，请确认");
                        break;
                    }
                    showProgressDialog();
                    // The confirm value is sent too, alongside the member id and the old and new
                    // passwords.
                    member.editPassword(application.getUserInfo().get("m_id"), oldpassword, newpassword, confirmpassword, this);
                    break;
                }
        }
    }
    final class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) {
            // Integer division truncates; with 45 300 ms left the label reads 45 seconds.
            fbtnVc.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重发");
            fbtnVc.setButtonColor(Color.GRAY);
            fbtnVc.setEnabled(false);
        }

        @Override public void onFinish() {
            fbtnVc.setText("获取验证码");
            fbtnVc.setButtonColor(getResources().getColor(R.color.app_red_text));
            fbtnVc.setEnabled(true);
            // Clearing the field is what lets the next click on the code button create and start a
            // new timer.
            myCount = null;
        }
    }
    @Override public void onError(Map<String, String> error) {
        // The server message is shown in a dialog, and both progress indicators are removed
        // whichever request failed.
        showDialog("提示", error.get("message"));
        removeProgressContent();
        removeProgressDialog();
    }
    @Override public void onComplete(String requestUrl, String jsonStr) {
        // Other URLs, such as sendVerify, fall through to the base class only.
        if (requestUrl.contains("editPassword")) {
            showToast(JSONUtils.parseKeyAndValueToMap(jsonStr).get("message"));
            finish();
        }
        super.onComplete(requestUrl, jsonStr);
    }

}
