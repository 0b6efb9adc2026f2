/*
 * Second registration step: collects a password, its confirmation and an invitation code, then
 * submits them with the "phone" extra given by RegisterOneAty. The click handler stops at the
 * first failing check (empty password, empty confirmation, mismatch) with a toast. The invitation
 * code is sent without any check. onComplete sets RESULT_CODE, which makes RegisterOneAty close as
 * well, toasts the server message and finishes.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.ClearEditText;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Member;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 注册第二步，密码
 */
public class RegisterTwoAty extends BaseAty {

    @ViewInject(R.id.aty_register_two_extPassword)
    private ClearEditText extPassword;
    @ViewInject(R.id.aty_register_two_textRePassword)
    private ClearEditText textRePassword;
    @ViewInject(R.id.aty_register_two_textInvitaionCode)
    private ClearEditText textInvitaionCode;
    @ViewInject(R.id.aty_register_two_fbtnRegister)
    private FButton fbtnRegister;
    private Member member;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_register_two;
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
    @OnClick(R.id.aty_register_two_fbtnRegister)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aty_register_two_fbtnRegister:
                String passWord = extPassword.getText().toString();
                String rePassWord = textRePassword.getText().toString();
                // Only an exactly empty string is refused; spaces count as input and are sent as
                // typed.
                if (passWord.equals("")) {
                    showToast("密码不能为空");
                    break;
                }
                if (rePassWord.equals("")) {
                    showToast("确认密码不能为空");
                    break;
                }
                // The match is exact and case-sensitive; both values are sent, not just one.
                if (!passWord.equals(rePassWord)) {
                    showToast("密码与确认密码必须一致");
                    break;
                }
                // The launching intent must carry extras with "phone"; RegisterOneAty adds it from
                // the register_1 reply.
                member.register_2(passWord, rePassWord, Commonly.getViewText(textInvitaionCode), getIntent().getExtras().getString("phone"), this);
                showProgressDialog();
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String result) {
        // Every reply is handled the same way: the result is set and the screen closes, with the
        // server message as the only feedback.
        setResult(AppConfig.RESULT_CODE);
        showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
        removeProgressDialog();
        finish();
    }
}
