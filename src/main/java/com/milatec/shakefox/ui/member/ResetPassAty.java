/*
 * Sets a new password for the phone number given in the launching intent's "phone" extra. Submit
 * requires both fields to be non-empty and equal by TextUtils.equals, then sends the phone and
 * both passwords through findPass_2 under a progress dialog. onComplete dismisses the dialog, and
 * when the reply's "flag" is "success" it sets RESULT_CODE and finishes. The "message" is toasted
 * for any non-empty reply.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Member;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 更改密码
 *
 */
public class ResetPassAty extends BaseAty {

    @ViewInject(R.id.aty_resetpass_textPass)
    private ClearEditText textPass;
    @ViewInject(R.id.aty_resetpass_textRePass)
    private ClearEditText textRePass;

    private Member member;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_reset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("找回密码");
    }

    @Override
    protected void initialized() {
        member = new Member();
    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.aty_resetpass_fbtnfind})
    public void onClick(View view) {
        switch (view.getId()) {
            /** 提交 **/
            case R.id.aty_resetpass_fbtnfind:
                if (TextUtils.isEmpty(Commonly.getViewText(textPass))) {
                    showToast("请输入新密码");
                    break;
                }
                if (TextUtils.isEmpty(Commonly.getViewText(textRePass))) {
                    showToast("请重新输入新密");
                    break;
                }
                if (!TextUtils.equals(Commonly.getViewText(textPass), Commonly.getViewText(textRePass))) {
                    showToast("两次密码输入不一致，请重新输入");
                    break;
                }
                // The launching intent must carry extras with "phone"; the entered password is
                // sent twice, as new and as confirmation.
                member.findPass_2(getIntent().getExtras().getString("phone"), Commonly.getViewText(textPass), Commonly.getViewText(textRePass), this);
                showProgressDialog();
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String result) {
        removeProgressDialog();
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result);
        // An empty or unparsed reply only removes the dialog, with no toast, and the screen stays
        // open.
        if (!MapUtils.isEmpty(map)) {
            if (map.get("flag").equals("success")) {
                setResult(AppConfig.RESULT_CODE);
                finish();
            }
            // This runs after finish() too, because finish only schedules the close, so a success
            // still shows its message.
            showToast(map.get("message"));
        }
    }

}
