/*
 * First registration step: checks a phone number, requests an SMS code, then submits the phone and
 * code. Both buttons require a non-empty account field that passes Toolkit.isMobile before calling
 * the Member service. The code button also starts a 60-second countdown that disables it.
 * onComplete tells the two replies apart by request URL: the register_1 reply's "phone" is passed
 * to RegisterTwoAty, and the sendVerify reply's message is toasted. When step two comes back with
 * RESULT_CODE, this screen sends the same code back and closes.
 */
package com.milatec.shakefox.ui.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.ClearEditText;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Member;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 注册流程 一
 *
 */
public class RegisterOneAty extends BaseAty {

    @ViewInject(R.id.aty_register_textAccount)
    private ClearEditText textAccount;
    @ViewInject(R.id.aty_register_textVc)
    private ClearEditText textVc;
    @ViewInject(R.id.aty_register_fbtnFindVc)
    private FButton fbtnFindVc;

    private Member member;
    /**
     * Created on the first code request and then reused; onDestroy cancels it so ticks stop
     * updating the button after the screen is gone.
     */
    private MyCount myCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("注册");
    }

    @Override
    protected void initialized() {
        member = new Member();
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myCount != null) {
            myCount.cancel();
        }
    }

    @Override
    @OnClick({R.id.aty_register_fbtnRegister, R.id.aty_register_fbtnFindVc})
    public void onClick(View view) {
        switch (view.getId()) {
            /** 注册 **/
            case R.id.aty_register_fbtnRegister:
                // Each check toasts and breaks at the first failure, so only one message shows per
                // tap.
                if (TextUtils.isEmpty(Commonly.getViewText(textAccount))) {
                    showToast("请输入手机号");
                    break;
                }
                if (!Toolkit.isMobile(Commonly.getViewText(textAccount))) {
                    showToast("手机格式错误");
                    break;
                }
                if (TextUtils.isEmpty(Commonly.getViewText(textVc))) {
                    showToast("请输入验证码");
                    break;
                }
                member.register_1(Commonly.getViewText(textAccount), Commonly.getViewText(textVc), this);
                // The dialog is removed only in the register_1 branch of onComplete.
                showProgressDialog();
                break;
            /** 获取验证码 **/
            case R.id.aty_register_fbtnFindVc:
                if (TextUtils.isEmpty(Commonly.getViewText(textAccount))) {
                    showToast("请输入手机号");
                    break;
                }
                if (!Toolkit.isMobile(Commonly.getViewText(textAccount))) {
                    showToast("手机格式错误");
                    break;
                }
                if (myCount == null) {
                    // 60000 ms with ticks every 1000 ms; each tick shows millisUntilFinished /
                    // 1000, so 45300 ms left reads "45".
                    myCount = new MyCount(60000, 1000);
                }
                member.sendVerify(Commonly.getViewText(textAccount), this);
                // The countdown starts as soon as the request is sent and does not wait for its
                // reply.
                myCount.start();
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String result) {
        // Replies are routed by a substring of the request URL, so each URL must contain exactly
        // one of these names.
        if (requestUrl.contains("register_1")) {
            removeProgressDialog();
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
            Bundle bundle = new Bundle();
            // Step two gets the phone value from the server reply, not from the text field.
            bundle.putString("phone", map.get("phone"));
            showToast("验证通过");
            startActivityForResult(RegisterTwoAty.class, bundle, AppConfig.RESULT_CODE);
        } else if (requestUrl.contains("sendVerify")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; RegisterTwoAty sets RESULT_CODE when its request completes,
        // which closes this step too.
        switch (resultCode) {
            case AppConfig.RESULT_CODE:
                setResult(AppConfig.RESULT_CODE);
                finish();
                break;

        }
    }

    final class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            fbtnFindVc.setText("获取验证码");
            fbtnFindVc.setButtonColor(getResources().getColor(R.color.app_red_text));
            fbtnFindVc.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick greys and disables the button; onFinish restores the red color, the label
            // and the enabled state.
            fbtnFindVc.setText(millisUntilFinished / 1000 + "秒后重发");
            fbtnFindVc.setButtonColor(Color.GRAY);
            fbtnFindVc.setEnabled(false);
        }

    }

}
