/*
 * Shows the logged-in member's avatar, nickname, balance and bean count, fetched from the
 * member-center service using the cached "m_id". Both requestData and onActivityResult show the
 * progress content and send the same memberInfo request. onComplete fills the four views from the
 * reply and replaces the application's cached user info with that reply. Tapping the avatar or
 * nickname row opens its editor for a result, so coming back from it reloads the profile.
 */
package com.milatec.shakefox.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 个人信息
 *
 */
public class PersonalInfoAty extends BaseAty {
    /**
     * Avatar view; onComplete loads the "m_head" value from the reply into it through imageLoader.
     */
    @ViewInject(R.id.personalinfo_linlay_UserHand)
    private ImageView imgUserHand;
    @ViewInject(R.id.aty_personalinfo_tv_nickname)
    private TextView tvNickName;
    @ViewInject(R.id.aty_personalinfo_tv_money)
    private TextView tvMoney;
    @ViewInject(R.id.aty_personalinfo_tv_goldbean)
    private TextView tvGoldbean;
    @ViewInject(R.id.personalinfo_linlay_head)
    private LinearLayout linlayHead;
    @ViewInject(R.id.personalinfo_linlay_nickname)
    private LinearLayout linlayNickName;
    @ViewInject(R.id.personalinfo_linlay_money)
    private LinearLayout linlayMoney;
    @ViewInject(R.id.personalinfo_linlay_goldbean)
    private LinearLayout linlayGoldBean;

    /**
     * Both helpers are built in initialized() and used by the request and reply paths below.
     */
    private ImageLoader imageLoader;
    private MemberCenter memberCenter;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_personalinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("个人信息");

    }

    @Override
    protected void initialized() {
        imageLoader = new ImageLoader(this);
        memberCenter = new MemberCenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressContent();
        // Neither requestCode nor resultCode is checked, so returning from any screen started for
        // a result reloads the profile, and the rows show whatever the server now holds.
        memberCenter.memberInfo(application.getUserInfo().get("m_id"), this);

    }

    @Override
    protected void requestData() {
        showProgressContent();
        memberCenter.memberInfo(application.getUserInfo().get("m_id"), this);
    }

    @Override
    @OnClick({R.id.personalinfo_linlay_head, R.id.personalinfo_linlay_nickname, R.id.personalinfo_linlay_money,
            R.id.personalinfo_linlay_goldbean})
    public void onClick(View v) {
        // Only the avatar and nickname rows start a screen; a click on the other bound rows falls
        // through the switch.
        Intent i;
        switch (v.getId()) {
            /** 头像拍照 **/
            case R.id.personalinfo_linlay_head:
                i = new Intent(this, EditHandAty.class);
                startActivityForResult(i, AppConfig.RESULT_CODE);
                break;
            /** 昵称修改 **/
            case R.id.personalinfo_linlay_nickname:
                i = new Intent(this, EditNicknameAty.class);
                startActivityForResult(i, AppConfig.RESULT_CODE);
                break;

        }
        // super.onClick runs after the switch for every bound click, including those with no case
        // here.
        super.onClick(v);
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        removeProgressContent();
        // The reply is read as a flat key/value map; a key missing from it gives null to setText
        // and disPlay.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        imageLoader.disPlay(imgUserHand, map.get("m_head"));
        tvNickName.setText(map.get("m_nickname"));
        tvMoney.setText(map.get("balance"));
        tvGoldbean.setText(map.get("j_dou"));

        // The cached user info is emptied and then set to the reply, so keys read later, such as
        // "m_id" in requestData, come from whatever setUserInfo keeps from this reply.
        application.getUserInfo().clear();
        application.setUserInfo(map);
    }

}
