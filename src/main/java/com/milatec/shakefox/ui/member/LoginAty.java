/*
 * Logs a member in with a mobile number and password, and links to registration and password
 * recovery. The login button checks the fields and then sends them through the Member login
 * request. The reply reaches onComplete, which stores the member info and login state, broadcasts
 * ACTION_ADD_LOGIN, reports AppConfig.RESULT_CODE and closes the screen.
 */
package com.milatec.shakefox.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Member;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 登录
 *
 */
public class LoginAty extends BaseAty {

    @ViewInject(R.id.aty_login_textAccount)
    private ClearEditText textAccount;
    @ViewInject(R.id.aty_login_textPass)
    private ClearEditText textPass;

    private Member member;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("登录");
    }

    @Override
    protected void initialized() {
        member = new Member();
    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.aty_login_fbtnLogin, R.id.aty_login_tvRegister, R.id.aty_login_tvFindPass})
    public void onClick(View view) {
        switch (view.getId()) {
            /** 登录 **/
            case R.id.aty_login_fbtnLogin:
                // The checks run in order, and the first failure shows its toast and stops: an
                // empty number, then a number Toolkit.isMobile rejects, then an empty password.
                // The request is sent only when all three pass.
                if (TextUtils.isEmpty(Commonly.getViewText(textAccount))) {
                    showToast("请输入手机号");
                    break;
                }
                if (!Toolkit.isMobile(Commonly.getViewText(textAccount))) {
                    showToast("手机格式错误");
                    break;
                }
                if (TextUtils.isEmpty(Commonly.getViewText(textPass))) {
                    showToast("请输入密码");
                    break;
                }
                member.login(Commonly.getViewText(textAccount), Commonly.getViewText(textPass), this);
                showProgressDialog();
                break;
            /** 注册 **/
            case R.id.aty_login_tvRegister:
                // Registration is started for a result, using AppConfig.RESULT_CODE as the request
                // code.
                startActivityForResult(RegisterOneAty.class, null, AppConfig.RESULT_CODE);
                break;
            /** 找回密码 **/
            case R.id.aty_login_tvFindPass:
                startActivity(FindPassAty.class, null);
                break;
        }
    }

    /**
     * The reply is the member's info: it becomes the user info, the login state is kept, and the
     * screens waiting for a login hear of it.
     */
    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        // The whole reply object becomes the user info. Other screens read keys such as m_id,
        // m_head and m_account from it.
        application.setUserInfo(JSONUtils.parseKeyAndValueToMap(jsonStr));
        Config.setLoginState(true);
        sendBroadcast(new Intent(AppConfig.ACTION_ADD_LOGIN));
        showToast("登录成功");
        setResult(AppConfig.RESULT_CODE);
        finish();
    }

}
