/*
 * Shows one message's title, time and body. requestData asks MemberCenter.logInfo for the id
 * passed as "log_id" in the launching Intent's extras, which MyMessageAty sets. onComplete fills
 * the three text views from the parsed key/value map.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/** 我的消息详情 */
public class MyMessageDetailAty extends BaseAty {

	@ViewInject(R.id.mymessage_detail_tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.mymessage_detail_tv_time)
	private TextView tvTime;
	@ViewInject(R.id.mymessage_detail_tv_content)
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的信息");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_mymessage_detail;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {
		showProgressContent();
		MemberCenter memberCenter = new MemberCenter();
		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with a Bundle that holds "log_id".
		memberCenter.logInfo(getIntent().getExtras().getString("log_id"), this);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		removeProgressContent();
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
		tvTitle.setText(map.get("title"));
		// Uses the same timestamp conversion as the message list rows, so the times shown match.
		tvTime.setText(DateTool.timestampToStrTime(map.get("ctime")));
		tvContent.setText(map.get("content"));
	}

}
