/*
 * First step of password recovery: the user enters a phone number and a verification code. The
 * code button checks the phone, sends a code and starts a 60-second countdown on that button. The
 * find button checks both fields and calls findPass_1, whose reply opens ResetPassAty for a
 * result. When that screen returns RESULT_CODE, this one closes as well.
 */
package com.milatec.shakefox.ui.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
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

public class FindPassAty extends BaseAty {

    @ViewInject(R.id.aty_findpass_textAccount)
    private ClearEditText textAccount;
    @ViewInject(R.id.aty_findpass_textVc)
    private ClearEditText textVc;
    @ViewInject(R.id.aty_findpass_fbtnFindVc)
    private FButton       fbtnFindVc;

    private Member member;
    /**
     * Created on the first code request and then reused; nothing sets it back to null.
     */
    private MyCount myCount;

    @Override protected int getLayoutResId() { return R.layout.aty_findpass; }

    @Override protected void initialized() { member=new Member(); }

    @Override protected void requestData() { }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (myCount != null) {
            myCount.cancel();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("找回密码");
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes once the reset screen reports RESULT_CODE, so going back does not land on this
        // step again.
        if (resultCode == AppConfig.RESULT_CODE){
            finish();
        }
    }
    @Override @OnClick({R.id.aty_findpass_fbtnfind,R.id.aty_findpass_fbtnFindVc}) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aty_findpass_fbtnfind:
                // Checks run as empty, then mobile format, then empty code; the first failure
                // shows a toast and sends nothing.
                if (TextUtils.isEmpty(Commonly.getViewText(textAccount))) {
                    showToast("请输入手机号");
                } else if (!Toolkit.isMobile(Commonly.getViewText(textAccount))) {
                    showToast("手机格式错误");
                } else if (TextUtils.isEmpty(Commonly.getViewText(textVc))) {
                    showToast("验证码不能为空");
                } else {
                    member.findPass_1(Commonly.getViewText(textAccount), Commonly.getViewText(textVc), this);
                    showProgressDialog();
                }
                break;
            case R.id.aty_findpass_fbtnFindVc:
                if (TextUtils.isEmpty(Commonly.getViewText(textAccount))) {
                    showToast("请输入手机号");
                } else if (!Toolkit.isMobile(Commonly.getViewText(textAccount))) {
                    showToast("手机格式错误");
                } else{
                    // Each tick disables the button and only onFinish enables it again, so this
                    // path normally runs again only after a countdown ends.
                    if (myCount==null) {
                        myCount=new MyCount(60 * 1000, 1000);
                    }
                    member.sendVerify(Commonly.getViewText(textAccount), this);
                    showProgressDialog();
                    // The countdown starts as soon as the request is sent, without waiting for the
                    // reply.
                    myCount.start();
                }
                break;
        }
    }
    @Override public void onComplete(String requestUrl, String jsonStr) {
        // Removed first, since the dialog may belong to either request.
        removeProgressDialog();
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        if (requestUrl.contains("findPass_1")){
            Bundle bundle=new Bundle();
            // The reply's message value is what gets passed on as phone to the reset screen.
            bundle.putString("phone", map.get("message"));
            startActivityForResult(ResetPassAty.class, bundle, AppConfig.RESULT_CODE);
        }
        if (requestUrl.contains("sendVerify")){
            // A toast is shown only when the reply parsed into a non-empty map.
            if (!MapUtils.isEmpty(map)) {
                showToast(map.get("message"));
            }
        }
    }
    final class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) {
            // With 45 300 ms left, integer division gives a label of 45 seconds.
            fbtnFindVc.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重发");
            fbtnFindVc.setButtonColor(Color.GRAY);
            fbtnFindVc.setEnabled(false);
        }

        @Override public void onFinish() {
            fbtnFindVc.setText("获取验证码");
            fbtnFindVc.setButtonColor(getResources().getColor(R.color.app_red_text));
            // myCount is kept, so the next code request restarts this same timer.
            fbtnFindVc.setEnabled(true);
        }
    }
}
