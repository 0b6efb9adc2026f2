/*
 * Help screen showing the support phone number and email; tapping the phone row calls the number
 * shown in tvPhone. It fetches nothing, so initialized and requestData stay empty.
 */
package com.milatec.shakefox.ui.member;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/** 在线帮助 */
public class OnLineHelpAty extends BaseAty {

	@ViewInject(R.id.online_help_linlay_callphone)
	private LinearLayout linlayCallPhone;
	@ViewInject(R.id.online_help_tv_phone)
	private TextView tvPhone;
	@ViewInject(R.id.online_help_tv_email)
	private TextView tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("客服热线");
		// The email text is passed through Html.fromHtml, so any markup in it is rendered rather
		// than shown literally.
		tvEmail.setText(Html.fromHtml("客服邮箱：service@support.example"));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_online_help;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {

	}

	@OnClick(R.id.online_help_linlay_callphone)
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.online_help_linlay_callphone:
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// permits only with the CALL_PHONE permission. The number is whatever text tvPhone
			// currently holds from the layout.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvPhone.getText()));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
