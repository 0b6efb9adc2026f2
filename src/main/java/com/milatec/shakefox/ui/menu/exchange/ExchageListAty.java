/*
 * Shows a scrollable list of exchange goods requested with category argument "1", each row giving
 * a name, a j_dou cost and a picture, and opens ExchageDetailsAty with the tapped row's eg_id.
 * Data reaches the list by two routes. requestData sends the request with the activity itself as
 * listener, so the reply lands in onComplete. A pull-to-refresh waits 1500 ms, closes the header
 * and sends the same request through an inline listener. Both routes replace goodslist, which
 * MyAdapter reads directly, so the adapter must be attached or notified after each replacement.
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

public class ExchageListAty extends BaseAty implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.ptrFrameLayout)
	private PtrFrameLayout ptrFrameLayout;
	@ViewInject(android.R.id.list)
	private ListView listView;

	private MyAdapter adapter;
	/**
	 * Replaced wholesale by each successful reply; ListView row positions index straight into it.
	 */
	private List<Map<String, String>> goodslist;
	private ImageLoader imageLoader;
	private Exchange exchange;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("代金券");

		adapter = new MyAdapter();
		listView.setOnItemClickListener(this);

		// Registered below only as a UI handler for refresh events; the visible header view is the
		// inflated progress layout.
		final StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, ScreenUtils.dpToPxInt(20), 0, ScreenUtils.dpToPxInt(20));
		header.initWithString("Ultra PTR");

		// The header takes 1500 ms to close, the same figure as the refresh delay below.
		ptrFrameLayout.setDurationToCloseHeader(1500);
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The runnable waits 1500 ms, closes the header first and only then asks for the
				// list, so the header is already collapsing while the request is in flight.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						exchange.exchangeGoodsList("1", new ApiListener() {

							@Override
							public void onStarted() {
							}

							@Override
							public void onLoading(long count, long current, boolean isUploading) {
							}

							@Override
							public void onException(Exception exception) {
								// Failures go to the activity's inherited handlers, the same ones
								// requestData's listener reaches.
								ExchageListAty.this.onException(exception);
							}

							@Override
							public void onError(Map<String, String> errorMap) {
								ExchageListAty.this.onError(errorMap);
							}

							@Override
							public void onComplete(String requestUrl, String jsonStr) {
								// Unlike the activity's onComplete, this does not call
								// super.onComplete; it attaches the adapter only if no earlier
								// load did, and otherwise notifies it of the new data.
								goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
								if (listView.getAdapter() != null)
									adapter.notifyDataSetChanged();
								else
									listView.setAdapter(adapter);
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
				// Lets a pull start only when the content view is scrolled to its top, by the
				// pull-to-refresh library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

	}

	@Override
	protected void requestData() {
		// The activity is its own listener here, so the reply arrives in onComplete below.
		showProgressContent();
		exchange.exchangeGoodsList("1", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes goodslist directly because the adapter's rows are goodslist in order;
		// eg_id is the only extra the details screen gets.
		bundle.putString("eg_id", goodslist.get(position).get("eg_id"));

		startActivity(ExchageDetailsAty.class, bundle);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		// Sets the adapter again on every reply instead of notifying it, so the list rebuilds from
		// the new goodslist before the reply is handed on to BaseAty.onComplete.
		listView.setAdapter(adapter);
		super.onComplete(requestUrl, jsonStr);
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * One field shared by all getView calls; each call reassigns it before use, so it only
		 * points at the row being bound.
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
			// Every row reports id 0, so clicks rely on position, never on id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);

			// Recycled rows carry their holder in the view tag, so inflation and view lookup
			// happen only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExchageListAty.this).inflate(R.layout.listitem_posterdetails, parent,
						false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tvTitle.setText(map.get("eg_name"));
			// For need_j_dou "20" the label reads 金豆数:20个; a missing key puts the text null in its
			// place.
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
