/*
 * Shows one advert in an in-page WebView, using the URL passed in the "advert_url" extra. When
 * that URL is empty, a prompt dialog is shown and nothing loads. Otherwise the page loads with
 * JavaScript and zoom on and file access off. The back key walks the WebView history before
 * closing the screen.
 */
package com.milatec.shakefox.ui.index;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zero.android.common.util.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 *  @Tag        adv_list 广告轮播
 */

public class AdvertAty extends BaseAty {
    @ViewInject(R.id.wb_banner_advert)
    private WebView webadvert;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("返回");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_index_banner;
    }

    @Override
    protected void initialized() {
        // IndexFgt's banner click stores the clicked advert's URL under this key. An empty value
        // takes the dialog branch, so the WebView stays blank.
        String url=getIntent().getExtras().getString("advert_url");
        Log.i("result", "地址是"+url);
        if (StringUtils.isEmpty(url)){
            showDialog("提示", "该广告没有详细信息");
        }else{
            WebSettings webSettings=webadvert.getSettings();
            //设置支持javascript脚本
            webSettings.setJavaScriptEnabled(true);
            // 设置不允许访问文件数据
            webSettings.setAllowFileAccess(false);
            // 设置支持缩放
            webSettings.setBuiltInZoomControls(true);
            // The plain WebViewClient is set just after loading starts. With a client set, link
            // taps keep loading inside this WebView rather than leaving the app.
            webadvert.loadUrl(url);
            //设置为在当前页面显示
            webadvert.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    protected void requestData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history while it has any. Once there is none, the key
        // closes the page. Other keys leave the page open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webadvert.canGoBack()) {
            webadvert.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//结束当前页面
        }
        // For back, false follows finish(). For every other key, false reports the event as not
        // handled by this method.
        return false;
    }
}
