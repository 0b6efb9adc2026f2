/*
 * Hosts two fragments chosen through a radio group. InviteFriendFgt is added at creation and again
 * whenever its button is checked, and RadbtnRegulationsFgt is added when the other button is
 * checked. Both are added with a null argument.
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

public class WantMakeMoneyAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.aty_wangtmakemoney_radioGroup)
	private RadioGroup radioGroup;

	@ViewInject(R.id.aty_wangtmakemoney_radbtnFriend)
	private RadioButton radbtnFriend;

	@ViewInject(R.id.aty_wangtmakemoney_radbtnRegulations)
	private RadioButton radbtnRegulations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("我要赚钱");

		radioGroup.setOnCheckedChangeListener(this);
		// The listener only reacts to later changes, so the first page is added directly here.
		addFragment(InviteFriendFgt.class, null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_wangtmakemoney;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.envelope_content;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id is ignored and the current fragment stays.
		switch (checkedId) {
		case R.id.aty_wangtmakemoney_radbtnFriend:
			addFragment(InviteFriendFgt.class, null);
			break;

		case R.id.aty_wangtmakemoney_radbtnRegulations:
			addFragment(RadbtnRegulationsFgt.class, null);
			break;
		}
	}

}
