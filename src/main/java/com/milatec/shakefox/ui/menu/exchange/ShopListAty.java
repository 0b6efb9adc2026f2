/*
 * Shows a pull-to-refresh list of exchangeable goods fetched with exchangeGoodsList("2", ...),
 * each row showing a name, a bean cost and a picture. The first load goes through requestData with
 * the activity itself as listener, so the result lands in the onComplete override. A pull-down
 * refresh waits 1500 ms and requests again with an inline listener. Both paths replace goodslist,
 * which MyAdapter reads for the row count and contents and onItemClick reads to open
 * ShopDetailsAty with the tapped row's "eg_id".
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

public class ShopListAty extends BaseAty implements AdapterView.OnItemClickListener {

	@ViewInject(android.R.id.list)
	private ListView listView;

	@ViewInject(R.id.ptrFrameLayout)
	private PtrFrameLayout ptrFrameLayout;

	/**
	 * Created in initialized. requestData and the refresh runnable dereference it, so initialized
	 * must have run before either.
	 */
	private Exchange exchange;

	private MyAdapter adapter;

	/**
	 * Each map is one parsed JSON item read by the keys "eg_id", "eg_name", "need_j_dou" and
	 * "eg_picture". It stays null until the first response arrives.
	 */
	private List<Map<String, String>> goodslist;

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("兑商品");

		adapter = new MyAdapter();
		listView.setOnItemClickListener(this);

		// The header gets 20 dp of padding above and below and is registered only as a UI handler,
		// so it follows pull progress. The visible header view is the inflated dialog_progress
		// layout.
		final StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, ScreenUtils.dpToPxInt(20), 0, ScreenUtils.dpToPxInt(20));
		header.initWithString("Ultra PTR");

		// 1500 ms matches the refresh delay below, so the header takes as long to close as the
		// wait before refetching.
		ptrFrameLayout.setDurationToCloseHeader(1500);
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 1500 ms the header is closed first and the list is then refetched; the new
				// data arrives later in onComplete below.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						exchange.exchangeGoodsList("2", new ApiListener() {

							@Override
							public void onStarted() {
							}

							@Override
							public void onLoading(long count, long current, boolean isUploading) {
							}

							@Override
							public void onException(Exception e) {
								ShopListAty.this.onException(e);
							}

							@Override
							public void onError(Map<String, String> error) {
								ShopListAty.this.onError(error);
							}

							@Override
							public void onComplete(String requestUrl, String jsonStr) {
								goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
								// The adapter may not be attached yet, for example when the first
								// load never completed, so it is set here instead of notified.
								if (listView.getAdapter() != null) {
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
		exchange.exchangeGoodsList("2", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Position indexes goodslist directly, which lines up with adapter positions because this
		// code adds no header views to the list.
		bundle.putString("eg_id", goodslist.get(position).get("eg_id"));
		startActivity(ShopDetailsAty.class, bundle);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		// Setting the adapter again rebinds every row. super.onComplete runs only after the list
		// is bound.
		listView.setAdapter(adapter);
		super.onComplete(requestUrl, jsonStr);
	}

	class MyAdapter extends BaseAdapter {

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
			// Every row reports id 0, so onItemClick relies on position rather than the id
			// argument.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			// New rows are inflated and injected once, with the holder stored in the tag. Recycled
			// rows reuse that holder, and the holder field only refers to the current row during
			// this call.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopListAty.this).inflate(R.layout.listitem_posterdetails, parent,
						false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(map.get("eg_name"));
			// With need_j_dou "50", the award text shows 50 between the fixed prefix and suffix.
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
