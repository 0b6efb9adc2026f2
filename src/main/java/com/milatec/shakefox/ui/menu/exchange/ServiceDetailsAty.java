/*
 * Shows one exchangeable service, found by the eg_id extra, and lets the user attach a written
 * requirement before exchanging it. initialized reads eg_id and creates the Exchange client, and
 * requestData fetches the goods info with this activity as listener. The need field is the shared
 * state. NeedAty receives it, onActivityResult updates it, and the exchange request sends it.
 * onComplete fills the views for the goods-info URL and treats every other response as a
 * successful exchange.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.LoginAty;

import java.util.Map;

/**
 * 服务详情页
 */
public class ServiceDetailsAty extends BaseAty {
    private Exchange exchange;
    private String eg_id;
    private ImageLoader imageloader;
    private Map<String, String> goodsmap;

    @ViewInject(R.id.aty_exchangedetails_imgvSoldut)
    private ImageView imgvpic;
    @ViewInject(R.id.aty_prizedetails_tvShop)
    private TextView tvName;
    @ViewInject(R.id.aty_exchangedetails_tvFavorable)
    private TextView tvFaavorable;
    @ViewInject(R.id.aty_prizedetails_tvShopdetails)
    private TextView tvShoedetails;
    @ViewInject(R.id.mine_tv_order)
    private TextView tvOrder;
    /**
     * Starts empty, so an exchange sent before any requirement is entered sends "".
     */
    private String need = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_exchagedetails;
    }

    @Override
    protected void initialized() {
        eg_id = getIntent().getExtras().getString("eg_id");
        exchange = new Exchange();
        imageloader = new ImageLoader(this);
        // This placeholder prompt stays until a non-empty requirement comes back from NeedAty.
        tvOrder.setText("点击添加具体服务要求");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        exchange.exchangeGoodsInfo(eg_id, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in onClick. For that request,
        // need is updated only on RESULT_OK with data, and a cancel leaves both need and the label
        // as they were. For any other request code the label goes back to the prompt, but need is
        // kept.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                need = data.getStringExtra("need");
                Log.i("result", "need是" + need);
                if (TextUtils.isEmpty(need)) {
                    tvOrder.setText("点击添加具体服务要求");
                } else {
                    tvOrder.setText(need);
                }
            }
        } else {
            tvOrder.setText("点击添加具体服务要求");
        }
    }


    @OnClick({R.id.aty_exchangedetails_imgvBack, R.id.aty_exchangedetails_fbtnExchange,
            R.id.aty_exchangedetails_linlayNeed})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aty_exchangedetails_imgvBack:
                finish();
                break;
            case R.id.aty_exchangedetails_fbtnExchange:
                // Not logged in: LoginAty opens directly, with no prompt, and the return skips the
                // confirmation.
                if (!Config.isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                showDialog("提示", "是否确认兑换", "兑换", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // Sends the member id, the current need text and eg_id. The reply goes to
                        // onComplete.
                        exchange.exchangeGoods(application.getUserInfo().get("m_id"), need, eg_id, ServiceDetailsAty.this);
                    }
                }, null);
                break;

            case R.id.aty_exchangedetails_linlayNeed:
                Bundle bundle = new Bundle();
                // Passes the current need so NeedAty can start from it.
                bundle.putString("need", need);
                startActivityForResult(NeedAty.class, bundle, 0);
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // Any URL without "exchangeGoodsInfo" falls to the else branch as an exchange result.
        if (requestUrl.contains("exchangeGoodsInfo")) {
            goodsmap = JSONUtils.parseKeyAndValueToMap(jsonStr);
            tvName.setText(goodsmap.get("eg_name"));
            // The font tag colours only the number. For example, need_j_dou "30" renders "金豆数：30"
            // with 30 in #E84A3E.
            tvFaavorable.setText(Html.fromHtml("金豆数：<font color='#E84A3E'>"
                    + goodsmap.get("need_j_dou") + "</font>"));
            imageloader.disPlay(imgvpic, goodsmap.get("eg_picture"));
            tvShoedetails.setText(goodsmap.get("instruction"));
        } else {
            JSONUtils.parseKeyAndValueToMap(jsonStr);
            showToast("兑换成功,稍后请在消息中心接收");
        }
        super.onComplete(requestUrl, jsonStr);
    }
}
