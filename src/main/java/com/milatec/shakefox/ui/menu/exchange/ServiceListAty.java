/*
 * Lists exchangeable services in a pull-to-refresh ListView and opens ServiceDetailsAty with the
 * tapped row's eg_id. The first load comes from requestData, with this activity as listener.
 * onComplete replaces goodslist and sets the adapter again. A pull waits 1500 ms, closes the
 * header and requests the same list through an anonymous listener that acts only on completion.
 * goodslist is shared by both responses, the adapter and the click handler. Both requests pass the
 * argument "3".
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

public class ServiceListAty extends BaseAty implements AdapterView.OnItemClickListener {

	private Exchange exchange;
	/**
	 * Null until the first response arrives. getCount reads its size through ListUtils.getSize.
	 */
	private List<Map<String, String>> goodslist;
	private ImageLoader imageLoader;
	private MyAdapter adapter;

	@ViewInject(android.R.id.list)
	private ListView listView;
	@ViewInject(R.id.ptrFrameLayout)
	private PtrFrameLayout ptrFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("兑服务");
		// The adapter is attached before any data exists and reads goodslist on each layout.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		StoreHouseHeader header = new StoreHouseHeader(this);
		// Adds 20dp of padding above and below, converted to pixels.
		header.setPadding(0, ScreenUtils.dpToPxInt(20), 0, ScreenUtils.dpToPxInt(20));
		header.initWithString("Ultra PTR");
		ptrFrameLayout.setDurationToCloseHeader(1500);
		// The displayed header is the inflated dialog_progress layout. The StoreHouseHeader is
		// only registered as a UI handler.
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 1500 ms the header is closed first and the list request is sent
				// afterwards, so no header is shown while the request runs.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						// Only onComplete does anything here, so a failed refresh leaves the old
						// list on screen.
						exchange.exchangeGoodsList("3", new ApiListener() {
							@Override
							public void onStarted() {
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
							}

							@Override
							public void onException(Exception exception) {
							}

							@Override
							public void onError(Map<String, String> error) {
							}

							@Override
							public void onComplete(String requestUrl, String
									jsonStr) {
								// Replacing goodslist and then notifying makes the ListView rebind
								// every row from the new list.
								goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
								if ( adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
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
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Whether a pull may start is decided by PtrDefaultHandler's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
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
		// With this activity as listener, the first response arrives in onComplete below.
		exchange.exchangeGoodsList("3", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position indexes goodslist directly, so it relies on the list being the one the adapter
		// last showed.
		bundle.putString("eg_id", goodslist.get(position).get("eg_id"));
		startActivity(ServiceDetailsAty.class, bundle);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		// Setting the adapter again, instead of notifying it, rebuilds the rows from the new
		// goodslist.
		listView.setAdapter(adapter);
		super.onComplete(requestUrl, jsonStr);
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * Shared across getView calls and only valid within the call that set it.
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
			// Every id is 0, so onItemClick uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);

			// A row is inflated and injected only when no recycled view is given. Its ViewHolder
			// is stored in the tag, and recycled rows fetch it from there.
			if (convertView == null) {
				convertView = LayoutInflater.from(ServiceListAty.this).inflate(
						R.layout.listitem_posterdetails, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle.setText(map.get("eg_name"));
			// For example, need_j_dou "20" shows as "金豆数:20个".
			holder.tvAward.setText("金豆数:" + map.get("need_j_dou") + "个");
			imageLoader.disPlay(holder.imageView, map.get("eg_picture"));
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.listitem_posterdetails_imageView)
			private ImageView imageView;
			@ViewInject(R.id.listitem_posterdetails_tvTitle)
			private TextView tvTitle;
			@ViewInject(R.id.listitem_posterdetails_tvAward)
			private TextView tvAward;
		}
	}

}
