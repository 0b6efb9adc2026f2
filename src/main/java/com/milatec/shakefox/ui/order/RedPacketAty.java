/*
 * Shows the user's red packets in a list and lets one be picked and handed back to the caller.
 * initialized creates the Order client and the flag list, requestData sends the bonus request for
 * the user's m_id, and onComplete parses the JSON reply into list, adds one false flag per row and
 * attaches MyAdpter. Checkbox clicks in the adapter update list_checkeds and choose_num, and the
 * menu action returns the chosen row's bonus_id and value with RESULT_OK.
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

public class RedPacketAty extends BaseAty {

    @ViewInject(R.id.red_envelope_list_view)
    private PagingListView listView;
    @ViewInject(R.id.ly_null)
    private LinearLayout ly_null;
    private HashMap<String, String> map;
    /**
     * One checked flag per row of list, matched by index; getView reads it by position, so it must
     * be at least as long as list.
     */
    private List<Boolean> list_checkeds;
    /**
     * -1 means no row is chosen; otherwise it is an index into list.
     */
    private int choose_num = -1;// 记住被选中的位置
    private int page = 1;
    private MyAdpter adpter;
    private Order order;
    /**
     * Rows parsed from the bonus reply, each a key/value map with at least end_time, value and
     * bonus_id; the adapter reads this field directly.
     */
    private ArrayList<Map<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("红包");

        adpter = new MyAdpter();
        // The empty layout stands in for the list while the adapter reports no rows.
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
            case R.id.menu_employ: {
                // With nothing chosen, the user gets a prompt and the screen stays open.
                if (choose_num != -1) {
                    Intent intent = this.getIntent();
                    // choose_num is an adapter position, so it picks the same map the user ticked.
                    intent.putExtra("bonus_id",
                            adpter.getItem(choose_num).get("bonus_id"));
                    intent.putExtra("value",
                            adpter.getItem(choose_num).get("value"));
                    // The launching intent is reused as the result, so its
                    // own extras come back alongside bonus_id and value.
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                } else {
                    showDialog("提示", "请先选择红包");
                }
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

    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Passing this as the callback routes the reply to onComplete or onError.
        order.bonus(application.getUserInfo().get("m_id"),
                this);

    }

    @Override
    public void onError(Map<String, String> error) {
        // The adapter is attached on failure too, so the list shows whatever list holds and the
        // empty view can appear.
        listView.setAdapter(adpter);
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // Each parsed object becomes one row map.
        list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
        // One unchecked flag per parsed row keeps list_checkeds in step with list before the
        // adapter first reads it.
        for (int i = 0; i < list.size(); i++) {
            list_checkeds.add(false);
        }
        listView.setAdapter(adpter);
        listView.onFinishLoading(false, null);
        super.onComplete(requestUrl, jsonStr);
    }

    private class MyAdpter extends PagingBaseAdapter<Map<String, String>> {
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        /**
         * Holder of the row currently being bound; getView overwrites it on every call.
         */
        ViewHolder viewHolder;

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
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            final Map<String, String> item = getItem(position);
            getItemViewType(position);

            // A new row is inflated and its views injected only when there is no recycled view;
            // otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(RedPacketAty.this).inflate(
                        R.layout.listitem_radpacket, parent, false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the text before the first space of the formatted end time is shown.
            viewHolder.tvTime.setText("有效期:"
                    + DateTool.timestampToStrTime(item.get("end_time"))
                            .split(" ")[0]);
            // The value is parsed as a float and cast to int, which drops any fraction: "12.50"
            // gives 12.0f and shows "12". A missing or non-numeric value throws here.
            viewHolder.tvRedpackct.setText((int) Float.parseFloat(item
                    .get("value")) + "");
            // A fresh listener is set on each bind because recycled rows change position, and the
            // listener must capture the current one.
            viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (choose_num == position) {// 则说明再次点击重新选择
                        choose_num = -1;
                    } else {
                        // Example with no row chosen and row 3 clicked: choose_num becomes 3, the
                        // loop flips flag 3 from false to true, clears every other flag, and keeps
                        // choose_num at 3.
                        choose_num = position;
                    }
                    // 改变选择情况
                    for (int i = 0; i < list_checkeds.size(); i++) {
                        if (i == position) {
                            list_checkeds.set(position,
                                    !list_checkeds.get(position));
                        } else {
                            list_checkeds.set(i, false);
                        }
                        if (list_checkeds.get(position)) {
                            choose_num = position;
                        }
                    }
                    // Redrawing all rows makes every checkbox follow the updated flags.
                    adpter.notifyDataSetChanged();
                }
            });

            // The checked state is always set explicitly, because a recycled checkbox may still
            // show the state of the row it last held.
            if (list_checkeds.get(position)) {
                viewHolder.cbSelect.setChecked(true);
            } else {
                viewHolder.cbSelect.setChecked(false);
            }

            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.listitem_radpacket_tvTime)
            public TextView tvTime;
            @ViewInject(R.id.listitem_radpacket_tvRedpackct)
            public TextView tvRedpackct;
            @ViewInject(R.id.listitem_radpacket_cbSelect)
            public CheckBox cbSelect;

        }
    }
}
