/*
 * Settings menu where each row either opens a screen or runs an action. Help, online help and
 * about start their activities with no extras, and update calls UpdateManager.update_hint. Clear
 * cache builds an ImageLoader on a worker thread, clears its cache there and posts the completion
 * toast back to the UI thread.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.update.UpdateManager;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 设置
 *
 */
public class SettingAty extends BaseAty {
    @ViewInject(R.id.setting_tv_help)
    private TextView tvHelp;
    @ViewInject(R.id.setting_tv_online_help)
    private TextView tvOnlineHelp;
    @ViewInject(R.id.setting_tv_update)
    private TextView tvUpdate;
    @ViewInject(R.id.setting_tv_clear_cash)
    private TextView tvClearCash;
    @ViewInject(R.id.setting_tv_encourage)
    private TextView tvEncourage;
    @ViewInject(R.id.setting_tv_about)
    private TextView tvAbout;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("设置");
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.setting_tv_help, R.id.setting_tv_online_help, R.id.setting_tv_update, R.id.setting_tv_clear_cash, R.id.setting_tv_encourage, R.id.setting_tv_about})
    public void onClick(View v) {
        // super.onClick runs before the switch here, for every bound row.
        super.onClick(v);
        switch (v.getId()) {
            /** 帮助与反馈 **/
            case R.id.setting_tv_help:
                startActivity(HelpAndFeedBackAty.class, null);
                break;
            /** 更新 **/
            case R.id.setting_tv_update:
                UpdateManager.update_hint();
                break;
            /** 清除缓存 **/
            case R.id.setting_tv_clear_cash:
                // The cache is cleared on a new thread so the click handler returns at once and
                // the UI thread is not held up.
                new Thread() {
                    @Override
                    public void run() {
                        ImageLoader imageLoader = new ImageLoader(SettingAty.this);
                        imageLoader.clearCache();
                        // The toast is shown through runOnUiThread because it is a UI call made
                        // from the worker thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast("清理完成");

                            }
                        });

                    }
                }.start();
                break;
            /** 在线帮助 **/
            case R.id.setting_tv_online_help:
                startActivity(OnLineHelpAty.class, null);
                break;
            /** 关于我们 **/
            case R.id.setting_tv_about:
                startActivity(AboutAty.class, null);
                break;
        }
    }
}
