/*
 * Shows the signed-in member's vouchers a page at a time, filtered by the tab chosen in the radio
 * group. requestData fetches page 1 through MemberCenter.myCash, onLoadMoreItems fetches the next
 * page, and every reply lands in onComplete, which appends the entries whose "status" matches the
 * current tab to listData. listData is shared with the inner adapter, which renders it, and
 * switching tabs replaces it and restarts at page 1. memberCenter is only created in requestData,
 * so tab changes and load-more calls rely on requestData having run first.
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

/**
 * Voucher screen with three tabs. Each tab filters the loaded pages by a fixed "status"
 * value, and more pages load as the list scrolls.
 */
public class VouchersAty extends BaseAty implements RadioGroup.OnCheckedChangeListener,PagingListView.Pagingable{
	@ViewInject(R.id.vouchers_list_view)private PagingListView listView;
	@ViewInject(R.id.vouchers_radiogroup)private RadioGroup radioGroup;
	private MemberCenter memberCenter;
	private List<Map<String, String>> list;
	/**
	 * Page number sent to myCash as a string; it starts at 1, onLoadMoreItems raises it before
	 * each request and a tab change sets it back to 1.
	 */
	private Integer pager = 1;
	/**
	 * Filtered entries gathered over all loaded pages of the current tab; the adapter reads this
	 * field on each call, so assigning a new list changes what it shows at the next refresh.
	 */
	private List<Map<String,String>> listData;
	/**
	 * status is the value the current tab matches against. The defaults are those of the
	 * left tab: status 0, end 2.
	 */
	private Integer status = 0;
	private Integer end = 2;
	private MyAdapter adpter = new MyAdapter();
	@ViewInject(R.id.ly_cash_null)private LinearLayout ly_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("代金券");
		radioGroup.setOnCheckedChangeListener(this);
		listView.setPagingableListener(this);
		// The empty layout appears whenever the adapter reports zero items, for example when no
		// entry on page 1 matches the tab.
		listView.setEmptyView(ly_null);	
		
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_vouchers;
	}
	@Override
	protected void initialized() {
		listData = new ArrayList<Map<String,String>>();
	}
	@Override
	protected void requestData() {
		showProgressContent();
		memberCenter = new MemberCenter();
		// The member id comes from the "m_id" entry of the stored user info, and the reply arrives
		// in onComplete or onError of this activity.
		memberCenter.myCash(application.getUserInfo().get("m_id"), pager.toString(), this);
	}
	@Override
	public void onLoadMoreItems() {
		// Raised before the request, so after page 1 the next call asks for page 2.
		pager++;
		memberCenter.myCash(application.getUserInfo().get("m_id"), pager.toString(), this);
	}
	@Override
	public void onError(Map<String, String> error) {
		// Stops the paging list's loading state with no new items and removes both progress
		// indicators, so a failed request leaves no spinner on screen.
		listView.onFinishLoading(false, null);
		removeProgressContent();
		removeProgressDialog();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new list rather than a cleared one, so the previous tab's entries vanish once the
		// adapter is refreshed.
		listData = new ArrayList<Map<String,String>>();
		pager = 1;
		// Each tab sets the status that onComplete filters on and then asks for page 1 again; an
		// unknown id only resets the list and page, with no request.
		switch (checkedId) {
		case R.id.vouchers_radiobutton_left:
			status = 0;
			end = 2;
			memberCenter.myCash(application.getUserInfo().get("m_id"), pager.toString(), this);
			break;
		case R.id.vouchers_radiobutton_center:
			status = 1;
			end = 2;
			memberCenter.myCash(application.getUserInfo().get("m_id"),pager.toString(), this);
			break;
		case R.id.vouchers_radiobutton_right:
			status = 2;
			end = 1;
			memberCenter.myCash(application.getUserInfo().get("m_id"),pager.toString(), this);
			break;

		default:
			break;
		}
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// A null parse result goes to the else branch and is treated like a load with nothing more
		// to show.
		list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		removeProgressContent();
		if (list != null) {
			for (Map<String, String> map : list) {
				// An entry is kept once, when its "status" equals the tab's status.
				if (map.get("status").equals(status.toString())) {
					listData.add(map);
				}
			}
			// Worked case: on the center tab (status 1), page 1 returns entries with status 0, 1
			// and 1; two are kept, the adapter is attached and the list is told more may follow.
			if ((pager == 1) & (listData.size() != 0)) {
				listView.setAdapter(adpter);
				listView.onFinishLoading(true, listData);
			} else if (listData.size() != 0) {
				// An empty later page ends the paging.
				listView.onFinishLoading(!list.isEmpty(), listData);
			}
			// Page 1 with no matching entry: the adapter is notified so the empty list is drawn,
			// the paging stops and the empty view shows.
			if ((pager == 1) & (listData.size() == 0)) {
				adpter.notifyDataSetChanged();
				listView.onFinishLoading(false, null);
			}
		} else {
			listView.onFinishLoading(false, null);
		}
	}
	/**
	 * Draws the outer listData rather than a list of its own, so getCount and getItem always
	 * follow whichever list that field holds.
	 */
	private class MyAdapter extends PagingBaseAdapter<Map<String, String>>{
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		@Override
		public int getCount() {
			return ListUtils.getSize(listData);
		}
		@Override
		public Map<String, String> getItem(int position) {
			return  listData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Map<String, String> map = getItem(position);
			// New rows are inflated and have their text views bound by xUtils injection; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(VouchersAty.this).inflate(R.layout.listitem_vouchers, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// end_time is a timestamp turned into text by DateTool; value is shown as is, and
			// use_condition is wrapped in the condition template.
			viewHolder.tvTime.setText(DateTool.timestampToStrTime(map.get("end_time")));
			viewHolder.tvMoney.setText(map.get("value"));
			viewHolder.tvCondition.setText("购物满" + map.get("use_condition") + "元使用");
			return convertView;
		}
		
		private class ViewHolder{
			@ViewInject(R.id.vouchers_tv_time)private TextView tvTime;
			@ViewInject(R.id.vouchers_tv_money)private TextView tvMoney;
			@ViewInject(R.id.vouchers_tv_use_condition)private TextView tvCondition;
		}
	}
	
}
