/*
 * Lists game-currency exchange goods, requested with category argument "6", and opens
 * GameCurrencyDetailsAty with the tapped row's eg_id. requestData loads the list with the activity
 * as listener, so onComplete parses the reply into goodslist and attaches the adapter. A
 * pull-to-refresh waits 1500 ms, closes the header and repeats the request through an inline
 * listener that either notifies or attaches the adapter. MyAdapter reads goodslist directly, and
 * each row keeps a tagged ViewHolder for its image, title and j_dou cost.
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

public class GameCurrencyListAty extends BaseAty implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.ptrFrameLayout)
	private PtrFrameLayout ptrFrameLayout;
	@ViewInject(android.R.id.list)
	private ListView listView;

	private MyAdapter adapter;
	/**
	 * Swapped for a new list by every successful reply; MyAdapter and onItemClick both read it by
	 * row position.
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
		mActionBar.setTitle("兑游戏币");
		
		adapter = new MyAdapter();
		listView.setOnItemClickListener(this);

		// Receives refresh UI callbacks only; what the user sees as the header is the progress
		// layout set below.
		final StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, ScreenUtils.dpToPxInt(20), 0, ScreenUtils.dpToPxInt(20));
		header.initWithString("Ultra PTR");

		// 1500 ms to close the header, the same figure as the refresh delay.
		ptrFrameLayout.setDurationToCloseHeader(1500);
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 1500 ms the header is closed before the request goes out, so the list
				// updates only after the header has started closing.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						exchange.exchangeGoodsList("6", new ApiListener() {

							@Override
							public void onStarted() {
							}

							@Override
							public void onLoading(long count, long current, boolean isUploading) {
							}

							@Override
							public void onException(Exception exception) {
								// Errors are sent to the activity's inherited handlers, the same
								// place the requestData path reports them.
								GameCurrencyListAty.this.onException(exception);
							}

							@Override
							public void onError(Map<String, String> errorMap) {
								GameCurrencyListAty.this.onError(errorMap);
							}

							@Override
							public void onComplete(String requestUrl, String jsonStr) {
								// This listener skips super.onComplete; it notifies an already
								// attached adapter, or attaches it if the first load never did.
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
				// A pull may start only while the content is scrolled to its top, the
				// pull-to-refresh library's default rule.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// With the activity as listener, the reply is handled by the onComplete override at the
		// end of the class.
		exchange.exchangeGoodsList("6", this);
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Shared by every getView call and reassigned on each before use, so it only refers to the
		 * row being bound.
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
			// Every row reports id 0, so onItemClick works from position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);

			// A recycled row already carries its holder as its tag, so only new rows are inflated
			// and injected.
			if (convertView == null) {
				convertView = LayoutInflater.from(GameCurrencyListAty.this).inflate(R.layout.listitem_posterdetails,
						parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tvTitle.setText(map.get("eg_name"));
			// For need_j_dou "50" the label reads 金豆数:50个; if the key is missing it shows null.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle=new Bundle();
		// The row position maps straight onto goodslist, and eg_id is the one extra
		// GameCurrencyDetailsAty reads.
		bundle.putString("eg_id", goodslist.get(position).get("eg_id"));
		
		startActivity(GameCurrencyDetailsAty.class,bundle);
	}
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		// Reattaching the adapter on every reply makes the list redraw from the new goodslist
		// before BaseAty.onComplete gets the reply.
		listView.setAdapter(adapter);
		super.onComplete(requestUrl, jsonStr);
	}
}
