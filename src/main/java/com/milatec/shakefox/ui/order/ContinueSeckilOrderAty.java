/*
 * Runs the order confirmation screen for a flash-sale order: it shows the goods from the
 * "orderinfo" intent extra, loads delivery addresses, and lets the user pick an address, a
 * delivery time slot and a payment method. Balance payment calls order.confirmBre at once. Alipay
 * calls it from onComplete(), and WeChat Pay calls it from the WxPayReceiver broadcast. The server
 * replies to deliveryList and confirmBre both come back through onComplete(requestUrl, jsonStr),
 * which fills the address choices or, after confirmation, updates the local balance and closes the
 * screen with RESULT_OK.
 */
package com.milatec.shakefox.ui.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.alipay.AliPay;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.DateTool;
import com.milatec.frame.wxpay.WxPay;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.util.PayTimeList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**确认订单
 */
public class ContinueSeckilOrderAty extends BaseAty implements CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, AliPay.AliPayCallBack {

	/**
	 * Its placeholder text "收货地址" doubles as the "no address chosen yet" marker checked before
	 * confirming.
	 */
	@ViewInject(R.id.aty_order_tvAddress)
	public TextView tvAddress;// 地址
	@ViewInject(R.id.aty_order_tvTime)
	private TextView tvTime;// 配送时间
	
	@ViewInject(android.R.id.list)
	public LinearListView listView;
	@ViewInject(R.id.aty_order_cbTotal)
	public CheckBox cbTotal;// 总计
	@ViewInject(R.id.aty_order_imgvTotal)
	public ImageView imgvTotal;//上下箭头
	@ViewInject(R.id.fgt_classification_tvTotal)
	private TextView tvAllPrice;//总价
	@ViewInject(R.id.fgt_classification_fbtnOk)
	private FButton btnOk;
	@ViewInject(R.id.aty_order_rg_pay)
	private RadioGroup rg_pay;
	@ViewInject(R.id.aty_order_rb_balance)
	private RadioButton rb_balance;

	private MyAdapter adapter;
	private ImageLoader imageLoader;
	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;
	private String[] times;
	private List<Map<String, String>> addresslist;
	/**
	 * Index into both addresslist and address, set in chooseAddress; its d_id is what confirmBre
	 * sends.
	 */
	private int addressNum;
	private String or_id;
	private List<Map<String, String>> goods;
	/**
	 * Display strings kept parallel to addresslist, so the same index picks the same delivery
	 * entry in both.
	 */
	private String[] address;// 地址
	private Calendar calendar;
	private DecimalFormat df;//用户格式化价格
	/**
	 * Parsed from the order's goods_price; it is checked against balance and sent as the amount to
	 * Alipay and WeChat Pay.
	 */
	private float allPrice;//总价;
	private float balance;
	private Map<String, String> map;
	private Order order;
	/**
	 * Stays 0 until a radio button in rg_pay is checked, and 0 is read as "no payment method
	 * chosen".
	 */
	private int pay_type;//支付方式
	private String timeString,dateString;
	/**
	 * Starts as the "请选择时间" prompt; the confirm check looks for "请选择" in it to tell whether a slot
	 * was picked.
	 */
	private String time;
	private WxPayReceiver payReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("订单确认");
		tvAddress.setText("收货地址");
		time="请选择时间";
		
