/*
 * Lists exchangeable goods fetched with Exchange.exchangeGoodsList using the fixed argument "5",
 * and opens ChargeDetailsAty for a tapped item. The first load goes through requestData with this
 * activity as listener, while pull-to-refresh on the PtrFrameLayout reloads through its own
 * anonymous ApiListener. Both paths replace goodslist, which the adapter draws and onItemClick
 * reads to pass the chosen item's "eg_id".
 */
package com.milatec.shakefox.ui.menu.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.ScreenUtils;
import cn.zero.android.common.view.ptr.PtrDefaultHandler;
import cn.zero.android.common.view.ptr.PtrFrameLayout;
import cn.zero.android.common.view.ptr.PtrHandler;
import cn.zero.android.common.view.ptr.header.StoreHouseHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.web.ApiListener;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

public class ChargeListAty extends BaseAty implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.ptrFrameLayout)private PtrFrameLayout ptrFrameLayout;
	@ViewInject(android.R.id.list)private ListView listView;
	private Exchange exchange;
	private ImageLoader imageLoader;
	/**
	 * Shared by the adapter, the item click and both load paths; list positions index straight
	 * into it.
	 */
	private List<Map<String, String>> goodslist;
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("兑话费");
		adapter = new MyAdapter();
		listView.setOnItemClickListener(this);
		// This header only receives pull events as a UI handler; the view actually shown at the
		// top is the inflated dialog_progress layout.
		final StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, ScreenUtils.dpToPxInt(20), 0,
				ScreenUtils.dpToPxInt(20));
		header.initWithString("Ultra PTR");
		ptrFrameLayout.setDurationToCloseHeader(1500);
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The refresh waits 1500 ms, then closes the header before sending the request, so
				// the header never waits on the network.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						// Refresh replies go to this listener, not to the activity's onComplete;
						// exceptions and errors are handed on to the activity's own handlers.
						exchange.exchangeGoodsList("5", new ApiListener() {
							@Override
							public void onStarted() {
							}
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}
							@Override
							public void onException(Exception e) {
								ChargeListAty.this.onException(e);
							}
							// A failed refresh keeps the current list on screen and shows why.
							@Override
							public void onError(Map<String, String> error) {
								ChargeListAty.this.onError(error);
							}
							@Override
							public void onComplete(String requestUrl,
									String jsonStr) {
								goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
								// The list has its adapter once a load has succeeded, so this path
								// normally just notifies it.
								if (listView.getAdapter() != null) {
									adapter.notifyDataSetChanged();
								}else {
									listView.setAdapter(adapter);
								}
							}
							@Override
							public void onCancelled() {
							}
						});
					}
				}, 1500);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets a pull start a refresh only when the list content can be pulled down, that
				// is, when it is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchangelist;
	}
	@Override
	protected void initialized() {
		exchange = new Exchange();
		imageLoader = new ImageLoader(this);
	}
	@Override
	protected void requestData() {
		showProgressContent();
		exchange.exchangeGoodsList("5",this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Position indexes goodslist directly, which holds because the adapter's count is that
		// list's size.
		bundle.putString("eg_id", goodslist.get(position).get("eg_id"));
		startActivity(ChargeDetailsAty.class, bundle);
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		// Setting the adapter again rebuilds the list from the newly parsed goodslist.
		listView.setAdapter(adapter);
		super.onComplete(requestUrl, jsonStr);
	}
	class MyAdapter extends BaseAdapter{
		/**
		 * One holder field reused by every getView call; it is only valid within the call that set
		 * it.
		 */
		private ViewHolder holder;
		@Override
		public int getCount() {
			return ListUtils.getSize(goodslist);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return goodslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item clicks depend on the position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ChargeListAty.this).inflate(R.layout.listitem_posterdetails, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle.setText(map.get("eg_name"));
			holder.tvAward.setText("金豆数:"+map.get("need_j_dou")+"个");
			imageLoader.disPlay(holder.imageView, map.get("eg_picture"));
			return convertView;
		}
		class ViewHolder{
			@ViewInject(R.id.listitem_posterdetails_imageView)private ImageView imageView;
			@ViewInject(R.id.listitem_posterdetails_tvTitle)private TextView tvTitle;
			@ViewInject(R.id.listitem_posterdetails_tvAward)private TextView tvAward;
		}
	}
}
