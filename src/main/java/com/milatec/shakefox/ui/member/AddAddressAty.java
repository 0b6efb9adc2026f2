/*
 * Serves both adding and editing a delivery address, chosen by the "flag" extra: "AddAddress"
 * means a new entry, and any other value fills the fields from the "json" extra. requestData asks
 * Area for the place list of the current school, and onComplete turns the reply into two parallel
 * arrays of display names and r_id values. Picking from the dialog stores the matching r_id, and
 * the save menu item validates the fields before sending addAddress or editAddress through
 * MemberCenter. Every reply is routed by a substring of its URL, and a save reply returns
 * RESULT_CODE and closes the screen.
 */
package com.milatec.shakefox.ui.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Area;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

/**
 * 新增/编辑地址
 */
public class AddAddressAty extends BaseAty {

	@ViewInject(R.id.add_address_tv_choice_place)
	// 选填地点
	private TextView tvChoicePlace;

	@ViewInject(R.id.add_address_cetxt_address)
	// 地址
	private TextView tvCetxtAddress;

	@ViewInject(R.id.add_address_cetxt_name)
	// 姓名
	private TextView tvName;

	@ViewInject(R.id.add_address_cetxt_phone)
	// 电话
	private TextView tvPhone;

	@ViewInject(R.id.add_address_checkBox)
	// 默认地址
	private CheckBox checkBox; // 默认地址

	private String[] schoolIndex;
	private ListView listView; // 地点

	private Map<String, String> map; // 编辑地址获取的json
	private String[] schoolName;

	private String flag;
	private String rId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// flag is read here, so it must already have been set from the intent by initialized().
		if (flag.equals("AddAddress")) {
			mActionBar.setTitle("新增地址");
		} else {
			mActionBar.setTitle("编辑地址");
			map = JSONUtils.parseKeyAndValueToMap(getIntent().getExtras().getString("json"));
			tvCetxtAddress.setText(map.get("address"));
			tvName.setText(map.get("name"));
			tvPhone.setText(map.get("phone"));
			// The checkbox is ticked only when is_default is exactly "1"; the same encoding is
			// sent back on save.
			checkBox.setChecked(map.get("is_default").equals("1"));
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_add_address;
	}

	@Override
	protected void initialized() {
		flag = getIntent().getExtras().getString("flag");
	}

	@Override
	protected void requestData() {
		getSharedPreferences(AppConfig.PREF_KEY_FIST_FLOG, MODE_PRIVATE);
		Area area = new Area();
		area.receiveList(AppConfig.getSchool_id(this), this);
		showProgressContent();
	}

	@OnClick(R.id.add_address_tv_choice_place)
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.add_address_tv_choice_place:
			new AlertDialog.Builder(this).setTitle("请选择地址").setItems(schoolName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tvChoicePlace.setText(schoolName[which]);
					// schoolName and schoolIndex share indexes, so the position of the picked row
					// yields its r_id.
					rId = schoolIndex[which];
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Checks run in this order and stop at the first failure, so one tap shows at most one
			// toast; the phone must be non-empty and must also pass Toolkit.isMobile.
			if (tvChoicePlace.getText().equals("")) {
				showToast("请选择地点");
			} else if (tvCetxtAddress.getText().toString().trim().equals("")) {
				showToast("请填写详细地址");
			} else if (tvName.getText().toString().trim().equals("")) {
				showToast("请填写姓名");
			} else if (tvPhone.getText().toString().trim().equals("")) {
				showToast("请填写手机号");
			} else if (!Toolkit.isMobile(tvPhone.getText().toString().trim())) {
				showToast("手机格式不正确");
			} else {
				MemberCenter memberCenter = new MemberCenter();
				if (flag.equals("AddAddress")) {
					memberCenter.addAddress(application.getUserInfo().get("m_id"), tvPhone.getText().toString().trim(),
							rId, tvCetxtAddress.getText().toString().trim(), tvName.getText().toString().trim(),
							checkBox.isChecked() ? "1" : "0", AddAddressAty.this);
				} else {
					// Edit mode reuses the address_id from the JSON passed in, so the request
					// names the entry being edited.
					memberCenter.editAddress(map.get("address_id"), application.getUserInfo().get("m_id"),
							tvPhone.getText().toString().trim(), rId, tvCetxtAddress.getText().toString().trim(),
							tvName.getText().toString().trim(), checkBox.isChecked() ? "1" : "0", AddAddressAty.this);
				}
				showProgressDialog();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onComplete(String url, String jsonStr) {
		// Replies are told apart by a substring of their URL; a reply matching none of the three
		// is ignored.
		if (url.contains("receiveList")) {
			removeProgressContent();
			List<Map<String, String>> listMap = JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(
					jsonStr).get("list"));
			// Both arrays are sized alike so the display name at index i pairs with the r_id at
			// the same i; a school "A" with address "B" shows as "AB".
			schoolName = new String[ListUtils.getSize(listMap)];
			schoolIndex = new String[ListUtils.getSize(listMap)];
			for (int i = 0; i < ListUtils.getSize(listMap); i++) {
				schoolName[i] = listMap.get(i).get("school_name") + listMap.get(i).get("address");
				schoolIndex[i] = listMap.get(i).get("r_id");
			}
		} else if (url.contains("addAddress")) {
			removeProgressDialog();
			Map<String, String> respond = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showToast(respond.get("flag"));
			setResult(AppConfig.RESULT_CODE);
			finish();
		} else if (url.contains("editAddress")) {
			removeProgressDialog();
			Map<String, String> respond = JSONUtils.parseKeyAndValueToMap(jsonStr);
			showToast(respond.get("flag"));
			setResult(AppConfig.RESULT_CODE);
			finish();
		}
	}
}
