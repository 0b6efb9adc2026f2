/*
 * Lists the user's messages with paging and opens a detail screen for the tapped one. requestData
 * creates the MemberCenter and fetches page 1 by "m_id", and onLoadMoreItems reuses that same
 * instance for later pages. onComplete merges each page into the list field, which both the
 * adapter and the click handler index by position. The tapped row's "log_id" goes into the Bundle
 * that MyMessageDetailAty reads.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

/** 我的消息 */
public class MyMessageAty extends BaseAty implements PagingListView.Pagingable {

	@ViewInject(R.id.my_message_listview)
	private PagingListView listView;
	@ViewInject(R.id.ly_null)
	private LinearLayout ly_null;
	private List<Map<String, String>> list;
	private Integer pager = 1;
	private MemberCenter memberCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的消息");
		listView.setPagingableListener(this);
		listView.setEmptyView(ly_null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_my_message;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {
		showProgressContent();
		// Created here rather than in initialized and reused by onLoadMoreItems, so requestData
		// must run before any load-more.
		memberCenter = new MemberCenter();
		memberCenter.myMessage(application.getUserInfo().get("m_id"), pager.toString(), this);
	}

	@Override
	public void onLoadMoreItems() {
		pager++;
		memberCenter.myMessage(application.getUserInfo().get("m_id"), pager.toString(), this);
	}

	@OnItemClick(R.id.my_message_listview)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as an index into list, so rows and list entries must stay
		// in the same order.
		super.onItemClick(parent, view, position, id);
		Bundle bundle = new Bundle();
		bundle.putString("log_id", list.get(position).get("log_id"));
		startActivity(MyMessageDetailAty.class, bundle);
	}

	@Override
	public void onError(Map<String, String> error) {
		// Passing false stops further paging after a failed page; pager keeps the number that
		// failed.
		listView.onFinishLoading(false, null);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		removeProgressContent();
		List<Map<String, String>> temp = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		if(list==null){
			list = temp;
		} else if (temp!=null){
			list.addAll(temp);
		}
		// Page 1 attaches the adapter whenever the parsed list is non-null, even if it is empty. A
		// zero count then leaves ly_null showing as the empty view.
		if (pager == 1 && list != null) {
			listView.setAdapter(new MyAdapter());
			listView.onFinishLoading(true, list);
		} else if (!ListUtils.isEmpty(list)) {
			// For later pages, a non-empty temp keeps paging open and an empty or null one ends
			// it.
			listView.onFinishLoading(!ListUtils.isEmpty(temp), list);
		}
	}

	private class MyAdapter extends PagingBaseAdapter<Map<String, String>>{

		/**
		 * Reassigned on every getView call, so it only ever refers to the row being bound at that
		 * moment.
		 */
		private ViewHolder viewHolder;
		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyMessageAty.this).inflate(R.layout.listitem_mymessage, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(map.get("title"));
			// "ctime" is a timestamp string turned into display text by DateTool; the detail
			// screen formats it the same way.
			viewHolder.tvTime.setText(DateTool.timestampToStrTime(map.get("ctime")));
			viewHolder.tvContent.setText(map.get("content"));
			return convertView;
		}
		private class ViewHolder {
			@ViewInject(R.id.listitem_mymessage_tv_title)
			private TextView tvTitle;
			@ViewInject(R.id.listitem_mymessage_tv_time)
			private TextView tvTime;
			@ViewInject(R.id.listitem_mymessage_tv_content)
			private TextView tvContent;
		}
	}

}
