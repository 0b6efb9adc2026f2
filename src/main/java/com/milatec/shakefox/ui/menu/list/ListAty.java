/*
 * Shows a leaderboard screen with an advert banner above a ranked member list that switches
 * between three boards through a radio group. requestData sends the bandList request with this
 * activity as listener, and onComplete parses the JSON into three row lists, three per-board
 * summary maps and an advert list, then attaches the adapters and checks the first board.
 * onCheckedChanged sets band_mode and the summary texts, then notifies ListAdapter, which reads
 * band_mode to pick its rows and number field. Pull-to-refresh repeats the request with an inline
 * listener. onCheckedChanged reads the summary maps, so it relies on a response having been parsed
 * first.
 */
package com.milatec.shakefox.ui.menu.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.ScreenUtils;
import cn.zero.android.common.view.banner.BannerAdapter;
import cn.zero.android.common.view.banner.SliderBanner;
import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.ptr.PtrDefaultHandler;
import cn.zero.android.common.view.ptr.PtrFrameLayout;
import cn.zero.android.common.view.ptr.PtrHandler;
import cn.zero.android.common.view.ptr.header.StoreHouseHeader;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.web.ApiListener;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.index.AdvertAty;

import java.util.List;
import java.util.Map;

/**
 * 排行榜
 */
public class ListAty extends BaseAty implements RadioGroup.OnCheckedChangeListener {
	/** 排行榜 */
	@ViewInject(R.id.aty_list_radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.aty_list_radbtnSoilfox)
	private RadioButton radbtnSoilfox;
	@ViewInject(R.id.aty_list_radbtnGoldenfox)
	private RadioButton radbtnGoldenfox;
	@ViewInject(R.id.aty_list_radbtnSmallfox)
	private RadioButton radbtnSmallfox;
	@ViewInject(R.id.aty_list_tvRank)
	private TextView tvRank;
	@ViewInject(R.id.aty_list_tvJindou)
	private TextView tvJindou;
	/**
	 * Built in initialized(); both the first load and the refresh call its bandList with the
	 * user's m_id and the page as a string.
	 */
	private com.milatec.shakefox.https.List bandList;
	/**
	 * Advert entries; MyAdapter reads advert_pic for the image and advert_url for the click.
	 */
	private List<Map<String, String>> adv_list;
	/**
	 * Row lists per board: tu_list for band_mode 1, jin_list for 2, fri_list for 3; each response
	 * replaces all three.
	 */
	private List<Map<String, String>> tu_list;
	private List<Map<String, String>> fri_list;
	private List<Map<String, String>> jin_list;
	@ViewInject(R.id.banner)
	private SliderBanner banner;
	/**
	 * Whole parsed response; its tu_order, jin_order and fri_order values become the three maps
	 * holding the user's own order and totals.
	 */
	private Map<String, String> bandMap;
	private Map<String, String> tuMap;
	private Map<String, String> friMap;
	private Map<String, String> jinMap;
	@ViewInject(R.id.fgt_fox_list)
	private LinearListView list;
	@ViewInject(R.id.fgt_fox_tvJindou)
	private TextView tvtype;
	private ImageLoader imageLoader;
	private MyAdapter adapter;
	private ListAdapter listadapter;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollView;

