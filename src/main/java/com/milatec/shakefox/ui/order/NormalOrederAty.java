/*
 * Confirms a normal order before payment. It takes the goods JSON and total from the launching
 * Intent, lists the goods, fetches full-reduction rules, and lets the user pick address, delivery
 * time, remark, red packet, cash coupon and payment method. realPrice keeps the undiscounted sum,
 * and allPrice is the payable amount, recomputed from breaks, red_value and case_value. Submitting
 * calls addOrgOrder, whose reply supplies or_id; the balance, Alipay, WeChat and offline paths
 * each go on to confirmOrg, whose reply opens MyOrderAty. Server replies are routed by matching
 * the request URL in onComplete(String, String).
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
import android.text.Html;
import android.text.TextUtils;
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
import cn.zero.android.common.util.StringUtils;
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

/**
 * 普通订单
 * 
 */
public class NormalOrederAty extends BaseAty implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		com.milatec.frame.alipay.AliPay.AliPayCallBack, RadioGroup.OnCheckedChangeListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult for the
	 * remark, cash coupon and red packet screens.
	 */
	public static final int CODE_ATY_REMARK = 130;
	public static final int CODE_MONEY = 120;
	public static final int CODE_RED = 110;

	private Order order;
	private ImageLoader imageLoader;
	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;
	private Calendar calendar;

	/**
	 * Ids of the chosen cash coupon and red packet, sent to confirmOrg. They are null until chosen
	 * and reset to an empty string when the chooser returns without RESULT_OK.
	 */
	private String cash_id;
	private String bonus_id;
	/**
	 * Time slots last fetched through PayTimeList, kept so the date picker listener can offer the
	 * same list.
	 */
	private String[] times;

	/**跟单编号*/
	private String or_id;
	/**送货地址*/
	private String address_id;
	/**送货地址名称*/
	private String addressName;
	/**备注*/
	private String remark;
	/**时间*/
	private String time;

	/**
	 * goods is the parsed list shown by MyAdapter; goodsJson is the same raw string, sent
	 * unchanged to addOrgOrder.
	 */
	private List<Map<String, String>> goods;
	private String goodsJson;
	/**
	 * Pattern "#.00" prints zero as ".00", so every price label below swaps that result for "0".
	 */
	private DecimalFormat df;

	private MyAdapter adapter;
	/**支付方式*/
	private int pay_type = AppConfig.PAY_MODE_YE;
	/**
	 * Read from the user info and lowered locally once a balance payment is confirmed.
	 */
	private float balance;
	/**
	 * allPrice is the amount to pay after discounts; realPrice keeps the original total and is the
	 * base of every recomputation.
	 */
	private float allPrice;
	private float realPrice;
	/**被满减的金额*/
	private float breaks = 0;
	/** 红包金额 */
	private float red_value = 0;
	/** 代金券金额 */
	private float case_value = 0;

	/**
	 * Set by the date and time pickers and used only to build the delivery time label.
	 */
	private String dateString;
	private String timeString;

	/**
	 * Goods list, shown or hidden by cbTotal.
	 */
	@ViewInject(android.R.id.list)
	public LinearListView listView;
	@ViewInject(R.id.aty_order_cbTotal)
	public CheckBox cbTotal;
	@ViewInject(R.id.aty_order_imgvTotal)
	public ImageView imgvTotal;

	/**收货地址*/
	@ViewInject(R.id.aty_order_tvAddress)
	private TextView tvAddress;
	/**总计*/
	@ViewInject(R.id.fgt_classification_tvTotal)
	private TextView tvAllPrice;
	/**优惠*/
	@ViewInject(R.id.aty_order_tvPrivilege)
	private TextView tvPrivilege;
	/**时间*/
	@ViewInject(R.id.aty_normaloreder_tvTime)
	private TextView tvTime;
	/**优惠券*/
	@ViewInject(R.id.aty_order_tvRedpacketUse)
	private TextView tvRed;
	/**代金券*/
	@ViewInject(R.id.aty_order_tvCashCoupon)
	private TextView tvCase;
	/**添加备注*/
	@ViewInject(R.id.aty_order_tvRemarks)
	private TextView tvRemarks;
	/**付款金额*/
	@ViewInject(R.id.fgt_classification_fbtnOk)
	private FButton btnOk;

	/**赚取优惠券*/
	@ViewInject(R.id.aty_order_tvSeekCashCoupon)
	private TextView tvSeekCashCoupon;
	
	@ViewInject(R.id.aty_order_rb_balance)
	private RadioButton rb_balance;
	@ViewInject(R.id.aty_order_rg_pay)
	private RadioGroup rg_pay;
	
	/**
	 * Reduction rules from breaksList. isCanbreaks is true only when the server's break_num
	 * differs from num, and the payment-type handler uses it to decide whether breaks applies.
	 */
	private ArrayList<Map<String, String>> breaks_list;
	private boolean isCanbreaks;
	
	/**
	 * Registered in onCreate for AppConfig.ACTION_WX_PAY and unregistered in onDestroy; it
	 * completes the WeChat payment path.
	 */
	private WxPayReceiver payReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("订单确认");
		tvTime.setText("配送时间：急速送达");
		// Default delivery choice; submission is refused only while time contains "请选择".
		time="急速送达";
		// Underlined link text; tapping it opens ObtainCouponAty through onClick.
		tvSeekCashCoupon.setText(Html.fromHtml("<u>如何获取代金券?</u>"));
		
		// The WeChat payment result arrives only as this broadcast, so the receiver must be
		// registered before WxPay is started.
		payReceiver=new WxPayReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(AppConfig.ACTION_WX_PAY);
		registerAppReceiver(payReceiver, filter);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		// The goods list starts collapsed until the total checkbox is ticked.
		cbTotal.setOnCheckedChangeListener(this);
		cbTotal.setChecked(false);
		rg_pay.setOnCheckedChangeListener(this);
		
		// calendar must already be set (initialized assigns it), because the picker defaults are
		// read from it here.
		datePickerDialog = new DatePickerDialog(NormalOrederAty.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence the +1, and no part is zero-padded. The chosen
				// slot from times updates only the label, not the time field.
				dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				showItemsDialog("时间", times, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvTime.setText("配送时间：" + dateString + "  (" + DateTool.getWeekStr(dateString) + ")  " + times[which]);
					}
				});
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Blocks dates earlier than the moment calendar was created.
		datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

		timePickerDialog = new TimePickerDialog(NormalOrederAty.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are joined unpadded, so 9:05 shows as "9:5"; the label reuses
				// dateString from the date picker.
				timeString = hourOfDay + ":" + minute;
				tvTime.setText("配送时间：" + dateString + "  (" + DateTool.getWeekStr(dateString) + ")  " + hourOfDay + ":" + minute);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored address each time the screen comes to the front, where "0" means
		// none. Android delivers onActivityResult before onResume, so these stored values replace
		// any address_id set from the chooser result.
		address_id=AppConfig.getaddress_id(NormalOrederAty.this);
		addressName=AppConfig.getaddress(NormalOrederAty.this);
		if (!TextUtils.equals(address_id, "0")) {
			tvAddress.setText(addressName);
		}else {
			tvAddress.setText("配送地址");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(payReceiver);
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_normalorder;
	}

	@Override
	protected void initialized() {
		// Shows the stored address only when one exists; otherwise the label is not changed here.
		address_id=AppConfig.getaddress_id(NormalOrederAty.this);
		addressName=AppConfig.getaddress(NormalOrederAty.this);
		if (!TextUtils.equals(address_id, "0")) {
			tvAddress.setText(addressName);
		}
		df = new DecimalFormat("#.00");
		calendar = Calendar.getInstance();
		imageLoader = new ImageLoader(this);
		calendar = Calendar.getInstance();
		order = new Order();

		// The launching Intent must carry allPrice and goods extras. realPrice starts equal to
		// allPrice and is not assigned again.
		allPrice=getIntent().getExtras().getFloat("allPrice");
		realPrice=allPrice;
		goodsJson=getIntent().getExtras().getString("goods");
		goods = JSONUtils.parseKeyAndValueToMapList(getIntent().getExtras().getString("goods"));
		// Float.parseFloat throws if the user info has no numeric balance entry.
		balance=Float.parseFloat(application.getUserInfo().get("balance"));
		cbTotal.setText("总价：￥" + (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
		rb_balance.setText("余额支付 目前余额:￥"+(df.format(balance).equals(".00") ? "0" : df.format(balance)));
	}

	@Override
	protected void requestData() {
		// Loads the full-reduction rules; the reply is handled in the breaksList branch of
		// onComplete.
		showProgressContent();
		order.breaksList(AppConfig.getSchool_id(this), application.getUserInfo().get("m_id"), this);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConfig.CODE_CHOOSE_ADDRESS:
			//选择收获地址返回
			if (resultCode==RESULT_OK) {
				// The chooser returns the address id and display name as extras.
				address_id=data.getStringExtra("address_id");
				addressName=data.getStringExtra("name");
				tvAddress.setText(addressName);
			}
			break;
		case CODE_RED:
			if (resultCode==RESULT_OK) {
				bonus_id=data.getStringExtra("bonus_id");
				red_value=Float.parseFloat(data.getStringExtra("value"));
				tvRed.setText(""+red_value);
				// The payable amount is realPrice minus breaks (skipped for offline payment), the
				// red packet and the cash coupon, floored at zero. For example, realPrice 20,
				// breaks 3, cash 2 and red 5 give 10; with red 20, 15 is not above 20, so the
				// result is 0.
				if (realPrice-(pay_type==AppConfig.PAY_MODE_XX?0:breaks)-case_value<=red_value) {
					allPrice=0;
				}else {
					allPrice=realPrice-(pay_type==AppConfig.PAY_MODE_XX?0:breaks)-red_value-case_value;
				}
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else {
				// Cancelling clears the red packet and recomputes without it; this path has no
				// zero floor.
				red_value=0;
				bonus_id="";
				allPrice=realPrice-(pay_type==AppConfig.PAY_MODE_XX?0:breaks)-red_value-case_value;
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
				tvRed.setText("点击使用");
			}
			break;
		case CODE_MONEY:
			//代金券
			if (resultCode==RESULT_OK) {
				// Same formula as the red packet case, clamped with Math.max.
				cash_id=data.getStringExtra("cash_id");
				case_value=Float.parseFloat(data.getStringExtra("value"));
				tvCase.setText(""+case_value);
				allPrice=Math.max(0,realPrice-(pay_type==AppConfig.PAY_MODE_XX?0:breaks)-red_value-case_value);
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else {
				case_value=0;
				cash_id="";
				allPrice=Math.max(0,realPrice-(pay_type==AppConfig.PAY_MODE_XX?0:breaks)-red_value-case_value);
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
				tvCase.setText("点击使用");
			}
			break;
		case CODE_ATY_REMARK:
			//备注
			if (resultCode==RESULT_OK) {
				remark=data.getStringExtra("remark");
				tvRemarks.setText(remark);
			}else {
				// Cancelling the remark screen clears any earlier remark.
				remark="";
				tvRemarks.setText("备注");
			}
			break;
		default:
			break;
		}
	}

	@Override
	@OnClick({ R.id.aty_order_tvAddress,R.id.fgt_classification_fbtnOk,R.id.aty_normaloreder_tvTime,R.id.aty_order_tvRemarks, R.id.aty_order_tvRedpacketUse,R.id.aty_order_tvCashCoupon,R.id.aty_order_tvSeekCashCoupon })

	public void onClick(View view) {
		switch (view.getId()) {
		case  R.id.aty_order_tvAddress:
			startActivityForResult(AddressChooseAty.class, null, AppConfig.CODE_CHOOSE_ADDRESS);
			break;
		case R.id.fgt_classification_fbtnOk:
			// Checks run in this order: payment type, stored address, then delivery time.
			if (pay_type<=0) {
				showToast("请选择支付方式");
				return;
			}
			// This reads the id stored in AppConfig, not the address_id field.
			if (StringUtils.isEquals(AppConfig.getaddress_id(NormalOrederAty.this),"0")) {
				showDialog("提示", "请选择配送地址");
				return;
			}
			if (time.contains("请选择")) {
				showDialog("提示", "请选择配送时间");
				return;
			}
			showProgressDialog();
			// Creates the order with the undiscounted realPrice; the discounted allPrice is sent
			// later to confirmOrg once or_id comes back.
			order.addOrgOrder(AppConfig.getArea_id(this), goodsJson, application.getUserInfo().get("m_id"), realPrice+"", AppConfig.getSchool_id(this),this);
			break;
		case R.id.aty_normaloreder_tvTime:
			showProgressDialog();
			// Fetches delivery slots; both callbacks remove the progress dialog.
			new PayTimeList(this, 4, new PayTimeList.PayTimeLiset() {
				@Override
				public void times(final String[] times) {
					NormalOrederAty.this.times=times;
					removeProgressDialog();
					showItemsDialog("时间", times, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only this list sets time, which is the value confirmOrg receives.
							tvTime.setText("配送时间：" + times[which]);
							time=times[which];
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
		case R.id.aty_order_tvRemarks:
			startActivityForResult(RemarksAty.class, null, CODE_ATY_REMARK);
			break;
		case R.id.aty_order_tvRedpacketUse:
				startActivityForResult(RedPacketAty.class, null, CODE_RED);
			break;
		case R.id.aty_order_tvCashCoupon:
			Bundle bundle=new Bundle();
			// The cash coupon screen receives the current payable amount.
			bundle.putFloat("allPrice", allPrice);
			startActivityForResult(CashCouponAty.class, bundle, CODE_MONEY);
			break;
		case R.id.aty_order_tvSeekCashCoupon:
			startActivity(ObtainCouponAty.class, null);
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each online method re-applies breaks when allowed, and offline payment leaves breaks out
		// of the total. When isCanbreaks is false, only the notice changes and allPrice keeps its
		// last value.
		switch (checkedId) {
		case R.id.aty_order_rb_zfb:
			pay_type=AppConfig.PAY_MODE_ZFB;
			if (isCanbreaks) {
				// breaks prints as a raw float, so 3 shows as "-￥3.0".
				tvPrivilege.setText("-￥"+breaks);
				allPrice=Math.max(0,realPrice-breaks-red_value-case_value);
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else {
				tvPrivilege.setText("每日满减次数限制");
			}
			break;
		case R.id.aty_order_rb_wx:
			pay_type=AppConfig.PAY_MODE_WX;
			if (isCanbreaks) {
				tvPrivilege.setText("-￥"+breaks);
				allPrice=Math.max(0,realPrice-breaks-red_value-case_value);
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else {
				tvPrivilege.setText("每日满减次数限制");
			}
			break;
		case R.id.aty_order_rb_balance:
			pay_type=AppConfig.PAY_MODE_YE;
			if (isCanbreaks) {
				tvPrivilege.setText("-￥"+breaks);
				allPrice=Math.max(0,realPrice-breaks-red_value-case_value);
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else {
				tvPrivilege.setText("每日满减次数限制");
			}
			break;
		case R.id.aty_order_rb_xx:
			pay_type=AppConfig.PAY_MODE_XX;
			if (isCanbreaks) {
				tvPrivilege.setText("线下支付无法满减");
				allPrice=Math.max(0,realPrice-red_value-case_value);
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}else {
				tvPrivilege.setText("每日满减次数限制");
			}
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			listView.setVisibility(View.VISIBLE);
			imgvTotal.setImageResource(R.drawable.ic_arrow_down);
		} else {
			listView.setVisibility(View.GONE);
			imgvTotal.setImageResource(R.drawable.flag_right_arrows);
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// Any failed request clears both the content loader and the dialog.
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete() {
		// Alipay success callback: confirms the order with the current discounts.
		showProgressDialog();
		order.confirmOrg("1", or_id, address_id, pay_type+"",time, application.getUserInfo().get("m_id") , cash_id, bonus_id, breaks+"", remark, allPrice+"", AppConfig.getSchool_id(this),this);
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
		if (requestUrl.contains("confirmOrg")) {
			// Only balance payments change the local balance. The new value is written back to the
			// user info so later reads, as in initialized, see it.
			if (pay_type==AppConfig.PAY_MODE_YE) {
				balance=balance-allPrice;
				rb_balance.setText("余额支付 目前余额:￥"+(df.format(balance).equals(".00") ? "0" : df.format(balance)));
				Map<String, String> userMap = application.getUserInfo();
				userMap.put("balance", balance+"");
				application.setUserInfo(userMap);
			}
			setResult(RESULT_OK);
			startActivity(MyOrderAty.class, null);
			finish();
		}else if (requestUrl.contains("breaksList")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			/**如果不等*/
			if (!TextUtils.equals(map.get("break_num"),map.get("num"))) {
				breaks_list = JSONUtils.parseKeyAndValueToMapList(map.get("break_list"));
				isCanbreaks=true;
				// Every rule whose condition is at most allPrice overwrites breaks, so the last
				// match in list order wins. For example, rules (10, 2) and (20, 5) with allPrice
				// 25 give breaks 5; with allPrice 15 they give 2.
				for (int i = 0; i < ListUtils.getSize(breaks_list); i++) {
 					float condition=Float.parseFloat(breaks_list.get(i).get("condition"));
					if (allPrice>condition||allPrice==condition) {
						breaks=Float.parseFloat(breaks_list.get(i).get("value"));
					}
				}
				tvPrivilege.setText("-￥"+breaks);
				// Only the label is clamped at zero; allPrice itself keeps the difference.
				allPrice=allPrice-breaks;
				if (allPrice<0) {
					tvAllPrice.setText("￥"+0);
				}else {
					tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
				}
			}else {
				tvPrivilege.setText("每日满减次数限制");
				isCanbreaks=false;
				// Limit reached: breaks is zeroed and allPrice is reset to realPrice, dropping any
				// coupon already subtracted.
				allPrice=realPrice;
				breaks=0;
				tvAllPrice.setText("￥"+(df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
			}
		}else if (requestUrl.contains("addOrgOrder")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
			// or_id from the created order is needed by every payment and confirmation call below.
			or_id=map.get("or_id");
			switch (pay_type) {
			/**余额支付*/
			case AppConfig.PAY_MODE_YE:
				// With too little balance this shows a toast and sends no confirmation; control
				// still reaches super.onComplete.
				if (balance<allPrice) {
					showToast("余额不足，请选择其他支付方式");
					break;
				}
				showProgressDialog();
				Log.i("result", "请求参数"+or_id + "/" + address_id + "/" + pay_type+time + "/" + application.getUserInfo().get("m_id") + "/"	+ cash_id + "/" + bonus_id+"/"+breaks+"/" + remark + "/" + allPrice+"/"+AppConfig.getSchool_id(this));
				order.confirmOrg("1", or_id, address_id, pay_type+"",time, application.getUserInfo().get("m_id") , cash_id, bonus_id, breaks+"", remark, allPrice+"", AppConfig.getSchool_id(this),this);
				break;
			case AppConfig.PAY_MODE_ZFB:
				//支付宝支付
				showProgressDialog();
				// This activity is the AliPay callback, so the result returns through
				// onComplete(), onFailure or onProcessing.
				AliPay aliPay=new AliPay("摇尾狐商品", "早餐购买付款", allPrice+"", or_id,this);
				aliPay.pay();
				break;
			case AppConfig.PAY_MODE_WX:
				//微信支付
				showProgressDialog();
				// WeChat gets no callback object; its outcome arrives through WxPayReceiver.
				WxPay wxPay=new WxPay("摇尾狐商品", allPrice+"", or_id, null);
				wxPay.pay();
				break;
			case AppConfig.PAY_MODE_XX:
				//线下支付
				showProgressDialog();
				// Offline payment confirms at once with breaks sent as 0, then returns and skips
				// super.onComplete.
				order.confirmOrg("1", or_id, address_id, pay_type+"",time, application.getUserInfo().get("m_id") , cash_id, bonus_id, 0+"", remark, allPrice+"", AppConfig.getSchool_id(this),this);
				return;
			}
		}
		// Every other reply, including the confirmOrg, breaksList, balance, Alipay and WeChat
		// branches, is also passed to the base class.
		super.onComplete(requestUrl, jsonStr);
	}

	/**
	 * Renders each goods map from its g_pic, g_name, g_price and number keys.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			@ViewInject(R.id.listitem_normal_shop_imageView)
			public ImageView imageView;
			@ViewInject(R.id.listitem_normal_shop_tvName)
			public TextView tvName;
			@ViewInject(R.id.listitem_normal_shop_tvPrice)
			public TextView tvPrice;
			@ViewInject(R.id.listitem_normal_shop_tvNum)
			public TextView tvNum;
		}

		private ViewHolder viewHolder;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			// Inflates a row only when none is recycled and caches its injected views in the tag
			// for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(NormalOrederAty.this).inflate(R.layout.listitem_normalorder_shop, parent, false);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			imageLoader.disPlay(viewHolder.imageView, item.get("g_pic"));
			viewHolder.tvName.setText(item.get("g_name"));
			viewHolder.tvPrice.setText(item.get("g_price") + "元");
			viewHolder.tvNum.setText("x" + item.get("number"));
			return convertView;
		}
	}
	/**接受微信支付消息*/
	private class WxPayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConfig.ACTION_WX_PAY)) {
				// errorCode defaults to -5 when the extra is missing. Only 0 counts as success and
				// confirms the order; any other code reports failure.
				int code=intent.getIntExtra("errorCode", -5);
				if (code==0) {
					showProgressDialog();
					Log.i("result", "请求参数"+or_id + "/" + address_id + "/" + pay_type+time + "/" + application.getUserInfo().get("m_id") + "/"	+ cash_id + "/" + bonus_id+"/"+breaks+"/" + remark + "/" + allPrice+"/");
					order.confirmOrg("1", or_id, address_id, pay_type+"",time, application.getUserInfo().get("m_id") , cash_id, bonus_id, breaks+"", remark, allPrice+"", AppConfig.getSchool_id(NormalOrederAty.this),NormalOrederAty.this);
				}else {
					removeProgressDialog();
					showDialog("提示","支付失败");
				}	
			}
		}
	}
	
}
