/*
 * Runs the shopping-cart screen. On each resume it loads the user's cart rows from the server into
 * a shared list of string maps, where isSelect "2" means selected and "1" means not, and shows
 * them through an adapter. That adapter shows every row either in a checkbox layout or, while
 * cbEdit is checked, in an edit layout with quantity buttons and delete. The selection, quantity,
 * delete, reload and broadcast-merge handlers each recompute countNum and allPrice over the
 * selected rows and refresh the total views. Server replies reach onComplete or onError, which
 * branch on the request URL. Checkout sends the selected rows as JSON, with allPrice, to the order
 * screen.
 */
package com.milatec.shakefox.ui.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Toolkit;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.MainAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.order.NormalOrederAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class CartFgt extends BaseFragment implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Sends the cartList, editCart and deleteCart requests, each with this fragment as the
	 * callback that receives the reply.
	 */
	private Cart cart;
	private Order order;
	private ImageLoader imageLoader;
	@ViewInject(R.id.aty_crat_tvTitle) public TextView tvTitle;
	@ViewInject(R.id.aty_crat_cbSelect) public CheckBox cbSelect;
	@ViewInject(R.id.aty_crat_cbEdit) public CheckBox cbEdit;
	@ViewInject(R.id.cart_list) public ListView listView;
	@ViewInject(R.id.aty_crat_tvTotal) public TextView tvTotal;//总价
	@ViewInject(R.id.aty_crat_fbtnNum) public FButton fbtnNum;//数量
	@ViewInject(R.id.aty_crat_fbtnOk) public FButton fbtnOk;
	/** 空白层 */
	@ViewInject(R.id.ly_cart_null) private LinearLayout lyNullcart;
	private MyAdapter adapter;
	/**
	 * Mirrors cbEdit's checked state. getItemViewType reads it for every position, so the whole
	 * list switches layout at once.
	 */
	private boolean TYPE = false;
	/**
	 * The view-type values must stay 0 and 1 because getViewTypeCount returns 2, and ListView
	 * needs types in the range 0 to count minus 1.
	 */
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;
	/**
	 * Stays null until the first cartList reply or onError. Each row map is read for g_id, g_name,
	 * g_pic, g_price, number, g_stock, cart_id and isSelect.
	 */
	private ArrayList<Map<String, String>> list; 
	/**
	 * Sum of g_price times number over rows with isSelect "2", accumulated from doubles and
	 * narrowed to float by +=. For example, rows 2.50 x2 and 3.00 x1 give 8.0.
	 */
	private float allPrice = 0f;
	/**
	 * Total quantity over selected rows; for the example above it is 3.
	 */
	private int countNum = 0;
	private DecimalFormat df;
	/**
	 * Position of the row whose deleteCart request is pending. onComplete removes that index once
	 * the server confirms.
	 */
	private int deleteNum;
	private MyReceiver myReceiver;
	/**
	 * Set to true just before a row click unchecks cbSelect in code, so the resulting
	 * onCheckedChanged(false) leaves the rows alone instead of deselecting them all.
	 */
	private boolean filtrate = false;//设置半选状态是dataChange 因为下面有充值click 和checked 导致不按正常逻辑渲染
	/**
	 * Set in initialized. A refresh broadcast reloads the cart only while this is true.
	 */
	private boolean isshow = false;//初始化 是否onpause
	private boolean isResum = false;
	/**
	 * fl_1 and ly_2 are hidden whenever the list is empty and shown otherwise.
	 */
	@ViewInject(R.id.fl_1) private FrameLayout fl_1;
	@ViewInject(R.id.ly_2) private LinearLayout ly_2;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tvTitle.setVisibility(View.VISIBLE);
		cbSelect.setOnCheckedChangeListener(this);
		cbEdit.setOnCheckedChangeListener(this);
		// ListView shows lyNullcart in place of rows whenever the adapter count is 0, including
		// while list is still null.
		listView.setEmptyView(lyNullcart);
		// Both bars stay hidden until a reply shows whether there are rows.
		fl_1.setVisibility(View.GONE);
		ly_2.setVisibility(View.GONE);
		// Other screens ask for goods to be merged in or for a reload by broadcast.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_ADD_CART);
		filter.addAction(AppConfig.ACTION_REFRESH_CART);
		// Registered on the host activity, so onDestroy must unregister it on the same activity.
		getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_crat;
	}

	@Override
	protected void initialized() {
		// Formats with two decimals, so 8 becomes "8.00".
		df = new DecimalFormat("####0.00");
		isshow = true;
		order = new Order();
		cart = new Cart();
		imageLoader = new ImageLoader(getActivity());
	}
	
   @Override
   public void onResume() {
	   super.onResume();
	   isResum = true; //初始化调用一次
	   // Reloads on every resume, but only when logged in. The reply resets selection to all rows
	   // through the cartList branch of onComplete.
	   if(Config.isLogin()){
			showProgressContent();
			cart.cartList(application.getUserInfo().get("m_id"), AppConfig.getSchool_id(getActivity()), CartFgt.this);
		}
   	}

	@Override
	protected void requestData() {
		
	}

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick({R.id.aty_crat_null_goto,R.id.aty_crat_fbtnOk})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_crat_null_goto:
			// Assumes the host activity is MainAty; any other host would throw ClassCastException
			// here.
			MainAty mainAty = (MainAty)getActivity();
			mainAty.chooseClass();
			break;
		case R.id.aty_crat_fbtnOk:
			// Quantities changed in edit mode reach the server only through editCart, which is
			// sent when edit mode is left, so checkout is blocked until then.
			if(cbEdit.isChecked()){
				showDialog("提示", "编辑状态无法下单哟");
				return;
			}
			String goods = getGoodsJson();
			if(StringUtils.isEmpty(goods)){
				showToast("请先选择商品");
				return;
			}
			// allPrice only covers selected rows, so a total below 5 stops checkout even when
			// unselected rows would make it larger.
			if(allPrice<5){
				showDialog("提示", "下单金额不能小于5元");
				return;
			}
			Bundle bundle=new Bundle();
			bundle.putFloat("allPrice", allPrice);
			// Builds the JSON a second time. The list is unchanged since the check above, so it
			// matches the non-empty string already checked.
			bundle.putString("goods", getGoodsJson());
			Intent intent=new Intent(getActivity(), NormalOrederAty.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1000);
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggles are ignored while list is null or empty, so flipping either checkbox before data
		// loads changes nothing.
		if(!ListUtils.isEmpty(list)){
		switch (buttonView.getId()) {
		case R.id.aty_crat_cbSelect://全选 完成防bug
			if(isChecked){
				Log.i("result", "我进来没有");
				filtrate=false;//完成
				// Checking select-all marks every row "2" and rebuilds the totals from scratch.
				for(int i=0;i<list.size();i++){
					list.get(i).put("isSelect", "2");
				}
				adapter.notifyDataSetChanged();
				countNum = 0;
				allPrice = 0;
				for(int i=0;i<ListUtils.getSize(list);i++){
					if(list.get(i).get("isSelect").equals("2")){
						countNum += Integer.parseInt(list.get(i).get("number"));
						allPrice += Double.parseDouble(list.get(i).get("g_price"))* Integer.parseInt(list.get(i).get("number"));
					}
				}
				fbtnNum.setText("x" + countNum);
				tvTotal.setText("￥"+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else{
				// The bulk deselect only runs when the user unchecked select-all directly. A row
				// click sets filtrate first, so unchecking there keeps the other rows' selection.
				if(filtrate==false){
				for(int i=0;i<list.size();i++){
					list.get(i).put("isSelect", "1");
				}
				adapter.notifyDataSetChanged();
				countNum = 0;
				allPrice = 0;
				fbtnNum.setText("x" + countNum);
				tvTotal.setText("￥"+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
				}
			}					
			break;
		case R.id.aty_crat_cbEdit:
			// Changing TYPE and then calling notifyDataSetChanged re-inflates rows in the other
			// layout.
			TYPE = isChecked;
			if(isChecked ){
				cbSelect.setVisibility(View.GONE);
				cbEdit.setText("完成");				
				adapter.notifyDataSetChanged();
			}else{
				// Leaving edit mode sends every row's quantity. The UI is restored in
				// onComplete once editCart returns.
				showProgressDialog();
				Log.i("result", String.valueOf(getEditJson()));
				cart.editCart(application.getUserInfo().get("m_id"), getEditJson(), AppConfig.getSchool_id(getActivity()), CartFgt.this);
			}
			break;
		}
		}
	}
	
	
	class MyAdapter extends BaseAdapter{
		private ViewHolder0 viewHolder0;
		private ViewHolder1 viewHolder1;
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
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The view type depends on edit mode only, not on position.
			if(TYPE==false)
				return TYPE_0;
			else
				return TYPE_1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, String> item = getItem(position);
			int type = getItemViewType(position);
			// ListView recycles views per view type, so a reused convertView carries the holder of
			// the matching layout.
			if (convertView == null) {
				switch (type) {
				case TYPE_0:
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_cart_normal, parent, false);
					viewHolder0 = new ViewHolder0();
					ViewUtils.inject(viewHolder0, convertView);
					convertView.setTag(viewHolder0);
					break;
				case TYPE_1:
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_cart_edit, parent, false);
					viewHolder1 = new ViewHolder1();
					ViewUtils.inject(viewHolder1, convertView);
					convertView.setTag(viewHolder1);
					break;
				}
			}else{
				switch (type) {
				case TYPE_0:viewHolder0 = (ViewHolder0) convertView.getTag(); break;
				case TYPE_1:viewHolder1 = (ViewHolder1) convertView.getTag(); break;
				}				
			}
			switch (type) {
			case TYPE_0:
				imageLoader.disPlay(viewHolder0.imageView, item.get("g_pic"));
				viewHolder0.tvName.setText(item.get("g_name"));
				viewHolder0.tvNum.setText("x"+item.get("number"));
				viewHolder0.tvPrice.setText(item.get("g_price"));
				if (TextUtils.equals(item.get("isSelect"), "1")) {
					viewHolder0.cbSelect.setChecked(false);
				} else {
					viewHolder0.cbSelect.setChecked(true);
				}
				// A new listener is bound on every bind, capturing this call's position, so it
				// always acts on the row currently shown.
				viewHolder0.cbSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: with three rows selected, a click marks this row "1", unchecks
						// select-all without a bulk clear, and totals only the other two.
						filtrate = true;
						cbSelect.setChecked(false);
						if (list.get(position).get("isSelect").equals("1")) {
							list.get(position).put("isSelect", "2");
						} else {
							list.get(position).put("isSelect", "1");
						}
						countNum = 0;
						allPrice = 0;
						for (int i = 0; i < ListUtils.getSize(list); i++) {
							if (list.get(i).get("isSelect").equals("2")) {
								countNum += Integer.parseInt(list.get(i).get("number"));
								allPrice += Double.parseDouble(list.get(i).get("g_price"))
										* Integer.parseInt(list.get(i).get("number"));
							}
						}
						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
						adapter.notifyDataSetChanged();// 同步
					}
				});
				break;
			case TYPE_1:
				viewHolder1.btnNum.setText(item.get("number"));
				imageLoader.disPlay(viewHolder1.imageView, item.get("g_pic"));
				viewHolder1.tvName.setText(item.get("g_name"));
				viewHolder1.tvPrice.setText(item.get("g_price"));
				viewHolder1.btnAddition.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Increment is capped by g_stock. At number 3 with stock 3, the dialog
						// shows and nothing changes.
						int num = Integer.parseInt(list.get(position).get("number"));
						int g_stock = Integer.parseInt(list.get(position).get("g_stock"));
						if (num < g_stock) {
						num++;
						list.get(position).put("number", num + "");
						adapter.notifyDataSetChanged();
						countNum = 0;
						allPrice = 0;
						for (int i = 0; i < ListUtils.getSize(list); i++) {
							if (list.get(i).get("isSelect").equals("2")) {
								countNum += Integer.parseInt(list.get(i).get("number"));
								allPrice += Double.parseDouble(list.get(i).get("g_price"))
										* Integer.parseInt(list.get(i).get("number"));
							}
						}
						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));}
						else{
							showDialog("提示", "库存不足，无法继续增加");
						}
					}
				});
				viewHolder1.btnReduction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt(list.get(position).get("number"));
						// Decrement stops at 1 with no message; removing a row needs the delete
						// icon.
						if (num > 1) {
						num--;
						list.get(position).put("number", num + "");
						adapter.notifyDataSetChanged();
						countNum = 0;
						allPrice = 0;
						for (int i = 0; i < ListUtils.getSize(list); i++) {
							if (list.get(i).get("isSelect").equals("2")) {
								countNum += Integer.parseInt(list.get(i).get("number"));
								allPrice += Double.parseDouble(list.get(i).get("g_price"))
										* Integer.parseInt(list.get(i).get("number"));
							}
						}
						fbtnNum.setText("x" + countNum);
						tvTotal.setText("￥"
								+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));}
					}
				});
				viewHolder1.imgvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row stays in the list until the deleteCart reply arrives; onComplete
						// then removes it at this stored position.
						deleteNum = position;
						showProgressDialog();
						cart.deleteCart(item.get("cart_id"), CartFgt.this);
					}
				});
				break;
			}
			return convertView;
		}
		
		class ViewHolder0{
			@ViewInject(R.id.listitem_crat_cbSelect) public CheckBox cbSelect;
			@ViewInject(R.id.listitem_crat_imageView) public ImageView imageView;
			@ViewInject(R.id.listitem_crat_tvName) public TextView tvName;
			@ViewInject(R.id.listitem_crat_tvNum) public TextView tvNum;
			@ViewInject(R.id.listitem_crat_tvPrice) public TextView tvPrice;
		}
		
		class ViewHolder1{
			@ViewInject(R.id.listitem_crat_imageView) public ImageView imageView;
			@ViewInject(R.id.listitem_crat_tvName) public TextView tvName;
			@ViewInject(R.id.listitem_crat_tvPrice) public TextView tvPrice;
			@ViewInject(R.id.listitem_crat_btnNum) public Button btnNum;
			@ViewInject(R.id.listitem_crat_btnReduction) public Button btnReduction;
			@ViewInject(R.id.listitem_crat_btnAddition) public Button btnAddition;
			@ViewInject(R.id.listitem_crat_imgvDelete) public ImageView imgvDelete;
		}
		
	}

	@Override
	public void onError(Map<String, String> error) {
		// Any failed request empties the list. The size check below therefore always takes the
		// hide branch when is_null is "0".
		list = new ArrayList<Map<String, String>>();
		if(error.get("is_null").equals("0")){
		if(ListUtils.getSize(list)==0)
			{fl_1.setVisibility(View.GONE);
			  ly_2.setVisibility(View.GONE);}
		else{fl_1.setVisibility(View.VISIBLE);
		ly_2.setVisibility(View.VISIBLE);}
		}
		// Attaching an adapter even for an empty list lets the empty view appear.
		if(adapter==null){
			adapter=new MyAdapter();
		}
		listView.setAdapter(adapter);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// Replies are told apart by a substring of the request URL.
		if(requestUrl.contains("deleteCart")){
			// Relies on the list being unchanged since the delete was requested, or a different
			// row would be removed.
			list.remove(deleteNum);
			adapter.notifyDataSetChanged();
			countNum = 0;
			allPrice = 0;
			for(int i=0;i<ListUtils.getSize(list);i++){
				if(list.get(i).get("isSelect").equals("2")){
					countNum += Integer.parseInt(list.get(i).get("number"));
					allPrice += Double.parseDouble(list.get(i).get("g_price"))* Integer.parseInt(list.get(i).get("number"));
				}
			}
			fbtnNum.setText("x" + countNum);
			tvTotal.setText("￥"+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}
		else if(requestUrl.contains("cartList")){
			list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			// A fresh load starts with every row selected.
			for(int i=list.size();i>0;i--){
				list.get(i-1).put("isSelect", "2");//全选
			}
			// On first load the adapter is only created and attached; it reads list directly, so
			// later loads only need a notify.
			if(adapter==null){
				adapter=new MyAdapter();
				listView.setAdapter(adapter);
				}
			else{
				// A reload while the adapter exists leaves edit mode. If cbEdit was checked,
				// unchecking it here fires onCheckedChanged, which sends editCart with the fresh
				// rows.
				cbSelect.setVisibility(View.VISIBLE);
				TYPE = false;//和下面不同
				cbEdit.setText("编辑");
				cbEdit.setChecked(false);
				adapter.notifyDataSetChanged();
				}
			countNum = 0;
			allPrice = 0;
			for(int i=0;i<ListUtils.getSize(list);i++){
				if(list.get(i).get("isSelect").equals("2")){
					countNum += Integer.parseInt(list.get(i).get("number"));
					allPrice += Double.parseDouble(list.get(i).get("g_price"))* Integer.parseInt(list.get(i).get("number"));
				}
			}
			fbtnNum.setText("x" + countNum);
			tvTotal.setText("￥"+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			// If select-all was unchecked, this fires onCheckedChanged, which marks all rows "2"
			// again and recomputes the same totals. If it is already checked, no callback fires.
			cbSelect.setChecked(true);		
		}
		else if(requestUrl.contains("addOrgOrder")){
		}
		else if(requestUrl.contains("editCart")){
			cbSelect.setVisibility(View.VISIBLE);
			cbEdit.setText("编辑");
			adapter.notifyDataSetChanged();
		}
		
		// Runs after every branch, so the bars follow the list size after deletes and reloads
		// alike.
		if(ListUtils.getSize(list)==0)
		{fl_1.setVisibility(View.GONE);
		  ly_2.setVisibility(View.GONE);}
	else{fl_1.setVisibility(View.VISIBLE);
	ly_2.setVisibility(View.VISIBLE);}
		// The base class then also receives the reply.
		super.onComplete(requestUrl, jsonStr);
	}
	
	 
	/**
	 * 获取到选中young数据Json号
	 * @return
	 */
	public String getGoodsJson(){
		// Returns null when no row is selected, which onClick treats as nothing chosen. It needs
		// list to be non-null.
		List<Map<String, String>> goodlist = new ArrayList<Map<String, String>>();
		for(int i=0;i<list.size();i++){
			if(list.get(i).get("isSelect").equals("2"))
				goodlist.add(list.get(i));
		}
		return ListUtils.getSize(goodlist)==0 ? null : Toolkit.getJson(goodlist);
	}
	
	/**
	 * 获取到选中编辑数据Json号
	 * @return
	 */
	public String getEditJson(){
		// Returns null only for an empty list, but editCart is only reached from onCheckedChanged
		// after its non-empty check.
		List<Map<String, String>> goodlist = new ArrayList<Map<String, String>>();
		for(int i=0;i<list.size();i++){
			// This writes present_price into the shared row maps, not just the copies sent.
			// Every row is included, selected or not, since edit mode changes any row's quantity.
			list.get(i).put("present_price", list.get(i).get("g_price"));
			goodlist.add(list.get(i));	
		}	
		return ListUtils.getSize(goodlist)==0 ? null : Toolkit.getJson(goodlist);
	}
	
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcast goods are merged only after the first load; before that list is null and
			// the broadcast is dropped.
			if(intent.getAction().equals(AppConfig.ACTION_ADD_CART)){
				if(list!=null){
					List<Map<String, String>> addlist = JSONUtils.parseKeyAndValueToMapList(intent.getStringExtra("goods"));
					for(int i=0;i<addlist.size();i++){
					boolean haverepe = false;
					addlist.get(i).put("isSelect", "2");
					// Totals and the price views read g_price, so incoming rows take their price
					// from present_price.
					addlist.get(i).put("g_price", addlist.get(i).get("present_price"));
					for(int j=0;j<list.size();j++){
						Map<String, String> map = list.get(j);
						// Matches on g_id and adds quantities into the existing row. Example: cart
						// number 2 plus incoming 3 gives 5. The match also reselects that row.
						if(map.get("g_id").equals(addlist.get(i).get("g_id"))){
							haverepe=true;
							int number =  Integer.parseInt(addlist.get(i).get("number")) + Integer.parseInt(map.get("number"));
							list.get(j).put("number",number+"");
							list.get(j).put("isSelect", "2");
							break;
						}
					}
					if(haverepe==false)
						list.add(addlist.get(i));
					}				
					// If edit mode was on, unchecking fires onCheckedChanged, which sends editCart
					// with the merged rows and clears TYPE.
					cbEdit.setChecked(false);
					fl_1.setVisibility(View.VISIBLE);
					ly_2.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					countNum = 0;
					allPrice = 0;
					for(int i=0;i<ListUtils.getSize(list);i++){
						if(list.get(i).get("isSelect").equals("2")){
							countNum += Integer.parseInt(list.get(i).get("number"));
							allPrice += Double.parseDouble(list.get(i).get("g_price"))* Integer.parseInt(list.get(i).get("number"));
						}
					}
					fbtnNum.setText("x" + countNum);
					tvTotal.setText("￥"+ (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
					}
			}
			else if(intent.getAction().equals(AppConfig.ACTION_REFRESH_CART)){
				// While isshow is true this reloads through cartList, whose reply resets selection
				// and totals in onComplete.
				if(isshow){
					showProgressDialog();
					cart.cartList(application.getUserInfo().get("m_id"), AppConfig.getSchool_id(getActivity()), CartFgt.this);
					}
				}
			}
	}
	
}
