/*
 * Shows a swipeable list screen with a fixed five rows, each inflated from listitem_addresslist,
 * plus a button that opens PlusAddressAty. Each row's edit icon opens EditAddressAty with no
 * extras. The row text views are injected but never filled, because getItem returns null for every
 * position. The swipe menu holds one delete-icon item, and its click is handled with no action.
 */
package com.milatec.shakefox.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.swipemenulistview.SwipeMenu;
import cn.zero.android.common.swipemenulistview.SwipeMenuCreator;
import cn.zero.android.common.swipemenulistview.SwipeMenuItem;
import cn.zero.android.common.swipemenulistview.SwipeMenuListView;
import cn.zero.android.common.util.ScreenUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

public class AddressListAty extends BaseAty implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener{
	@ViewInject(android.R.id.list) private SwipeMenuListView listView;
	private MyAdapter adapter;
	/**
	 * Replaced each time create builds a menu, so it holds only the latest item.
	 */
	private SwipeMenuItem item;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_addresslist;
	}

	/**
	 * Empty here; the rows come from the fixed count, not from a request.
	 */
	@Override
	protected void initialized() {
		
	}

	@Override
	protected void requestData() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("收货地址");
		
		listView.setMenuCreator(this);
		listView.setOnMenuItemClickListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	@OnClick({R.id.aty_address_tvPlus})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aty_address_tvPlus:
			startActivity(PlusAddressAty.class, null);
			break;
		}
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count is fixed at five whatever the data, so five placeholder rows always
			// show.
			return 5;
		}

		@Override
		public Map<String, String> getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddressListAty.this).inflate(R.layout.listitem_addresslist,
						parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, which replaces the listener a recycled row already had; every row
			// opens the same screen with a null bundle.
			holder.imgvEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(EditAddressAty.class, null);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			@ViewInject(R.id.listitem_addresslist_tvName)
			private TextView tvName;
			@ViewInject(R.id.listitem_addresslist_tvPhone)
			private TextView tvPhone;
			@ViewInject(R.id.listitem_addresslist_tvAddress)
			private TextView tvAddress;
			@ViewInject(R.id.listitem_addresslist_imgvEdit)
			private ImageView imgvEdit;
		}
		
	}

	@Override
	public void create(SwipeMenu menu) {
		// 100 dp is converted to pixels so the item keeps the same physical width across screen
		// densities.
		int dp_100 = ScreenUtils.dpToPxInt(100);
		item = new SwipeMenuItem(AddressListAty.this);
		item.setBackground(R.color.lightgreen);
		item.setWidth(dp_100);
		item.setIcon(R.drawable.flag_address_delete);
		menu.addMenuItem(item);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// create adds one item, so 0 is the only index that reaches here.
		switch (index) {
		case 0:
			break;
		}
	}
}
