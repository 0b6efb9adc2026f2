/*
 * Shows the member's saved delivery addresses and lets the user add or edit one in AddAddressAty,
 * delete one by swiping, or pick one to return to the caller. requestData and onActivityResult
 * both ask MemberCenter for the address list with this activity as the callback. onComplete tells
 * the replies apart by URL: a myAddress reply replaces list, and a deleteAddress reply removes the
 * row at deletenum. Picking a row sets the result and, after the user confirms, stores the choice
 * in the SP_ADDRESS preferences before finishing.
 */
package com.milatec.shakefox.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zero.android.common.swipemenulistview.SwipeMenu;
import cn.zero.android.common.swipemenulistview.SwipeMenuCreator;
import cn.zero.android.common.swipemenulistview.SwipeMenuItem;
import cn.zero.android.common.swipemenulistview.SwipeMenuListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.member.AddAddressAty;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressChooseAty extends BaseAty implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener{

	@ViewInject(R.id.address_list)
	private SwipeMenuListView listView;
	
	@ViewInject(R.id.address_tv_add_address)
	private TextView tvAddAddress;
	
	
	private MyAdapter adapter;
	/**
	 * Stays null until the first myAddress reply; each row is a map read by keys such as
	 * address_id, name, phone, r_address and address.
	 */
	private List<Map<String, String>> list;
	private MemberCenter memberCenter;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("收货地址");
		
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setMenuCreator(this);
		listView.setOnMenuItemClickListener(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of AppConfig.RESULT_CODE reloads the list. A cancelled or other result keeps the rows
		// already shown.
		super.onActivityResult(requestCode, resultCode, data);
		// reload the list after an address was added or edited
		if(resultCode==AppConfig.RESULT_CODE){
			showProgressContent();
			memberCenter.myAddress(application.getUserInfo().get("m_id"), this);		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_address;
	}

	@Override
	protected void initialized() {
		// Same preferences file that AppConfig.getaddress_id is compared against when a delete
		// reply arrives.
		sp = getSharedPreferences(AppConfig.SP_ADDRESS, MODE_PRIVATE);
		memberCenter = new MemberCenter();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		memberCenter.myAddress(application.getUserInfo().get("m_id"), this);
	}

	@OnClick({R.id.address_tv_add_address})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_tv_add_address:
			Intent intent = new Intent(this, AddAddressAty.class);
			intent.putExtra("flag", "AddAddress");
			startActivityForResult(intent, AppConfig.RESULT_CODE);
			
			break;

		default:
			break;
		}
		
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows list, which onComplete either replaces or shrinks.
			return ListUtils.getSize(list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the holder of the row bound last; it is only read inside getView.
		 */
		private ViewHolder viewHolder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AddressChooseAty.this).inflate(R.layout.listitem_address, parent, false);
				// ViewUtils fills the holder's ViewInject fields from the inflated row, and the
				// tag lets a recycled row reuse them.
				ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvConsignee.setText(map.get("name"));
			viewHolder.tvPhone.setText(map.get("phone"));
			// r_address and address are joined with nothing between them; the same joined text
			// goes into the result and the preferences.
			viewHolder.tvAddress.setText(map.get("r_address")+map.get("address"));
			
			return convertView;
		}
		
		private class ViewHolder{
			@ViewInject(R.id.listitem_address_tv_consignee)
			private TextView tvConsignee;
			
			@ViewInject(R.id.listitem_address_tv_phone)
			private TextView tvPhone;
			
			@ViewInject(R.id.listitem_address_tv_address)
			private TextView tvAddress;
		}
		
	}
	
	@OnItemClick(R.id.address_list)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Intent data = new Intent();
		data.putExtra("address_id", list.get(position).get("address_id"));
		data.putExtra("name", list.get(position).get("r_address")+list.get(position).get("address"));
		// The result is set before the dialog, so it is already in place if the dialog is
		// cancelled and the screen is then left.
		setResult(RESULT_OK, data);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setTitle("提示");  
	      builder.setMessage("请确认地址"); 
	      // Taken as final locals so the confirm listener stores the row picked now, even if list
	      // changes before the user confirms.
	      final String address_id = list.get(position).get("address_id");
	      final String address = list.get(position).get("r_address")+list.get(position).get("address");
	      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  

	            @Override  
	            public void onClick(DialogInterface dialog, int which) {
	            	SharedPreferences.Editor edit = sp.edit();
	            	edit.putString("address_id", address_id);
	            	edit.putString("address", address);
	            	// commit writes the choice before finish closes the screen.
	            	edit.commit();
	            	finish();
	            }  
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  

	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        });	        builder.create().show();
	}

	/**
	 * Position of the latest delete request; the deleteAddress reply removes the row at this
	 * index.
	 */
	private int deletenum;
	@Override
	public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
		// index follows the order in which create adds items: 0 is edit, and any other index sends
		// a delete.
		switch (index) {
		
		case 0:
			Intent intent = new Intent(this, AddAddressAty.class);
			// The row map goes as a JSON string with flag "EditAddress", while the add button
			// sends "AddAddress" and no row.
			JSONObject json = new JSONObject(list.get(position));
			Bundle bundle = new Bundle();
			intent.putExtra("flag", "EditAddress");
			intent.putExtra("json", json.toString());
			// onActivityResult reloads only when the result code equals this same constant.
			startActivityForResult(intent, AppConfig.RESULT_CODE);
			
			break;

		default:
			deletenum = position;
			Log.i("result", list.get(position).get("address_id"));
			memberCenter.deleteAddress(list.get(position).get("address_id"),application.getUserInfo().get("m_id"), this);
			showProgressDialog();
			break;
		}
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem itemEdit = new SwipeMenuItem(this);
		itemEdit.setBackground(R.color.activity_bg);
		itemEdit.setIcon(R.drawable.btn_edit);
		// Each item is a quarter of the screen width, so both together take half a row; a 1080 px
		// wide screen gives 270 px each.
		itemEdit.setWidth(Toolkit.getScreenWidth(this)/4);
		menu.addMenuItem(itemEdit);
		
		SwipeMenuItem itemDelete = new SwipeMenuItem(this);
		itemDelete.setBackground(R.color.swipemenu);
		itemDelete.setIcon(R.drawable.btn_delete_normal);
		itemDelete.setWidth(Toolkit.getScreenWidth(this)/4);
		menu.addMenuItem(itemDelete);
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Replies are told apart by a substring of the request URL.
		if(requestUrl.contains("myAddress")){
			removeProgressContent();
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// Setting the adapter again makes the list read the new count and rows.
			listView.setAdapter(adapter);
		}else if(requestUrl.contains("deleteAddress")){
			removeProgressDialog();
			// If the deleted address is the one stored as chosen, the stored id becomes "0" with
			// placeholder text. The check reads the row at deletenum, so it must run before
			// list.remove.
			if(AppConfig.getaddress_id(this).equals(list.get(deletenum).get("address_id"))){
            	SharedPreferences.Editor edit = sp.edit();
            	edit.putString("address_id", "0");
            	edit.putString("address", "请选择地址");
            	edit.commit();
            }
			Log.i("result", "我进来没有");
			list.remove(deletenum);
			adapter.notifyDataSetChanged();
		}
	}
	
}