		// The WeChat Pay result arrives as a broadcast with action ACTION_WX_PAY, so the receiver
		// must be registered before any WeChat payment starts.
		payReceiver=new WxPayReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(AppConfig.ACTION_WX_PAY);
		registerAppReceiver(payReceiver, filter);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		cbTotal.setOnCheckedChangeListener(this);
		cbTotal.setChecked(false);
		rg_pay.setOnCheckedChangeListener(this);
		listView.setAdapter(adapter);
		// Relies on calendar having been set in initialized() before this line runs.
		datePickerDialog=new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, so monthOfYear 0 is written as month 1.
				dateString=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				showItemsDialog("时间", times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvTime.setText("配送时间："+dateString+"  ("+DateTool.getWeekStr(dateString)+")  "+times[which]);
					}
				});
			}
		},calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Days before the current date cannot be picked.
		datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
		timePickerDialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Minutes are not zero-padded, so 9 hours and 5 minutes gives "9:5".
				timeString=hourOfDay+":"+minute;
				tvTime.setText("配送时间："+dateString+"  ("+DateTool.getWeekStr(dateString)+")  "+hourOfDay+":"+minute);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payReceiver);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_explosionoder;
	}

	@Override
	protected void initialized() {
		df=new DecimalFormat("####0.00");
		imageLoader = new ImageLoader(this);
		calendar=Calendar.getInstance();
		order = new Order();
		// The "orderinfo" extra must be present and hold goods_price, or_id and goods, because
		// each is read without a check.
		map = JSONUtils.parseKeyAndValueToMap(getIntent().getExtras().getString("orderinfo"));
		allPrice = Float.parseFloat(map.get("goods_price"));
		or_id=map.get("or_id");
		goods = JSONUtils.parseKeyAndValueToMapList(map.get("goods"));
		// The balance comes from the cached user info and is updated locally after a successful
		// balance payment.
		balance=Float.parseFloat(application.getUserInfo().get("balance"));

		tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00")?"0":df.format(allPrice)));
		cbTotal.setText("总价：￥"+(df.format(allPrice).equals(".00")?"0":df.format(allPrice)));
		rb_balance.setText("余额支付 目前余额:￥"+(df.format(balance).equals(".00")?"0":df.format(balance)));
	}

	@Override
	protected void requestData() {
		showProgressDialog();
			// The reply is handled in onComplete(requestUrl, jsonStr) under the "deliveryList"
			// branch.
			order.deliveryList(AppConfig.getSchool_id(this), this);
	}

	@OnClick({ R.id.aty_order_tvAddress, R.id.aty_order_tvTime, R.id.fgt_classification_fbtnOk })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aty_order_tvAddress:
			// 选择地址
			chooseAddress();
			break;
		case R.id.aty_order_tvTime:
			showProgressDialog();
			// Time slots are fetched asynchronously; the progress dialog stays up until times() or
			// error() removes it.
			new PayTimeList(this, 1, new PayTimeList.PayTimeLiset() {
				
				@Override
				public void times(final String[] times) {
					ContinueSeckilOrderAty.this.times=times;
					removeProgressDialog();
					showItemsDialog("时间", times, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvTime.setText("配送时间："+times[which]);
							time = times[which];
						}
					});
				}
				
				@Override
				public void error() {
					removeProgressDialog();
					showDialog("提示", "时间获取错误");
				}
			});
			
			break;
		case R.id.fgt_classification_fbtnOk:
			// 确认订单
			if(tvAddress.getText().toString().contains("收货地址")){
				showDialog("提示", "请先选择收货地址");
			} else if(pay_type==0){
				showToast("请选择支付方式");
			}else if(time.contains("请选择")){
				showToast("请选择配送时间");
			}else{
				switch (pay_type) {
				case AppConfig.PAY_MODE_YE:
					// With a balance of 10.00 and a total of 12.50 the order is blocked here, and
					// nothing is sent.
					if(balance<allPrice){
						showToast("余额不足，请选择其他支付方式");
						return;
					}else{
						showProgressDialog();
						Log.i("result", "请求参数"+or_id+addresslist.get(addressNum).get("d_id")+pay_type+time+application.getUserInfo().get("m_id"));
						// Sends the order id, the d_id of the chosen address, the payment type,
						// the time slot, the member id and the school id.
						order.confirmBre("1",or_id, addresslist.get(addressNum).get("d_id"), pay_type+"", time, application.getUserInfo().get("m_id"),AppConfig.getSchool_id(this), this);
					}
					break;
				case AppConfig.PAY_MODE_ZFB:
					showProgressDialog();
					// The outcome comes back through onComplete() or onFailure() of
					// AliPay.AliPayCallBack.
					AliPay aliPay = new AliPay("摇尾狐", "秒杀商品付款",allPrice+"", null, this);
					aliPay.pay();
					break;
				case AppConfig.PAY_MODE_WX:
					showProgressDialog();
					// The outcome comes back as a broadcast handled by WxPayReceiver, not as a
					// callback.
					WxPay wxPay = new WxPay("摇尾狐", allPrice+"", null, null);
					wxPay.pay();
					break;

				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		//支付方式
		case R.id.aty_order_rb_zfb:
			pay_type=AppConfig.PAY_MODE_ZFB;
			break;
		case R.id.aty_order_rb_wx:
			pay_type=AppConfig.PAY_MODE_WX;
			break;
		case R.id.aty_order_rb_balance:
			pay_type=AppConfig.PAY_MODE_YE;
			break;
		default:
			break;
		}
	}

	/**
	 * Renders each goods entry (picture, name, price, quantity) into the collapsible list.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(goods);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single holder field is reused for every row; each getView call reassigns it, either
		 * from a new inflate or from the row's tag.
		 */
		ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = getItem(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(ContinueSeckilOrderAty.this).inflate(R.layout.listitem_normalorder_shop,
						parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.disPlay(viewHolder.imageView, map.get("g_pic"));
			viewHolder.tvName.setText(map.get("g_name"));
			viewHolder.tvPrice.setText(map.get("g_price")+"元");
			viewHolder.tvNum.setText("x"+map.get("number"));
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.listitem_normal_shop_imageView)
			public ImageView imageView;
			@ViewInject(R.id.listitem_normal_shop_tvName)
			public TextView tvName;
			@ViewInject(R.id.listitem_normal_shop_tvNum)
			public TextView tvNum;
			@ViewInject(R.id.listitem_normal_shop_tvPrice)
			public TextView tvPrice;
			
		}
	}

	/**
	 * Expands the goods list with an up arrow when the total checkbox is checked, and collapses it
	 * with a right arrow when unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			listView.setVisibility(View.VISIBLE);
			imgvTotal.setImageResource(R.drawable.ic_arrow_up);
		} else {
			listView.setVisibility(View.GONE);
			imgvTotal.setImageResource(R.drawable.flag_right_arrows);
		}
	}

	@Override
	public void onComplete() {
		showProgressDialog();
		order.confirmBre("1",or_id, addresslist.get(addressNum).get("d_id"), pay_type+"", time, application.getUserInfo().get("m_id"),AppConfig.getSchool_id(this), this);
	}

	@Override
	public void onFailure() {
		removeProgressDialog();
	}

	@Override
	public void onProcessing() {

	}

	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// The reply is dispatched on a substring of the request URL, so each request type must
		// have a distinct name in its URL.
		if (requestUrl.contains("deliveryList")) {
			addresslist = JSONUtils.parseKeyAndValueToMapList(jsonStr);
			List<String> adds = new ArrayList<String>();
			for (int i = 0; i < addresslist.size(); i++) {
				adds.add(addresslist.get(i).get("address"));
			}
			// Keeps the same order as addresslist so that the dialog index maps back to the right
			// d_id.
			address = adds.toArray(new String[adds.size()]);
		}else if(requestUrl.contains("confirmBre")){
			if(pay_type ==AppConfig.PAY_MODE_YE){
				// Deducts locally: 50.00 minus 12.50 leaves 37.5, which is stored back into the
				// user info as the string "37.5".
				balance-=allPrice;
				rb_balance.setText("余额支付 目前余额:￥"+(df.format(balance).equals(".00")?"0":df.format(balance)));
				Map<String, String> userMap = application.getUserInfo();
				userMap.put("balance", balance+"");
				application.setUserInfo(userMap);
			}
			showToast("支付成功,请在订单中心查看");
			// Tells the calling screen the order went through before this screen closes.
			setResult(RESULT_OK);
			finish();
		}
		super.onComplete(requestUrl, jsonStr);
	}

	/**
	 * 选择地址
	 */
	private void chooseAddress() {
		showItemsDialog("选择地址", address,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Records which entry was chosen, so the later confirm calls can read its d_id
				// from addresslist.
				addressNum=which;
				tvAddress.setText(address[which]);
			}
		});
	}
	
	private class WxPayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(AppConfig.ACTION_WX_PAY)){
				// A missing errorCode extra defaults to -5, so only an explicit 0 counts as
				// success.
				if(intent.getIntExtra("errorCode", -5)==0){
					showProgressDialog();
					order.confirmBre("1",or_id, addresslist.get(addressNum).get("d_id"), pay_type+"", time, application.getUserInfo().get("m_id"),AppConfig.getSchool_id(ContinueSeckilOrderAty.this), ContinueSeckilOrderAty.this);
				}else{
					removeProgressDialog();
					showDialog("提示", "支付失败");
				}
			}
		}
		
	}

}
