/*
 * Shows help topics by title and links to the feedback screen. requestData loads the help list
 * through an Article request. onComplete keeps the parsed entries in list and shows their titles
 * in a plain ArrayAdapter. Tapping a row shows that entry's title and content in a dialog.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.milatec.shakefox.https.Article;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帮助与反馈
 *
 */
public class HelpAndFeedBackAty extends BaseAty {

    @ViewInject(R.id.help_and_feedback_listview)
    private ListView listView;

    /**
     * Entries from the last reply. onItemClick looks them up by the tapped row's position.
     */
    private List<Map<String, String>> list;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_help_and_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("帮助与反馈");
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {
        showProgressContent();
        new Article().helpList(this);
    }

    @Override
    @OnClick({R.id.help_and_feedback_tv_feedback})
    public void onClick(View v) {
        switch (v.getId()) {
            /** 意见反馈 **/
            case R.id.help_and_feedback_tv_feedback:
                startActivity(FeedBackAty.class, null);
                break;
        }
    }

    /** 查看帮助内容 **/
    @Override
    @OnItemClick(R.id.help_and_feedback_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes list directly, which works because the titles were built
        // from list in the same order.
        showDialog(list.get(position).get("title"), list.get(position).get("content"));
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        super.onComplete(requestUrl, jsonStr);
        list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
        List<String> titles = new ArrayList<String>();
        // Collects one title per entry in list order, so row i of the list view corresponds to
        // list.get(i).
        for (int i = 0; i < ListUtils.getSize(list); i++) {
            titles.add(list.get(i).get("title"));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

}
