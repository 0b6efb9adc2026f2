/*
 * Lists the member's bonus (red envelope) entries page by page in a paging list, split over three
 * radio tabs by item status. Each request sends the member id and the current 1-based page.
 * onComplete keeps only items whose "status" equals the selected tab's status, appends them to
 * listData, and hands listData to the list view. Switching tabs resets listData and the page and
 * requests again, and reaching the list's end asks for the next page. The adapter reads listData
 * directly, so its rows always follow that shared list.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedEnvelopeAty extends BaseAty implements RadioGroup.OnCheckedChangeListener,
		PagingListView.Pagingable {

	/**
	 * listData holds the matching items gathered over all pages of the current tab; list holds
	 * only the raw items of the latest reply.
	 */
	private List<Map<String, String>> listData;
	private List<Map<String, String>> list;
	private MyAdpter adpter = new MyAdpter();
	private MemberCenter memberCenter;
	@ViewInject(R.id.red_envelope_radiogroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.red_envelope_list_view)
	private PagingListView listView;
	@ViewInject(R.id.ly_red_null)
	private LinearLayout ly_null;

	/**
	 * pager is 1-based and is sent as the page number. status is matched against each item's
	 * "status" field. The tabs set status/end to left 0/2, center 1/2 and right 2/1.
	 */
	private Integer pager = 1;
	private Integer status = 0;
	private Integer end = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("红包");
		radioGroup.setOnCheckedChangeListener(this);
		listView.setPagingableListener(this);
		listView.setEmptyView(ly_null);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_red_envelope;
	}

	@Override
	protected void initialized() {
		listData = new ArrayList<Map<String, String>>();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// memberCenter is created here and not in initialized, so tab changes and paging use it
		// only after requestData has run; each call makes a new instance.
		memberCenter = new MemberCenter();
		memberCenter.myBonus(application.getUserInfo().get("m_id"),
				pager.toString(), this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A fresh list is assigned rather than cleared; the adapter reads the field through the
		// outer class, so it sees the new list at once.
		listData = new ArrayList<Map<String, String>>();
		pager = 1;
		switch (checkedId) {
		case R.id.red_envelope_radiobutton_left:
			status = 0;
			end = 2;
			memberCenter.myBonus(application.getUserInfo().get("m_id"),
					pager.toString(), this);

			break;
		case R.id.red_envelope_radiobutton_center:
			status = 1;
			end = 2;
			memberCenter.myBonus(application.getUserInfo().get("m_id"),
					pager.toString(), this);

			break;
		case R.id.red_envelope_radiobutton_right:
			status = 2;
			end = 1;
			memberCenter.myBonus(application.getUserInfo().get("m_id"),
					pager.toString(), this);
			break;
		}

	}

	@Override
	public void onLoadMoreItems() {
		// Example: after pages 1 and 2 have loaded, pager becomes 3 and page "3" is requested; the
		// reply is appended to the same listData.
		pager += 1;
		memberCenter.myBonus(application.getUserInfo().get("m_id"),
				pager.toString(), this);
	}

	@Override
	public void onError(Map<String, String> error) {
		// Both progress indicators are removed because a request can start from requestData or
		// from a tab change or paging.
		listView.onFinishLoading(false, null);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String result) {
		list = JSONUtils.parseKeyAndValueToMapList(result);
		removeProgressContent();
		if (list != null) {
			for (Map<String, String> map : list) {
				// An item is added once, when its status matches the tab.
				if (map.get("status").equals(status.toString())) {
					listData.add(map);
				}
			}
			// On page 1 the adapter is attached before the first items are handed over. On later
			// pages onFinishLoading is only called when listData is non-empty, and an empty page
			// ends the paging.
			if (pager == 1 && listData.size() != 0) {
				listView.setAdapter(adpter);
				listView.onFinishLoading(true, listData);
			} else {
				if (listData.size() != 0) {
					listView.onFinishLoading(!list.isEmpty(), listData);
				}
			}
			// On the first page with no matching items, the adapter is refreshed and paging stops,
			// so the empty view set in onCreate takes over.
			if (pager == 1 && listData.size() == 0) {
				adpter.notifyDataSetChanged();
				listView.onFinishLoading(false, null);
			}
		} else {
			// A null parse result, for example from an unreadable reply, only stops the paging.
			listView.onFinishLoading(false, null);
		}
	}

	/**
	 * Row adapter over the outer listData field; count, items and ids all come from that list, and
	 * an item's id is its position.
	 */
	private class MyAdpter extends PagingBaseAdapter<Map<String, String>> {
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");

		@Override
		public int getCount() {
			return ListUtils.getSize(listData);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			final Map<String, String> item = getItem(position);
			ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				view = LayoutInflater.from(RedEnvelopeAty.this).inflate(
						R.layout.listitem_red_envelope_notuse, viewGroup, false);
				ViewUtils.inject(vh, view);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.tvTime.setText(item.get("end_time"));
			// The raw end_time set just above is replaced by the converted time with everything
			// from the first space on dropped, so only its first part is shown.
			vh.tvTime.setText(DateTool.timestampToStrTime(item.get("end_time"))
					.split(" ")[0]);
			vh.tvMoney.setText(item.get("value"));

			return view;
		}

		/**
		 * Row views are found once by ViewUtils.inject and kept in the row's tag, so recycled rows
		 * skip the lookup.
		 */
		private class ViewHolder {
			@ViewInject(R.id.red_envelope_not_use_tv_time)
			private TextView tvTime;
			@ViewInject(R.id.red_envelope_not_use_tv_money)
			private TextView tvMoney;
		}

	}

}
