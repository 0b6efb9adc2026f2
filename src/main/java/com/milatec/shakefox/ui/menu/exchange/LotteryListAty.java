/*
 * Lists lottery prizes (exchange goods of type "4") with pull-to-refresh, and opens the prize
 * details for a tapped row. requestData and each refresh send the same exchangeGoodsList request.
 * onComplete replaces goodslist with the parsed array and sets the adapter again, so the list
 * redraws from the new data. The adapter reads goodslist directly and shows each prize's name,
 * needed bean count and picture.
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
import cn.zero.android.common.view.ptr.PtrDefaultHandler;
import cn.zero.android.common.view.ptr.PtrFrameLayout;
import cn.zero.android.common.view.ptr.PtrHandler;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.https.Exchange;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

/**
 * 抽奖奖品列表（eg_type 4），点击打开PrizeDetailsAty，award_id即该行的eg_id。
 */
public class LotteryListAty extends BaseAty implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.ptrFrameLayout)
	private PtrFrameLayout ptrFrameLayout;
	@ViewInject(android.R.id.list)
	private ListView listView;

	private MyAdapter adapter;
	/**
	 * Replaced as a whole on each reply. The adapter and onItemClick both index into it by row
	 * position.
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
		mActionBar.setTitle("抽奖");

		// The adapter is created here but is set on the list only when a reply arrives.
		adapter = new MyAdapter();
		listView.setOnItemClickListener(this);

		// The header's close duration and the refresh delay below are both 1500 ms.
		ptrFrameLayout.setDurationToCloseHeader(1500);
		// The progress dialog layout serves as the pull header. Inflating with a null parent drops
		// its root layout params.
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 1500 ms the header is closed first and only then is the request sent
				// again. Its reply goes to onComplete just like the first load.
				ptrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						exchange.exchangeGoodsList("4", LotteryListAty.this);
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh may start only when the library's default check says the content can
				// be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	protected void requestData() {
		showProgressContent();
		exchange.exchangeGoodsList("4", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The row's eg_id is passed on as award_id. Positions map straight to goodslist because no
		// header views are added to this list.
		bundle.putString("award_id", goodslist.get(position).get("eg_id"));
		startActivity(PrizeDetailsAty.class, bundle);
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		goodslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
		listView.setAdapter(adapter);
		super.onComplete(requestUrl, jsonStr);
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * One holder field shared across calls. Each getView call points it at the holder of the
		 * row being bound before using it.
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
			// Every row reports id 0, and click handling relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(LotteryListAty.this).inflate(R.layout.listitem_posterdetails, parent,
						false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tvTitle.setText(map.get("eg_name"));
			// For example, need_j_dou "200" is shown as 金豆数:200个.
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
