/*
 * Confirms a prepaid order whose total, order id and goods list arrive as intent extras, and lets
 * the user pick a delivery time, a delivery address and a payment mode before submitting. The OK
 * button checks the pay mode, then the stored address, then the time, and then either submits at
 * once through Order.confirmBomb for balance payment or starts an Alipay or WeChat payment. The
 * Alipay success callback and the WeChat result broadcast both lead to the same confirmBomb call.
 * The shared fields pay_type, time, address_id and allPrice must be set before any of these paths
 * runs. The network reply for confirmBomb updates the cached balance where needed, opens the order
 * list and closes this screen.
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
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Activity acting as its own listener for the goods-list checkbox, the payment radio group and the
 * Alipay result.
 */
public class ExplosionOderAty extends BaseAty implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, AliPay.AliPayCallBack {

    @ViewInject(R.id.fgt_classification_tvTotal)
    private TextView tvAllPrice;
    @ViewInject(R.id.aty_order_tvTime)
    private TextView tvTime;
    @ViewInject(R.id.aty_order_tvPrivilege)
    private TextView tvPrivilege;
    @ViewInject(R.id.aty_order_cbTotal)
    public CheckBox cbTotal;
    @ViewInject(R.id.aty_order_imgvTotal)
    public ImageView imgvTotal;
    @ViewInject(android.R.id.list)
    public LinearListView listView;
    @ViewInject(R.id.aty_order_tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.aty_order_rg_pay)
    private RadioGroup rg_pay;
    @ViewInject(R.id.aty_order_rb_balance)
    private RadioButton rb_balance;
    @ViewInject(R.id.fgt_classification_fbtnOk)
    private FButton btnOk;

    private ImageLoader      imageLoader;
    private Calendar         calendar;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private String           dateString, timeString;

