/*
 * Shows one advertisement fetched by the id in the launching Intent's "ad_id" extra. initialized
 * sets up the id, the Shake client and the image loader, and requestData and onComplete both rely
 * on these being in place first. requestData passes this screen as the listener, so the reply
 * comes back to onComplete, which fills the three views from the reply.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.Shake;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 广告详情：按ad_id取shakeInfo，显示图片、名称和内容。
 */
public class PosterDetailsAty extends BaseAty {

	@ViewInject(R.id.aty_posterdetails_imgvPic)
	private ImageView imgvPic;
	@ViewInject(R.id.aty_posterdetails_tvName)
	private TextView tvName;
	@ViewInject(R.id.aty_posterdetails_tvContent)
	private TextView tvContent;

	private String ad_id;
	private Shake shake;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("广告详情");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_posterdetails;
	}

	@Override
	protected void initialized() {
		// getExtras() is null for an Intent with no extras, so the screen has to be started with
		// an "ad_id" extra.
		ad_id = getIntent().getExtras().getString("ad_id");
		shake = new Shake();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// This screen is the listener, so the server's answer arrives in onComplete below.
		shake.shakeInfo(ad_id, this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// The reply is read as a flat key-value map, and a key it lacks gives null from map.get.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		imageLoader.disPlay(imgvPic, map.get("ad_pic"));
		tvName.setText(map.get("ad_name"));
		tvContent.setText(map.get("ad_content"));
		// The base class gets the reply only after the views are filled.
		super.onComplete(requestUrl, jsonStr);
	}
}
