/*
 * Lets the user pick one cash coupon for an order and hands its id and value back to the calling
 * screen. initialized() reads the order total allPrice from the launching intent, requestData()
 * asks Order.cash for the member's coupons, and onComplete() turns the JSON into rows plus a
 * parallel list of checked flags. A row's checkbox only accepts a coupon whose use_condition does
 * not exceed allPrice. The menu action returns the row at choose_num with RESULT_OK.
 */
package com.milatec.shakefox.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.Order;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择代金卷
 */
public class CashCouponAty extends BaseAty {

    /**
     * Position of the selected coupon in the adapter, or -1 while none is selected; the menu
     * action refuses to finish while it is -1.
     */
    private int choose_num = -1;
    @ViewInject(R.id.red_envelope_list_view)
    private PagingListView listView;
    @ViewInject(R.id.ly_null)
    private LinearLayout ly_null;
    private MyAdpter adapter;
    private int page = 1;
    /**
     * Order total passed in by the caller under "allPrice"; each tap compares it against the
     * coupon's use_condition.
     */
    private float allPrice = 0;

    private Order order;
    /**
     * One flag per coupon row, at the same index as the adapter items; getView reads it to set
     * each checkbox, so it must hold at least as many entries as there are rows.
     */
    private List<Boolean> list_checkeds;
    private ArrayList<Map<String, String>> list;
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar.setTitle("代金券");
        adapter = new MyAdpter();
        listView.setEmptyView(ly_null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_employ, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_employ:

                if (choose_num != -1) {

                    // Reuses the launching intent as the result carrier, so the caller gets back
                    // its own extras plus cash_id and value.
                    Intent intent = getIntent();
                    intent.putExtra("cash_id", adapter.getItem(choose_num).get("cash_id"));
                    intent.putExtra("value", adapter.getItem(choose_num).get("value"));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showDialog("提示", "请先选择代金券");

                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_redpacket;
    }

    @Override
    protected void initialized() {
        order = new Order();
        list_checkeds = new ArrayList<Boolean>();
        allPrice = getIntent().getExtras().getFloat("allPrice");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        order.cash(application.getUserInfo().get("m_id"), this);
    }

    @Override
    public void onError(Map<String, String> error) {

        // Attaches the adapter even on failure so the list can fall back to the ly_null empty view
        // set in onCreate.
        listView.setAdapter(adapter);

        removeProgressContent();

        removeProgressDialog();
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {

        list = JSONUtils.parseKeyAndValueToMapList(jsonStr);

        // Adds one false flag per parsed coupon so list_checkeds lines up with the rows before the
        // adapter is bound.
        for (int i = 0; i < list.size(); i++) {

            list_checkeds.add(false);

        }

        listView.setAdapter(adapter);
        // Feeds the parsed rows to the paging list, then makes a second call with false and null;
        // the activity never requests another page.
        listView.onFinishLoading(true, list);
        listView.onFinishLoading(false, null);

        super.onComplete(requestUrl, jsonStr);
    }

    private class MyAdpter extends PagingBaseAdapter<Map<String, String>> {

        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int getCount() {
            return ListUtils.getSize(items);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        ViewHolder viewHolder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map<String, String> item = getItem(position);
            getItemViewType(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(CashCouponAty.this).inflate(R.layout.listitem_cashcoupon, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Shows only the text before the first space of the formatted end_time.
            viewHolder.tvTime.setText("有效期:" + DateTool.timestampToStrTime(item.get("end_time")).split(" ")[0]);
            // The int cast cuts amounts to whole yuan, so a use_condition of "99.9" shows as 99
            // while the tap check still compares against 99.9.
            viewHolder.tvCondition.setText("购满" + (int) Float.parseFloat(item.get("use_condition")) + "元使用");
            viewHolder.tvPrice.setText((int) Float.parseFloat(item.get("value")) + "元代金券");
            viewHolder.tvcouponPrice.setText((int) Float.parseFloat(item.get("value")) + "");
            viewHolder.tvTime.setText("有效期:" + DateTool.timestampToStrTime(item.get("end_time")).split(" ")[0]);
            if (list_checkeds.get(position)) {
                viewHolder.cbSelect.setChecked(true);

            } else {

                viewHolder.cbSelect.setChecked(false);
            }

            viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rechecks eligibility on every tap: allPrice must be at least use_condition,
                    // e.g. a total of 45 rejects a coupon needing 50.
                    float use_condition = Float.parseFloat(adapter.getItem(position).get("use_condition"));
                    if (allPrice < use_condition) {
                        // The CheckBox has already toggled itself on the click; refreshing rebinds
                        // it from list_checkeds so a rejected tap leaves no check.
                        adapter.notifyDataSetChanged();
                        showDialog("条件不符合", "你购买的金额不符合本代金券，请选择符合购买金额的代金券");

                    } else {
                        // Tapping the selected row again clears the choice; tapping any other row
                        // makes it the choice.
                        if (choose_num == position) {
                            choose_num = -1;


                        } else {
                            choose_num = position;

                        }
                        // Flips the tapped row's flag and clears all others, keeping at most one
                        // row checked. For example, with row 1 selected, tapping 3 leaves only
                        // index 3 true, and tapping 3 again leaves none.
                        for (int i = 0; i < list_checkeds.size(); i++) {
                            if (i == position) {
                                list_checkeds.set(position, !list_checkeds.get(position));
                            } else {
                                list_checkeds.set(i, false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.listitem_cashcoupon_tvPrice)
            public TextView tvPrice;
            @ViewInject(R.id.listitem_cashcoupon_tvTime)
            public TextView tvTime;
            @ViewInject(R.id.listitem_cashcoupon_cbSelect)
            public CheckBox cbSelect;
            @ViewInject(R.id.tv_coupon_price)
            TextView tvcouponPrice;
            @ViewInject(R.id.tv_couponaty_condition)
            TextView tvCondition;

        }
    }
}
