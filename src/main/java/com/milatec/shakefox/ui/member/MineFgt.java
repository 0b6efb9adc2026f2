/*
 * Drives the member tab, switching between a logged-out panel and a logged-in panel that shows
 * nickname, balance, gold beans and avatar from the application's user-info map. Each resume while
 * logged in first redraws from the cached map, then asks MemberCenter for fresh member info. The
 * reply in onComplete replaces the map and redraws again. A broadcast receiver, registered from
 * onActivityCreated until onDestroy, redraws the logged-in panel when a login action arrives.
 * Logging out clears the map, the login flag and the stored address choice, and restores the
 * logged-out panel.
 */
package com.milatec.shakefox.ui.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.order.MyOrderAty;

import java.util.Map;

public class MineFgt extends BaseFragment {

    @ViewInject(R.id.mine_linlay_login_befor)
    private LinearLayout linlayLoginBefor;// 登录前
    @ViewInject(R.id.mine_linlay_login_after)
    private LinearLayout linlayLoginAfter;// 登录后
    @ViewInject(R.id.mine_linlay_account_and_security)
    private LinearLayout linlayAccountSecurity;// 账户与安全

    @ViewInject(R.id.mine_imgv_head)
    private ImageView imgvHead;// 头像
    @ViewInject(R.id.fgt_mine_tv_user_name)
    private TextView userName;// 用户名称
    @ViewInject(R.id.fgt_mine_tv_user_money)
    private TextView userMoney;// 用户余额
    @ViewInject(R.id.fgt_mine_tv_goldbean_count)
    private TextView goldbeanCount;// 用户金豆

    // 用户订单及通知消息
    @ViewInject(R.id.mine_tv_order)
    private TextView tvOrder;
    @ViewInject(R.id.mine_tv_message)
    private TextView tvMessage;
    @ViewInject(R.id.mine_tv_attention)
    private TextView tvAttention;
    @ViewInject(R.id.mine_tv_comments)
    private TextView tvComments;
    @ViewInject(R.id.mine_tv_exchange)
    private TextView tvExchange;

    @ViewInject(R.id.mine_tv_setting)
    private TextView tvSetting;// 设置和帮助
    @ViewInject(R.id.mine_tv_excit)
    private TextView tvExcit;// 退出
    @ViewInject(R.id.mine_btn_login)
    private FButton btnLogin;

    /**
     * Preferences file under AppConfig.SP_ADDRESS; within this class only exitLogin writes to it,
     * to reset the stored address choice.
     */
    private SharedPreferences sp;
    private MemberCenter memberCenter;
    private ImageLoader imageLoader;

    private MyReceiver receiver;

    /**
     * Registration here is paired with unregistration in onDestroy on the same activity. Moving
     * either call to another lifecycle point without the other leaves a receiver registered, or
     * unregisters one that was never registered, which Android rejects with an exception.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 通知广播
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.ACTION_ADD_LOGIN);
        // 注册广播
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Runs on every return to the tab, so the panels pick up a login made on another screen.
     * successLogin paints the cached map first so the panel is filled while memberInfo, keyed by
     * "m_id", is in flight.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Config.isLogin()) {
            successLogin();
            memberCenter.memberInfo(application.getUserInfo().get("m_id"), this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_mine;
    }

    /**
     * sp, imageLoader and memberCenter stay null until this runs, and onResume, successLogin and
     * exitLogin all dereference them.
     */
    @Override
    protected void initialized() {
        sp = getActivity().getSharedPreferences(AppConfig.SP_ADDRESS, Context.MODE_PRIVATE);
        imageLoader = new ImageLoader(getActivity());
        memberCenter = new MemberCenter();
    }

    @Override
    protected void requestData() {
    }

