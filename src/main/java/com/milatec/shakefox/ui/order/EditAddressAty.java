/*
 * Lets the user set an address district by tapping the address row, which opens a dialog listing
 * fixed names and writes the chosen one into tvAddress.
 */
package com.milatec.shakefox.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**编辑收货地址
 */
public class EditAddressAty extends BaseAty {

	@ViewInject(R.id.aty_editaddress_tvAddress)
	public TextView tvAddress;//地址
	
	/**
	 * The fixed choices shown in the dialog; nothing is loaded from a server.
	 */
	private String[] addree={"河北区","河南区","河西区","河东区","河中区"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("编辑地址");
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aty_editaddress_linlay://选择地址
			new AlertDialog.Builder(this).setTitle("选择地址").setItems(addree, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped dialog item, so it maps straight into
					// addree.
					tvAddress.setText(addree[which]);
				}
			}).create().show();
			break;

		default:
			break;
		}
	}

	
}