	/** 1：土狐榜，2：金狐榜，3：好友榜(默认为土狐榜) */
	private int band_mode =1;
	/**
	 * Set only to 1 in this class; the refresh resets it before requesting.
	 */
	private int page=1;
	@ViewInject(R.id.ptrFrameLayout)
	private PtrFrameLayout ptrFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("榜单");
		/** 宽和高比例为2:1 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Settings.displayWidth, Settings.displayWidth / 2);
		banner.setLayoutParams(params);
		// Both adapters are made once and read the fields when drawing, so later responses only
		// need a notify.
		adapter = new MyAdapter();
		listadapter = new ListAdapter();
		radioGroup.setOnCheckedChangeListener(this);
		// The StoreHouseHeader only receives pull events as a UI handler; the visible header is
		// the inflated dialog_progress layout.
		StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, ScreenUtils.dpToPxInt(20), 0, ScreenUtils.dpToPxInt(20));
		header.initWithString("Ultra PTR");
		ptrFrameLayout.setDurationToCloseHeader(1500);
		ptrFrameLayout.setHeaderView(LayoutInflater.from(this).inflate(R.layout.dialog_progress, null));
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Waits 1500 ms, then ends the refresh before sending the request, so the header
				// closes without waiting for the network.
				ptrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptrFrameLayout.refreshComplete();
						page=1;
						// An inline listener is used here, so a refresh neither shows the progress
						// content nor reaches this activity's onComplete or BaseAty's handling.
						bandList.bandList(application.getUserInfo().get("m_id"), page + "", new ApiListener() {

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
							public void onComplete(String requestUrl, String jsonStr) {
								// Same parsing as the activity's onComplete, so both paths leave
								// the fields in the same shape.
								bandMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
								tu_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("tu_list"));
								tuMap = JSONUtils.parseKeyAndValueToMap(bandMap.get("tu_order"));
								jin_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("jin_list"));
								jinMap = JSONUtils.parseKeyAndValueToMap(bandMap.get("jin_order"));
								fri_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("fri_list"));
								friMap = JSONUtils.parseKeyAndValueToMap(bandMap.get("fri_order"));
								adv_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("adv_list"));
								if (banner != null) {
									banner.setAdapter(adapter);
								} else {
									banner.setAdapter(adapter);
								}
								banner.setDotNum(ListUtils.getSize(adv_list));
								// Notifies the list once it has its adapter; after a failed first load
								// the refresh attaches it.
								if (list.getAdapter() != null) {
									listadapter.notifyDataSetChanged();
								} else {
									list.setAdapter(listadapter);
								}
								/** 排行榜 */
								radioGroup.clearCheck();
								radioGroup.check(R.id.aty_list_radbtnSoilfox);
							}

							@Override
							public void onCancelled() {
							}

							@Override
							public void onStarted() {
							}
						});
					}

				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull start only when the content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_list;
	}

	@Override
	protected void initialized() {
		bandList = new com.milatec.shakefox.https.List();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {
		// onError removes this progress content again.
		showProgressContent();
		// Passes the activity itself, so the response arrives in onComplete or onError below.
		bandList.bandList(application.getUserInfo().get("m_id"), page + "", this);
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.envelope_content;
	}

	private class MyAdapter extends BannerAdapter {

		@Override
		public View getView(LayoutInflater layoutInflater, final int position) {
			// A new ImageView is built for each position; the click listener captures that
			// position to look up its advert.
			ImageView imageView = new ImageView(ListAty.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.disPlay(imageView, adv_list.get(position).get("advert_pic"));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The advert's URL is the only value handed to AdvertAty.
					bundle.putString("advert_url", adv_list.get(position).get("advert_url"));
					startActivity(AdvertAty.class, bundle);
				}
			});
			return imageView;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(adv_list);
		}

	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows band_mode; any value outside 1 to 3 yields 0 rows.
			if (band_mode == 1) {
				Log.i("result", "大小是1" + ListUtils.getSize(tu_list));
				return ListUtils.getSize(tu_list);
			} else if (band_mode == 2) {
				Log.i("result", "大小是2" + ListUtils.getSize(tu_list));
				return ListUtils.getSize(jin_list);
			} else if (band_mode == 3) {
				Log.i("result", "大小是3" + ListUtils.getSize(tu_list));
				return ListUtils.getSize(fri_list);
			}
			return 0;
		}

		@Override
		public Map<String, String> getItem(int position) {
			if (band_mode == 1) {
				return tu_list.get(position);
			} else if (band_mode == 2) {
				return jin_list.get(position);
			} else if (band_mode == 3) {
				return fri_list.get(position);
			}

			// Reached only for an unknown band_mode, which getCount already turns into an empty
			// list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("result", "adapter位子" + position);
			Map<String, String> map = getItem(position);
			ViewHolder holder = null;
			// Inflates and injects a holder only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ListAty.this).inflate(R.layout.listitem_list_bang, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Picks the number field per board: j_dou1 for board 1, j_dou for board 3, number for
			// board 2; these match the keys onCheckedChanged shows for the user's totals.
			if (band_mode == 1) {
				holder.tvNumber.setText(map.get("j_dou1"));
			} else if (band_mode == 3) {
				holder.tvNumber.setText(map.get("j_dou"));
			} else {
				holder.tvNumber.setText(map.get("number"));
			}
			holder.tvNickname.setText(map.get("m_nickname"));
			imageLoader.disPlay(holder.imgvHead, map.get("m_head"));
			// The rank comes from the row position, so the response's list order is the ranking,
			// e.g. position 0 shows "1".
			holder.tvRanking.setText((position + 1) + "");
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_fox_user_name)
			public TextView tvNickname;
			@ViewInject(R.id.listitem_fox_user_number)
			public TextView tvNumber;
			@ViewInject(R.id.listitem_fox_user_ranking)
			public TextView tvRanking;
			@ViewInject(R.id.listitem_fox_user_head)
			public ImageView imgvHead;
		}
	}

	/**
	 * ListView添加底部加载更多 暂时无用
	 */
	private class PaginlistAdapter extends PagingBaseAdapter<Map<String, String>> {

		@Override
		public int getCount() {
			// Same board selection as ListAdapter.getCount.
			if (band_mode == 1) {
				Log.i("result", "大小是1" + ListUtils.getSize(tu_list));
				return ListUtils.getSize(tu_list);
			} else if (band_mode == 2) {
				Log.i("result", "大小是2" + ListUtils.getSize(tu_list));
				return ListUtils.getSize(jin_list);
			} else if (band_mode == 3) {
				Log.i("result", "大小是3" + ListUtils.getSize(tu_list));
				return ListUtils.getSize(fri_list);
			}
			return 0;
		}

		@Override
		public Map<String, String> getItem(int position) {
			if (band_mode == 1) {
				return tu_list.get(position);
			} else if (band_mode == 2) {
				return jin_list.get(position);
			} else if (band_mode == 3) {
				return fri_list.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("result", "adapter位子" + position);
			Map<String, String> map = getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ListAty.this).inflate(R.layout.listitem_list_bang, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same field choice per board as ListAdapter.getView.
			if (band_mode == 1) {
				holder.tvNumber.setText(map.get("j_dou1"));
			} else if (band_mode == 3) {
				holder.tvNumber.setText(map.get("j_dou"));
			} else {
				holder.tvNumber.setText(map.get("number"));
			}
			holder.tvNickname.setText(map.get("m_nickname"));
			imageLoader.disPlay(holder.imgvHead, map.get("m_head"));
			// Rank is again position plus one.
			holder.tvRanking.setText((position + 1) + "");
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_fox_user_name)
			public TextView tvNickname;
			@ViewInject(R.id.listitem_fox_user_number)
			public TextView tvNumber;
			@ViewInject(R.id.listitem_fox_user_ranking)
			public TextView tvRanking;
			@ViewInject(R.id.listitem_fox_user_head)
			public ImageView imgvHead;
		}
	}

	/** 排行榜切换:1:土狐，2:金狐,3:好友 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The -1 sent by clearCheck lands in default and changes nothing.
		switch (checkedId) {
		case R.id.aty_list_radbtnSoilfox:
			tvRank.setText("当前排名:" + tuMap.get("order"));
			tvJindou.setText("总金豆数：" + tuMap.get("j_dou1"));
			tvtype.setText("金豆");
			// band_mode is set before the notify so getCount and getView read the newly chosen
			// board.
			band_mode = 1;
			listadapter.notifyDataSetChanged();
			break;
		case R.id.aty_list_radbtnGoldenfox:
			tvRank.setText("当前排名:" + jinMap.get("order"));
			tvJindou.setText("总兑换奖品：" + jinMap.get("number"));
			tvtype.setText("兑换个数");
			band_mode = 2;
			listadapter.notifyDataSetChanged();
			break;
		case R.id.aty_list_radbtnSmallfox:
			tvRank.setText("当前排名:" + friMap.get("order"));
			tvJindou.setText("总金豆数：" + friMap.get("j_dou"));
			tvtype.setText("金豆");
			band_mode = 3;
			listadapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// Only hides the progress indicators; the fields keep whatever an earlier response filled
		// in.
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		bandMap = JSONUtils.parseKeyAndValueToMap(jsonStr);
		Log.i("result", "土狐榜" + bandMap.get("tu_list"));
		tu_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("tu_list"));
		tuMap = JSONUtils.parseKeyAndValueToMap(bandMap.get("tu_order"));
		jin_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("jin_list"));
		jinMap = JSONUtils.parseKeyAndValueToMap(bandMap.get("jin_order"));
		fri_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("fri_list"));
		friMap = JSONUtils.parseKeyAndValueToMap(bandMap.get("fri_order"));
		adv_list = JSONUtils.parseKeyAndValueToMapList(bandMap.get("adv_list"));
		// Unlike the refresh, this path attaches the banner and list adapters unconditionally.
		banner.setAdapter(adapter);
		banner.setDotNum(ListUtils.getSize(adv_list));
		/** 排行榜 */
		radioGroup.check(R.id.aty_list_radbtnSoilfox);
		list.setAdapter(listadapter);
		// Returns the scroll view to the top so the banner is visible after the load.
		scrollView.smoothScrollTo(0, 0);
		// BaseAty's handling runs last, after every view has been filled.
		super.onComplete(requestUrl, jsonStr);
	}

}
