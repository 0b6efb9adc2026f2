/*
 * Loads the disclaimer text from the server and shows it as formatted text. initialized creates
 * the Article client, requestData shows the progress view and sends the request with this as
 * callback, and onComplete fills the text view.
 */
package com.milatec.shakefox.ui.order;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.shakefox.https.Article;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 免责条例界面
 * 
 */
public class RegulationsAty extends BaseAty {

    @ViewInject(R.id.tv_regulations)
    private TextView tvRegulations;

    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("免责条例");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_regulations;
    }

    @Override
    protected void initialized() {
        article = new Article();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        article.forRegulations(this);

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
        // The content field holds HTML, so Html.fromHtml turns its markup into styled text rather
        // than showing raw tags.
        tvRegulations.setText(Html.fromHtml(map.get("content")));
        // The base handler runs only after the text is set.
        super.onComplete(requestUrl, jsonStr);
    }

}
