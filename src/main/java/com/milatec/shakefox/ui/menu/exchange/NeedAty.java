/*
 * Edits a free-text requirement. The editor is prefilled from the launching intent's "need" extra
 * and is left empty when that extra is absent. Confirming returns whatever is in the box,
 * including an empty string.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 兑换需求（备注、手机号、宿舍号等），确定后以"need"返回，RESULT_OK。
 */
public class NeedAty extends BaseAty {

	@ViewInject(R.id.aty_need_etNeed)
	private EditText etNeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("填写需求");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_need;
	}

	@Override
	protected void initialized() {
		etNeed.setText(getIntent().getStringExtra("need"));
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick(R.id.aty_need_fbtnConfirm)
	public void onClick(View v) {
		Intent data = new Intent();
		// The text is returned as typed, with no check on its content or length.
		data.putExtra("need", etNeed.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