    private MyAdapter  adapter;
    private Order      order;
    private List<Map<String, String>> goods;
    /**
     * Order total from the intent; it is shown, compared with balance and passed as the payment
     * amount.
     */
    private float      allPrice;
    private String     or_id;
    private String[]  address;
    /**
     * Time slots last fetched by PayTimeList; the date picker callback indexes into this array, so
     * it is null until the time row has been tapped once.
     */
    private String[]  times;
    /**
     * The string "0" means no address is chosen; every address check in this class compares
     * against it.
     */
    private String     address_id="0";
    private int addressNum;
    private DecimalFormat df;
    /**
     * Stays 0 until a payment radio button is checked, and the OK button refuses to submit while
     * it is 0.
     */
    private int pay_type;
    private WxPayReceiver payReceiver;
    /**
     * Holds a placeholder prompt until a slot is picked; the OK button treats any value containing
     * "请选择" as not yet chosen.
     */
    private String time;
    private String addressName;
    /**
     * Local copy of the user's balance, used for the sufficiency check and lowered after a
     * successful balance payment.
     */
    private float balance;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_explosionoder;
    }

    @Override
    protected void initialized() {
        // Two fixed decimals with at least one integer digit, so 12.5 is shown as "12.50".
        df = new DecimalFormat("####0.00");
        address_id=AppConfig.getaddress_id(this);
        addressName=AppConfig.getaddress(this);
        if (!TextUtils.equals(address_id, "0")) {
            tvAddress.setText(addressName);
        }
        imageLoader = new ImageLoader(this);
        calendar = Calendar.getInstance();
        order = new Order();
        // getExtras() is dereferenced directly, so the launching intent must carry allPrice, or_id
        // and goods.
        allPrice = getIntent().getExtras().getFloat("allPrice");
        or_id = getIntent().getExtras().getString("or_id");
        goods = JSONUtils.parseKeyAndValueToMapList(getIntent().getExtras().getString("goods"));
        // Float.parseFloat throws if the cached "balance" entry is null or not numeric, which
        // would abort setup.
        balance=Float.parseFloat(application.getUserInfo().get("balance"));
        tvAllPrice.setText("￥" + (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
        cbTotal.setText("总价：￥" + (df.format(allPrice).equals(".00") ? "0" : df.format(allPrice)));
        rb_balance.setText("余额支付 目前余额:￥" + (df.format(balance).equals(".00") ? "0" : df.format(balance)));
    }

    @Override
    protected void requestData() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("订单确认");
        // Placeholder that the OK button checks for; it is replaced only when a slot is chosen in
        // the time dialog.
        time="请选择时间";
        payReceiver = new WxPayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_WX_PAY);
        // Listens for the WeChat payment result broadcast; the matching unregister is in
        // onDestroy.
        registerAppReceiver(payReceiver, filter);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        cbTotal.setOnCheckedChangeListener(this);
        cbTotal.setChecked(false);
        rg_pay.setOnCheckedChangeListener(this);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // DatePicker months are zero-based, so monthOfYear 2 becomes "3" here; no zero
                // padding is added.
                dateString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                showItemsDialog("时间",times, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvTime.setText("配送时间：" + dateString + "  (" + DateTool.getWeekStr(dateString) + ")  " + times[which]);
                    }
                });
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Stops dates before the current moment from being picked.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Neither part is zero-padded, so 9:05 becomes "9:5".
                timeString = hourOfDay + ":" + minute;
                tvTime.setText("配送时间：" + dateString + "  (" + DateTool.getWeekStr(dateString) + ")  " + hourOfDay + ":" + minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so the stored address read here
        // replaces any value set there.
        address_id=AppConfig.getaddress_id(this);
        addressName=AppConfig.getaddress(this);

        if (!TextUtils.equals(address_id, "0")) {
            tvAddress.setText(addressName);
        } else {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppConfig.CODE_CHOOSE_ADDRESS:
                // A cancelled or failed pick clears the choice back to "0" even if an address was
                // chosen earlier.
                if (resultCode == RESULT_OK) {
                    address_id = data.getStringExtra("address_id");
                    addressName=data.getStringExtra("name");
                    tvAddress.setText(addressName);
                } else {
                    address_id = "0";
                    tvAddress.setText("选择地址");
                }
                break;
        }
    }

    @Override
    @OnClick({R.id.aty_order_tvTime, R.id.aty_order_tvAddress, R.id.fgt_classification_fbtnOk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aty_order_tvTime:
                // The progress dialog stays up until PayTimeList answers through times() or
                // error(), and both of those remove it.
                showProgressDialog();
                new PayTimeList(this,2, new PayTimeList.PayTimeLiset() {
                    @Override
                    public void times(final String[] times) {
                        // Kept in the field so the date picker callback can reuse the same slots.
                        ExplosionOderAty.this.times=times;
                        removeProgressDialog();
                        showItemsDialog("时间",times, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvTime.setText("配送时间：" + times[which]);
                                // The chosen slot text is what confirmBomb sends as the delivery
                                // time.
                                time=times[which];
                            }
                        });
                    }

                    @Override
                    public void error() {
                        removeProgressDialog();
                        showDialog("提示","时间获取错误");
                    }
                });

                break;
            case R.id.aty_order_tvAddress:
                startActivityForResult(AddressChooseAty.class, null, AppConfig.CODE_CHOOSE_ADDRESS);
                break;

            case R.id.fgt_classification_fbtnOk:
                // Checks run in a fixed order and show only the first problem found; the address
                // check reads the stored id, not the field.
                if (pay_type == 0) {
                    showDialog("提示", "请选择支付方式");
                } else if (StringUtils.isEquals(AppConfig.getaddress_id(this), "0")) {
                    showDialog("提示", "请选择配送地址");
                } else if (time.contains("请选择")){
                    showDialog("提示", "请选择配送时间");
                }

                    else {
                    switch (pay_type) {
                        case AppConfig.PAY_MODE_YE:
                            // Local check only, e.g. balance 10.00 against total 12.50 stops here
                            // without any request.
                            if (balance < allPrice) {
                                showDialog("提示", "余额不足，请选择其他支付方式");
                            } else {
                                showProgressDialog();
                                Log.i("result","请求参数"+or_id+address_id+pay_type+time+application.getUserInfo().get("m_id"));
                                order.confirmBomb("1", or_id, address_id, pay_type+"", time, application.getUserInfo().get("m_id"),AppConfig.getSchool_id(this), this);
                            }
                            break;
                        case AppConfig.PAY_MODE_ZFB:
                            showProgressDialog();
                            // The amount is the float's string form, so 12.5f is sent as "12.5";
                            // on success the onComplete() callback submits the order, and on
                            // failure onFailure() only hides the progress dialog.
                            AliPay aliPay = new AliPay("摇尾狐", "爆款商品付款", allPrice + "", null, this);
                            aliPay.pay();
                            break;
                        case AppConfig.PAY_MODE_WX:
                            showProgressDialog();
                            // The result comes back asynchronously as a broadcast handled by
                            // WxPayReceiver, which submits the order or reports failure.
                            WxPay wxPay = new WxPay("摇尾狐", allPrice + "", null, null);
                            wxPay.pay();
                            break;
                    }

                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each payment radio button to a pay mode; any other id leaves pay_type unchanged.
        switch (checkedId) {
            case R.id.aty_order_rb_zfb:
                pay_type = AppConfig.PAY_MODE_ZFB;
                break;
            case R.id.aty_order_rb_wx:
                pay_type = AppConfig.PAY_MODE_WX;
                break;
            case R.id.aty_order_rb_balance:
                pay_type = AppConfig.PAY_MODE_YE;
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Expands or collapses the goods list and swaps the arrow icon to match.
        if (isChecked) {
            listView.setVisibility(View.VISIBLE);
            imgvTotal.setImageResource(R.drawable.ic_arrow_down);
        } else {
            listView.setVisibility(View.GONE);
            imgvTotal.setImageResource(R.drawable.flag_right_arrows);
        }

    }

    @Override
    public void onComplete() {//支付宝支付完成回调
        // Submits the order only after Alipay reports success, using the same arguments as the
        // balance path.
        showProgressDialog();
        order.confirmBomb("1", or_id, address_id, pay_type+"", time, application.getUserInfo().get("m_id"),AppConfig.getSchool_id(this), this);
    }

    @Override
    public void onFailure() {//支付宝支付失败回调
        removeProgressDialog();
    }

    @Override
    public void onProcessing() {
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // Only the confirmBomb reply is handled here; every response still reaches
        // super.onComplete below.
        if (requestUrl.contains("confirmBomb")) {
            if (pay_type==AppConfig.PAY_MODE_YE){

                // The server is not asked for the new balance; it is computed locally, e.g. 50.00
                // minus 12.50 leaves 37.5, which is written back to the cached user info as
                // "37.5".
                balance-=allPrice;
                rb_balance.setText("余额支付 目前余额:￥" + (df.format(balance).equals(".00") ? "0" : df.format(balance)));
                Map<String,String> userMap=application.getUserInfo();
                userMap.put("balance",balance+"");
                application.setUserInfo(userMap);

            }
            // Sets RESULT_OK for the caller, opens the order list, then closes this screen.
            setResult(RESULT_OK);
            startActivity(MyOrderAty.class,null);
            finish();
        }
        super.onComplete(requestUrl, jsonStr);
    }

    /**
     * Builds one row per goods map, reading the keys g_pic, bomb_name, current_price and number.
     */
    class MyAdapter extends BaseAdapter {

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

            // Rows are reused: a new row gets its holder injected and stored in the tag, and a
            // recycled row reads its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ExplosionOderAty.this).inflate(R.layout.listitem_normalorder_shop, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            imageLoader.disPlay(viewHolder.imageView, item.get("g_pic"));
            viewHolder.tvName.setText(item.get("bomb_name"));
            viewHolder.tvPrice.setText(item.get("current_price") + "元");
            viewHolder.tvNum.setText("x" + item.get("number"));
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.listitem_normal_shop_imageView)
            public ImageView imageView;
            @ViewInject(R.id.listitem_normal_shop_tvName)
            public TextView  tvName;
            @ViewInject(R.id.listitem_normal_shop_tvPrice)
            public TextView  tvPrice;
            @ViewInject(R.id.listitem_normal_shop_tvNum)
            public TextView  tvNum;
        }
    }
    /**
     * Receives the WeChat payment outcome; an errorCode of 0 submits the order, and anything else,
     * including the -5 default for a missing extra, counts as failure.
     */
    private class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConfig.ACTION_WX_PAY)) {
                Log.i("result","微信支付接收到的广播"+intent.getIntExtra("errorCode", -5));
                if ((0 == intent.getIntExtra("errorCode", -5))) {
                    showProgressDialog();
                    order.confirmBomb("1", or_id, address_id, pay_type+"", time, application.getUserInfo().get("m_id"),AppConfig.getSchool_id(ExplosionOderAty.this), ExplosionOderAty.this);
                } else {
                    removeProgressDialog();
                    showDialog("提示", "支付失败");
                }
            }
        }
    }
}
