/*
 * Sign-in calendar screen that only sets its title and layout. It requests no data and initialises
 * no fields, so everything it shows comes from the layout.
 */
package com.milatec.shakefox.ui.index;

import android.os.Bundle;

import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 签到日历，显示当月
 */
public class CalendarActivity extends BaseAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("签到");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_calendar;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {

	}
}
