/*
 * Shows the user's exchange history from a single request, with no paging. requestData calls
 * MemberCenter.myExchange with "m_id". onComplete parses the reply into the list field and
 * attaches a new adapter, which reads that field to draw rows of name, gold beans spent and
 * picture. The empty view set in onCreate stays visible whenever no adapter is attached.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

/** 我的兑换 */
public class MyExchangeAty extends BaseAty{

	@ViewInject(R.id.my_exchange_listview)
	private ListView listView;
	@ViewInject(R.id.ly_null)
	private LinearLayout ly_null;
	private MyAdapter adapter;
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的兑换");
		listView.setEmptyView(ly_null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_myexchange;
	}

	@Override
	protected void initialized(){

	}

	@Override
	protected void requestData() {
		showProgressContent();
		// A fresh MemberCenter is created per request; nothing else in this class keeps a
		// reference to it.
		MemberCenter memberCenter = new MemberCenter();
		memberCenter.myExchange(application.getUserInfo().get("m_id"), this);
	}
	@Override
	public void onError(Map<String, String> error) {
		// On failure only the progress indicators are removed. No toast is shown and no adapter is
		// attached, so the empty view remains.
		removeProgressContent();
		removeProgressDialog();
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
			// Every completion is treated as the exchange reply, without checking requestUrl.
			removeProgressContent();
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// No entries, or a first entry with no eg_name, counts as "no data". The code shows a
			// toast, attaches no adapter and leaves the empty view.
			if(ListUtils.isEmpty(list) || list.get(0).get("eg_name")==null){
				showToast("并没有数据");
			} else{
				listView.setAdapter(new MyAdapter());
			}
	}

	private class MyAdapter extends BaseAdapter{

		/**
		 * One ImageLoader per adapter, created when onComplete attaches the adapter.
		 */
		private ImageLoader imageLoader;

		private MyAdapter() {
			super();
			imageLoader = new ImageLoader(MyExchangeAty.this);
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; getView indexes list itself, so no
			// code in this class depends on getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyExchangeAty.this).inflate(R.layout.listitem_myexchange, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The gold-bean count from "use_j_dou" is shown as raw text, with no unit added.
			viewHolder.tvName.setText(map.get("eg_name"));
			viewHolder.tvNumber.setText(map.get("use_j_dou"));
			imageLoader.disPlay(viewHolder.imageView, map.get("eg_picture"));
			return convertView;
		}
		private class ViewHolder {
			@ViewInject(R.id.listitem_myexchange_tv_name)
			private TextView tvName;
			@ViewInject(R.id.listitem_myexchange_tv_number)
			private TextView tvNumber;
			@ViewInject(R.id.listitem_myexchange_image)
			private ImageView imageView;
		}
	}
}
