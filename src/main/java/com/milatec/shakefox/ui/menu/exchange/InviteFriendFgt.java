/*
 * Fragment that shows the user's invite code, taken from m_account in the user info. Its share
 * button sends an invite text containing that code through QuickShare, with a fixed title and
 * link.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.share.QuickShare;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.shakefox.ui.R;

/**
 * 邀请好友：邀请码即本人的手机号(m_account)，好友注册时填写。
 */
public class InviteFriendFgt extends BaseFragment {

	@ViewInject(R.id.fgt_invitefriend_tvCode)
	private TextView tvCode;

	private String code;

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_invitefriend;
	}

	@Override
	protected void initialized() {
		// The code is read once here and reused by onClick, so the shared text carries the value
		// from when the fragment was set up.
		code = application.getUserInfo().get("m_account");
		tvCode.setText(code);
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick(R.id.fgt_invitefriend_fbtnShare)
	public void onClick(View v) {
		QuickShare quickShare = new QuickShare();
		quickShare.setTitle("免费零食，送上你的床！");
		quickShare.setText("即日起，下载注册摇尾狐app并绑定手机，注册时填写我的邀请码" + code + "，我们都可以获得金豆奖励哦～http://www.demoapp.example/app.html");
		quickShare.setTitleUrl("http://www.demoapp.example/app.html");
		quickShare.setUrl("http://www.demoapp.example/app.html");
		quickShare.show();
	}
}
