/*
 * Lists the logged-in member's gold bean records page by page. The member id m_id from the user
 * info and the page number go to the goldBean request. Each reply's JSON array is parsed into maps
 * and handed to the paging list, which asks for further pages through onLoadMoreItems. The adapter
 * is attached on the first reply that reaches onComplete. Each row shows the record's content,
 * number and formatted time. A failed request tells the list the load failed, and the base class
 * then handles the error.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.paginglistview.PagingBaseAdapter;
import cn.zero.android.common.paginglistview.PagingListView;
import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.Map;

/**
 * 金豆记录
 *
 */
public class GoldBeanAty extends BaseAty implements PagingListView.Pagingable {

    @ViewInject(R.id.gold_bean_listview)
    private PagingListView listView;
    @ViewInject(R.id.ly_null)
    private LinearLayout ly_null;

    private MemberCenter memberCenter;
    /**
     * Created in initialized but attached to the list only once the first page has arrived.
     */
    private MyAdapter adapter;
    /**
     * Page number, starting at 1 and incremented before each load-more request.
     */
    private Integer pager = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_gold_bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("金豆记录");
        listView.setPagingableListener(this);
        listView.setEmptyView(ly_null);
    }

    @Override
    protected void initialized() {
        memberCenter = new MemberCenter();
        adapter = new MyAdapter();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Only the first request shows the full-content progress view; load-more requests do not.
        memberCenter.goldBean(application.getUserInfo().get("m_id"), pager.toString(), this);
    }

    @Override
    public void onLoadMoreItems() {
        pager++;
        memberCenter.goldBean(application.getUserInfo().get("m_id"), pager.toString(), this);
    }

    @Override
    public void onError(Map<String, String> error) {
        // Passing false with no rows ends the list's loading state for the failed page before the
        // base class reacts to the error.
        listView.onFinishLoading(false, null);
        super.onError(error);
    }

    /**
     * Each page is handed to the list, which appends it to the adapter's rows. An empty page ends
     * the paging.
     */
    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // The base class handles the reply first, and only then are the rows passed on to the
        // list.
        super.onComplete(requestUrl, jsonStr);
        // Testing for an attached adapter, rather than the page number, attaches it exactly once,
        // on whichever reply arrives first.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        listView.onFinishLoading(true, JSONUtils.parseKeyAndValueToMapList(jsonStr));
    }

    private class MyAdapter extends PagingBaseAdapter<Map<String, String>> {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = getItem(position);
            ViewHolder viewHolder;
            // A row view is inflated and injected into a new holder only when there is no recycled
            // view. A recycled view carries its holder as the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(GoldBeanAty.this).inflate(R.layout.listitem_gold_bean, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvContent.setText(map.get("content"));
            // number is shown exactly as the server sends it, with no sign or unit added.
            viewHolder.tvNumber.setText(map.get("number"));
            // ctime is a timestamp in seconds.
            viewHolder.tvTime.setText(DateTool.timestampToStrTime(map.get("ctime")));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.listitem_gold_bean_tv_content)
            private TextView tvContent;
            @ViewInject(R.id.listitem_gold_bean_tv_number)
            private TextView tvNumber;
            @ViewInject(R.id.listitem_gold_bean_tv_time)
            private TextView tvTime;
        }
    }

}
