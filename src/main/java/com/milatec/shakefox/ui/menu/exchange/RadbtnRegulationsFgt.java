/*
 * Loads one article through Article.forMoney, with this fragment as listener, and shows a loading
 * overlay. onComplete removes the overlay, parses the response into a map and shows its "content"
 * field in the single TextView.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.text.Html;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.shakefox.https.Article;
import com.milatec.shakefox.ui.R;

import java.util.Map;

public class RadbtnRegulationsFgt extends BaseFragment {

	@ViewInject(R.id.fgt_radbtnregulations_tvContent)
	private TextView tvContent;

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_radbtnregulations;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
		Article article = new Article();
		article.forMoney(this);
		showProgressContent();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		removeProgressContent();
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		// Html.fromHtml turns the markup in "content" into styled text, so tags are rendered
		// rather than shown.
		tvContent.setText(Html.fromHtml(map.get("content")));
	}

}
