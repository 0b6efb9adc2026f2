/*
 * Shows how to obtain vouchers. requestData shows progress and calls Article.forCash with this
 * activity as callback. onComplete parses the reply into a map and renders its "content" field as
 * HTML in tvObtainCoupon.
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

public class ObtainCouponAty extends BaseAty {

	@ViewInject(R.id.tv_obtain_coupon)
	TextView tvObtainCoupon;

	private Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("如何获得代金券");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_obtaincoupon;
	}

	@Override
	protected void initialized() {
		article = new Article();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		article.forCash(this);
	}

	// ---------------forCash数据解析---------------

	public void onComplete(String requestUrl, String jsonStr) {
		// Every response is handled as the forCash reply, since this screen sends no other
		// request.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		tvObtainCoupon.setText(Html.fromHtml(map.get("content")));
		super.onComplete(requestUrl, jsonStr);
	}

}
