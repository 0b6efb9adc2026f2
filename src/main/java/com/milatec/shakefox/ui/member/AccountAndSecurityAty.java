/*
 * Acts as a menu screen for account settings: six injected views are bound through one xUtils
 * OnClick annotation to onClick, which maps each view id to the activity it opens. No data is
 * loaded, and every target is started with null extras.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 账户与安全
 * 
 */
public class AccountAndSecurityAty extends BaseAty  {

	@ViewInject(R.id.account_and_security_tv_account_balance)
	// 账户余额
	private TextView tvAccountBalance;

	@ViewInject(R.id.account_and_security_tv_red_envelope)
	// 红包
	private TextView tvRedEnvelope;

	@ViewInject(R.id.account_and_security_tv_vouchers)
	// 代金券
	private TextView tvVouchers;

	@ViewInject(R.id.account_and_security_tv_gold_bean_number)
	// 金豆数
	private TextView tvGoldBeanNumber;

	/**
	 * The gold bean entry is clicked through its whole row layout rather than its text view, so
	 * the row's id is the one routed in onClick.
	 */
	@ViewInject(R.id.account_and_security_linlay_goldbean_number)
	// 金豆数
	private LinearLayout linlayGoldBeanNumber;

	@ViewInject(R.id.account_and_security_tv_address)
	// 收货地址
	private TextView tvAddress;

	@ViewInject(R.id.account_and_security_tv_repassword)
	// 修改密码
	private TextView tvRepassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("帐号与安全");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_account_and_security;
	}

	/**
	 * Each id listed here needs a matching case below: an id left out of the annotation never
	 * reaches onClick, and one without a case is ignored.
	 */
	@OnClick({ R.id.account_and_security_tv_account_balance,
			R.id.account_and_security_tv_red_envelope,
			R.id.account_and_security_tv_vouchers,
			R.id.account_and_security_linlay_goldbean_number,
			R.id.account_and_security_tv_address,
			R.id.account_and_security_tv_repassword })
	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, before the screen-specific switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_and_security_tv_account_balance:
			startActivity(AccountBalanceAty.class, null);
			break;
		case R.id.account_and_security_tv_red_envelope:
			startActivity(RedEnvelopeAty.class, null);
			break;
		case R.id.account_and_security_tv_vouchers:
			startActivity(VouchersAty.class, null);
			break;
		case R.id.account_and_security_linlay_goldbean_number:
			startActivity(GoldBeanAty.class, null);
			break;
		case R.id.account_and_security_tv_address:
			startActivity(AddressAty.class, null);
			break;
		case R.id.account_and_security_tv_repassword:
			startActivity(ChangePasswordAty.class, null);
			break;
		}
	}

	@Override
	protected void initialized() {}

	@Override
	protected void requestData() {}
}
