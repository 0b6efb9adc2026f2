/*
 * Form for adding an address. Tapping the address row opens a dialog listing fixed district names,
 * and the chosen name is written into tvAddress. A save menu is inflated, but this screen loads
 * and sends no data.
 */
package com.milatec.shakefox.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

public class PlusAddressAty extends BaseAty {
	
	@ViewInject(R.id.aty_editaddress_tvAddress)
	public TextView tvAddress;
	
	/**
	 * District names offered in the picker, in display order; the dialog's index selects from this
	 * array.
	 */
	private String[] addree = {
			"河北区","河南区","河西区","河东区","河中区"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("新增地址");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_editaddress;
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void requestData() {
	}

	@OnClick(R.id.aty_editaddress_linlay)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the address row is handled; any other view id falls through to default and does
		// nothing.
		case R.id.aty_editaddress_linlay:
			new AlertDialog.Builder(this).setTitle("选择地址")
					.setItems(addree, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							// i is the position of the tapped entry in addree, so it is always
							// within the array.
							tvAddress.setText(addree[i]);
						}
					}).create().show();
			break;

		default:
			break;
		}
	}

}
