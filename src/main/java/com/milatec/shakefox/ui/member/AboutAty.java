package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 关于我们
 * 
 */
public class AboutAty extends BaseAty {

	@ViewInject(R.id.textview)
	private TextView textview;
	@ViewInject(R.id.about_tv_copyright)
	private TextView tvCopyRight; // 开发商声明
	@ViewInject(R.id.about_imgv_logo)
	private ImageView imgvLogo; // logo

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("关于我们");

		String strCopyRight = "<font align='center'>示例企业版权所有"
				+ "<br>Copyright © 2015 shop.example <br>All Rights Reserved.</font>";
		// Html.fromHtml turns the br tags into line breaks, so the notice shows as three lines.
		tvCopyRight.setText(Html.fromHtml(strCopyRight));
		
		String content = "\"摇尾狐\"是一款专为本地大学生量身打造的，服务于大学生日常生活的手机软件，以自营校园网上超市为主体，结合本地化的一系列生活服务，加入\"摇一摇\"特色功能，致力于为在校大学生提供快捷方便的日常生活服务，提高生活品质。摇就够了";
		// Set as plain text, so the escaped quotes appear literally around the product name.
		textview.setText(content);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_about;
	}

	@Override
	protected void initialized() {}

	@Override
	protected void requestData() {}
}
