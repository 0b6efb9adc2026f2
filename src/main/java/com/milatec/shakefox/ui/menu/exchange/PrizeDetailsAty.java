/*
 * Shows one prize, fetched by the award id in the launching intent, and lets a logged-in user
 * exchange it after confirming. initialized reads award_id and creates the Shake client and image
 * loader, and requestData assumes both are set. Both requests pass this activity as listener.
 * onComplete picks its branch by a substring of the request URL: the award info fills the views,
 * and an exchange result shows a success dialog. onError shows the server message and clears both
 * the content overlay and the progress dialog.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.Shake;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;

import java.util.Map;

/**
 * 奖品详情页
 */
public class PrizeDetailsAty extends BaseAty {
    private Shake shake;
    private String award_id;
    private ImageLoader imageLoader;
    /**
     * Holds the last parsed award info and is replaced on each awardInfo response.
     */
    private Map<String, String> map;

    @ViewInject(R.id.aty_prizedetails_imgvSoldut)
    private ImageView imgvPic;
    @ViewInject(R.id.aty_prizedetails_tvShop)
    private TextView tvName;
    @ViewInject(R.id.aty_prizedetails_tvFavorable)
    private TextView tvFavorable;
    @ViewInject(R.id.aty_prizedetails_tvShopdetails)
    private TextView tvShopdetails;
    @ViewInject(R.id.aty_prizedetails_tvRegulations)
    private TextView tvRegulations;
    @ViewInject(R.id.aty_prizedetails_fbtnExchange)
    private FButton fbtnExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the action bar hidden, the aty_prizedetails_imgvBack view handled in onClick is the
        // way back.
        mActionBar.hide();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_prizedetails;
    }

    @Override
    protected void initialized() {
        // The activity must be started with an extras bundle holding "award_id", because
        // getExtras() returns null when there are none.
        award_id = getIntent().getExtras().getString("award_id");

        shake = new Shake();
        imageLoader = new ImageLoader(this);
    }

    @Override
    protected void requestData() {
        showProgressContent();
        shake.awardInfo(award_id, this);
    }

    @OnClick({R.id.aty_prizedetails_imgvBack, R.id.aty_prizedetails_fbtnExchange})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aty_prizedetails_imgvBack:
                finish();
                break;
            case R.id.aty_prizedetails_fbtnExchange:
                // When not logged in, a dialog offers login and its positive button opens
                // LoginAty. The return keeps the exchange confirmation from showing as well.
                if (!Config.isLogin()) {
                    showDialog("提示", "登陆之后才能兑换，是否现在去登陆？", "登陆", "再看看", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginAty.class, null);
                        }
                    }, null);
                    return;
                }
                // The exchange request is sent only from the positive button, so cancelling sends
                // nothing.
                showDialog("提示", "是否确认兑换", "兑换", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // The user info entry "m_id" is sent with award_id.
                        shake.exchangeAward(application.getUserInfo().get("m_id"), award_id, PrizeDetailsAty.this);
                    }
                }, null);
                break;
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // Both progress indicators are removed because the error may belong to either the info
        // request or the exchange request.
        showDialog("提示", error.get("message"));
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // The URL substring decides the branch, and any other URL only reaches super.onComplete.
        if (requestUrl.contains("awardInfo")) {
            map = JSONUtils.parseKeyAndValueToMap(jsonStr);
            imageLoader.disPlay(imgvPic, map.get("show_pic"));
            tvName.setText(map.get("award_name"));
            // For example, need_j_dou "50" shows as "金豆数：50个".
            tvFavorable.setText("金豆数：" + map.get("need_j_dou") + "个");
            tvShopdetails.setText(map.get("instruction"));
            tvRegulations.setText(map.get("use_rule"));
        } else if (requestUrl.contains("exchangeAward")) {
            showDialog("提示", "恭喜你兑换成功");
        }
        super.onComplete(requestUrl, jsonStr);
    }
}
