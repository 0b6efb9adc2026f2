/*
 * Product search screen. The search button sends the typed text with AppConfig.SCHOOL_ID through
 * Select, and the reply comes back to onComplete or onError. Results go into the list field, which
 * the inner adapter reads for its count and rows. Each row shows the goods name, sales, stock,
 * current price, struck-through original price and picture, and opens NormalDetailsAty with the
 * goods id. The linearlayout view is the list's empty view, so it shows whenever there are no
 * rows.
 */
package com.milatec.shakefox.ui.index;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Select;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.classification.NormalDetailsAty;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索页面
 * 
 */
public class SerachAty extends BaseAty {
	@ViewInject(R.id.textGoodName)
	private ClearEditText textGoodName;
	@ViewInject(android.R.id.list)
	private ListView listView;
	private ArrayList<Map<String, String>> list;
	private MyAdapter adapter;
	private Select select;
	@ViewInject(R.id.linearlayout)
	private LinearLayout linearlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		// The empty view is set on creation, so the placeholder shows before any search has run.
		listView.setEmptyView(linearlayout);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_serach;
	}

	@Override
	protected void initialized() {
		// One Select instance is created here and reused for every search.
		select = new Select();

	}

	@Override
	protected void requestData() {

	}

	@OnClick({ R.id.imgv_back, R.id.tvSerach })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.imgv_back:// 返回
			finish();
			break;
		case R.id.tvSerach:// 搜索
			// The typed text is sent as is, empty included. The activity is the callback for the
			// result.
			showProgressDialog();
			select.selectGood(textGoodName.getText().toString(),
					AppConfig.SCHOOL_ID, this);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Only the search response is handled. The adapter is created on the first non-empty
		// result and notified of every result after that, empty ones included. It reads the list
		// field directly, so reassigning the field is enough before notifying.
		if (requestUrl.contains("selectGood")) {
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			if (!ListUtils.isEmpty(list) || adapter != null) {
				if (adapter == null) {
					adapter = new MyAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onComplete(requestUrl, jsonStr);
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		showToast(error.get("message"));
		// The last search's rows are dropped and the empty view is reattached, so the placeholder
		// layout shows after a failed search.
		list = null;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.setEmptyView(linearlayout);
	}

	/**
	 * The adapter holds no data of its own. Count and items come straight from the activity's list
	 * field, so changing that field and notifying is enough to refresh.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The item is final so the click listener below opens the goods shown in this row.
			final Map<String, String> item = getItem(position);
			if (convertView == null) {
				// A new ImageLoader is made only when a fresh row view is inflated; recycled rows
				// reuse the last one stored in the adapter field.
				imageLoader = new ImageLoader(SerachAty.this);
				convertView = LayoutInflater.from(SerachAty.this).inflate(
						R.layout.listitem_fgt_classification_dishes, parent, false);
				viewHolder = new viewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (viewHolder) convertView.getTag();
			}
			// The shared row layout also carries quantity buttons and a sold-out mark. They are
			// hidden on every bind, recycled rows included, because search rows use none of them.
			viewHolder.tvNumber.setVisibility(View.GONE);
			viewHolder.imgbtnAddition.setVisibility(View.GONE);
			viewHolder.imgbtnReduction.setVisibility(View.GONE);
			viewHolder.imgv_soldout.setVisibility(View.GONE);

			viewHolder.tvName.setText(item.get("g_name"));
			viewHolder.tvSales.setText(item.get("sale"));
			viewHolder.tvStock.setText(item.get("g_stock"));
			// Prices are prefixed with the yuan sign; for example, present_price "12.5" shows as
			// "￥12.5".
			viewHolder.tvPrice.setText("￥" + item.get("present_price"));
			viewHolder.tvOldPrice.setText("￥" + item.get("original_price"));
			viewHolder.tvName.setText(item.get("g_name"));
			// setFlags replaces the paint's flags with the strike-through flag alone, which marks
			// the original price as superseded.
			viewHolder.tvOldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			imageLoader.disPlay(viewHolder.imageView, item.get("g_pic"));
			// The listener is replaced on each bind, so a recycled view opens the goods it shows
			// now.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("g_id", item.get("g_id"));
					startActivity(NormalDetailsAty.class, bundle);
				}
			});
			return convertView;
		}

		/**
		 * Row view holder. ViewUtils.inject fills its fields from the inflated row, and it rides
		 * on the row view as its tag.
		 */
		class viewHolder {
			/** 商品图片 */
			@ViewInject(R.id.listitem_classification_imageView)
			public ImageView imageView;
			/** 商品名称 */
			@ViewInject(R.id.listitem_classification_tvName)
			public TextView tvName;
			/** 商品现价 */
			@ViewInject(R.id.listitem_classification_tvPrice)
			public TextView tvPrice;
			/** 商品原价 */
			@ViewInject(R.id.listitem_classification_tvOldPrice)
			public TextView tvOldPrice;
			/** 商品的库存量 */
			@ViewInject(R.id.listitem_classification_tvStock)
			public TextView tvStock;
			/** 商品销量 */
			@ViewInject(R.id.listitem_classification_tvSales)
			public TextView tvSales;

			/** 减少的按钮 */
			@ViewInject(R.id.listitem_classification_imgbtn_reduction)
			public ImageButton imgbtnReduction;
			/** 增加的按钮 */
			@ViewInject(R.id.listitem_classification_imgbtn_addition)
			public ImageButton imgbtnAddition;
			@ViewInject(R.id.listitem_classification_tv_num)
			public TextView tvNumber;
			/** 售完标志 */
			@ViewInject(R.id.listitem_classification_imgv_soldout)
			public ImageView imgv_soldout;
		}

		/**
		 * The holder field is overwritten on each getView call. It is only meaningful within the
		 * call that set it.
		 */
		private viewHolder viewHolder;
		private ImageLoader imageLoader;
	}
}