    /**
     * memberInfo is the only request this class issues, so every completion is treated as member
     * data. The parsed key/value map replaces the application user info before successLogin reads
     * it back.
     */
    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        application.setUserInfo(JSONUtils.parseKeyAndValueToMap(jsonStr));
        successLogin();
        super.onComplete(requestUrl, jsonStr);
    }

    // 用户订单及通知消息点击事件
    @OnClick({R.id.mine_tv_order, R.id.mine_tv_message, R.id.mine_tv_attention, R.id.mine_tv_comments, R.id.mine_tv_exchange})
    public void onclick(View v) {
        // A logged-out user is sent to LoginAty from any of the five order and message entries, so
        // none of those screens, which read "m_id" from the user info, opens without a login.
        if (!Config.isLogin()) {
            startActivity(LoginAty.class, null);
        } else {
            switch (v.getId()) {
                case R.id.mine_tv_order:
                    startActivity(MyOrderAty.class, null);
                    break;
                case R.id.mine_tv_message:
                    startActivity(MyMessageAty.class, null);
                    break;
                case R.id.mine_tv_attention:
                    startActivity(MyAttentionAty.class, null);
                    break;
                case R.id.mine_tv_comments:
                    startActivity(MyCommentAty.class, null);
                    break;
                case R.id.mine_tv_exchange:
                    startActivity(MyExchangeAty.class, null);
                    break;
                default:
                    break;
            }
        }
    }

    // 登录前、登录后、设置、退出登录点击事件
    @Override
    @OnClick({R.id.mine_tv_setting, R.id.mine_tv_excit, R.id.mine_linlay_account_and_security, R.id.mine_linlay_login_after, R.id.mine_btn_login})
    public void onClick(final View v) {
        // Profile and account security show a confirm dialog whose button opens LoginAty when
        // logged out, while the login button opens LoginAty directly. Settings opens whether or
        // not the user is logged in. super.onClick(v) runs after every case, including unmatched
        // ids.
        switch (v.getId()) {
            case R.id.mine_tv_excit:// 退出登录
                exitLogin();
                // Marks the next login as a first login; this runs only after exitLogin has
                // already cleared the session.
                AppConfig.setFirstLoginState(getActivity(), true);
                break;
            case R.id.mine_btn_login:// 登陆
                if (Config.isLogin()) {
                    // Pressing the login button while already logged in only repaints from the
                    // cached map; no request is sent.
                    successLogin();
                } else {
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.mine_linlay_login_after:// 个人资料
                if (Config.isLogin()) {
                    startActivity(PersonalInfoAty.class, null);
                } else {
                    showDialog("提示", "用户未登陆请先登录", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginAty.class, null);
                        }
                    });
                }
                break;
            case R.id.mine_linlay_account_and_security:// 账户与安全
                if (Config.isLogin()) {
                    startActivity(AccountAndSecurityAty.class, null);
                } else {
                    showDialog("提示", "用户未登陆请先登录", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginAty.class, null);
                        }
                    });
                }
                break;
            case R.id.mine_tv_setting:// 设置和帮助
                startActivity(SettingAty.class, null);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    // 退出登录
    private void exitLogin() {
        // Resets the stored address to id "0" with the placeholder label, so the next user starts
        // without the previous user's chosen address. commit writes synchronously before the UI is
        // changed.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("address_id", "0");
        editor.putString("address", "请选择地址");
        editor.commit();
        // Emptying the user info and dropping the login flag makes every Config.isLogin() check in
        // this class route to login again.
        Map<String, String> map = application.getUserInfo();
        map.clear();
        application.setUserInfo(map);
        Config.setLoginState(false);
        // Visibility is the reverse of successLogin: the logged-out panel is shown, the logged-in
        // panel and logout entry are hidden, and the avatar goes back to the default drawable.
        linlayLoginBefor.setVisibility(View.VISIBLE);
        linlayLoginAfter.setVisibility(View.GONE);
        tvExcit.setVisibility(View.GONE);
        imgvHead.setImageResource(R.drawable.ic_default_head);
    }

    // 登陆成功信息设置
    private void successLogin() {
        // Reads "m_nickname", "balance", "j_dou" and "m_head" from the map. A missing key yields
        // null, which string concatenation renders as text; for example, with no balance the label
        // reads "余额:null元".
        Map<String, String> map = application.getUserInfo();
        linlayLoginBefor.setVisibility(View.GONE);
        linlayLoginAfter.setVisibility(View.VISIBLE);
        tvExcit.setVisibility(View.VISIBLE);
        userName.setText(map.get("m_nickname"));
        userMoney.setText("余额:" + map.get("balance") + "元");
        goldbeanCount.setText("金豆:" + map.get("j_dou"));
        imageLoader.disPlay(imgvHead, map.get("m_head"));
    }

    //接收广播
    private class MyReceiver extends BroadcastReceiver {

        /**
         * Checks the action before acting, on top of the filter set up in onActivityCreated. It
         * repaints from whatever the user info map already holds and sends no new member request.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收反馈
            if (intent.getAction().equals(AppConfig.ACTION_ADD_LOGIN)) {
                successLogin();
            }
        }

    }

}
