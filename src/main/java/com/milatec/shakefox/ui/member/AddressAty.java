/*
 * Lists the member's delivery addresses in a swipe-menu list and lets the user add, edit or delete
 * them. requestData and a returning add/edit screen both call myAddress, and onComplete tells
 * responses apart by a substring of the request URL. A myAddress response replaces the list and
 * attaches the adapter. A deleteAddress response removes the row saved in deletenum and clears the
 * stored address choice if it was that address. Swiping a row shows an edit item (index 0) and a
 * delete item.
 */
package com.milatec.shakefox.ui.member;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zero.android.common.swipemenulistview.SwipeMenu;
import cn.zero.android.common.swipemenulistview.SwipeMenuCreator;
import cn.zero.android.common.swipemenulistview.SwipeMenuItem;
import cn.zero.android.common.swipemenulistview.SwipeMenuListView;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Toolkit;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地址列表
 */
public class AddressAty extends BaseAty implements SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener {

    @ViewInject(R.id.address_list)
    private SwipeMenuListView listView;
    @ViewInject(R.id.address_tv_add_address)
    private TextView tvAddAddress;

    private MemberCenter memberCenter;

    /**
     * One map per address, parsed from the myAddress response. It stays null until the first
     * response arrives, which is why the adapter is attached only in onComplete.
     */
    private List<Map<String, String>> list;
    private MyAdapter adapter;
    /**
     * Position of the row whose delete request is in flight. onComplete reads it to choose the row
     * to drop and to compare against the stored address id.
     */
    private int                      deletenum;
    private int                      index;
    /**
     * Preferences file AppConfig.SP_ADDRESS; onComplete rewrites its address_id and address keys
     * when the stored address is deleted.
     */
    private SharedPreferences        sp;

    @Override protected int getLayoutResId() { return R.layout.aty_address; }

    @Override protected void initialized() {
        memberCenter = new MemberCenter();
        sp = getSharedPreferences(AppConfig.SP_ADDRESS, Context.MODE_PRIVATE);
    }

    @Override protected void requestData() {
        showProgressContent();
        // The member is identified by m_id from the logged-in user's info, and the result comes
        // back through onComplete.
        memberCenter.myAddress(application.getUserInfo().get("m_id"),this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("收货地址");
        /* 设置adapter */
        adapter = new MyAdapter();
        listView.setMenuCreator(this);
        listView.setOnMenuItemClickListener(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CODE result reloads the list, so cancelling the add/edit screen leaves the
        // current rows untouched.
        if(resultCode==AppConfig.RESULT_CODE){
            showProgressContent();
            memberCenter.myAddress(application.getUserInfo().get("m_id"),this);
        }
    }

    @Override @OnClick({ R.id.address_tv_add_address }) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_tv_add_address:
                 //跳转新增收货地址界面
                Intent intent = new Intent(this, AddAddressAty.class);
                intent.putExtra("flag", "AddAddress");
                startActivityForResult(intent, AppConfig.RESULT_CODE);
                break;
            default:
                break;
        }
    }

    // 菜单项点击事件
    @Override public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the edit item because create adds it first; any other index is the delete
        // item.
        if (index == 0) {
            // 跳转修改收货地址界面
            Intent intent = new Intent(this, AddAddressAty.class);
            // The whole row map becomes a JSON string so the edit screen gets every field of the
            // address.
            JSONObject json=new JSONObject(list.get(position));
            intent.putExtra("flag", "EditAddress");
            intent.putExtra("json", json.toString());
            startActivityForResult(intent, AppConfig.RESULT_CODE);
        } else {
            //删除地址
            deletenum = position;
            // deletenum is set first so the response handler knows which row this request was for.
            memberCenter.deleteAddress(list.get(position).get("address_id"),application.getUserInfo().get("m_id"),this);
            showProgressDialog();
        }
    }

    // 菜单栏创建
    @Override public void create(SwipeMenu menu) {
        // create "edit" item
        SwipeMenuItem itemEdit = new SwipeMenuItem(this);
        // set item background
        itemEdit.setBackground(R.color.activity_bg);
        // set item icon
        itemEdit.setIcon(R.drawable.btn_edit);
        // set item width
        itemEdit.setWidth(Toolkit.getScreenWidth(this) / 4);
        // add to menu
        menu.addMenuItem(itemEdit);

        // create "delete" item
        SwipeMenuItem itemDelete = new SwipeMenuItem(this);
        // set item background
        itemDelete.setBackground(R.color.swipemenu);
        // set item icon
        itemDelete.setIcon(R.drawable.btn_delete_normal);
        // set item width
        itemDelete.setWidth(Toolkit.getScreenWidth(this) / 4);
        // 加入到menu列表中
        menu.addMenuItem(itemDelete);
    }

    // 适配器
    private class MyAdapter extends BaseAdapter {
        /**
         * Holder of the row currently being bound; it is reassigned on every getView call.
         */
        private ViewHolder viewHolder;

        @Override public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = getItem(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated against parent for layout params but not attached, since the ListView
                // adds the returned view itself.
                convertView = LayoutInflater.from(AddressAty.this).inflate(R.layout.listitem_address, parent, false);
                // Fills the holder's @ViewInject fields from the row view; the tag lets recycled
                // rows skip this lookup.
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvConsignee.setText(map.get("name"));
            viewHolder.tvPhone.setText(map.get("phone"));
            // School name, r_address and address are joined with no separator; StringBuilder
            // appends the text "null" for any key that is absent.
            viewHolder.tvAddress.setText(new StringBuilder().append(map.get("school_name")).append(map.get("r_address")).append(map.get("address")).toString());
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.listitem_address_tv_consignee)
            private TextView tvConsignee;
            @ViewInject(R.id.listitem_address_tv_phone)
            private TextView tvPhone;
            @ViewInject(R.id.listitem_address_tv_address)
            private TextView tvAddress;
        }
    }

    @Override public void onError(Map<String, String> error) {
        // Both indicators are removed because the failed request may be either the list load or a
        // delete.
        removeProgressContent();
        removeProgressDialog();
    }
    @Override public void onComplete(String requestUrl, String jsonStr) {
        if (requestUrl.contains("myAddress")){
            removeProgressContent();
            list = JSONUtils.parseKeyAndValueToMapList(jsonStr);
            // The adapter reads the list field directly, so re-setting it after a reload shows the
            // new rows.
            listView.setAdapter(adapter);
        }else if (requestUrl.contains("deleteAddress")){
            removeProgressDialog();
            // If the deleted address is the one stored as the current choice, the stored choice is
            // reset to id "0" with the placeholder text.
            if (AppConfig.getaddress_id(this).equals(list.get(deletenum).get("address_id"))){
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("address_id", "0");
                editor.putString("address", "请选择地址");
                editor.commit();
            }
            showToast(JSONUtils.parseKeyAndValueToMap(jsonStr).get("message"));
            // The row is dropped locally rather than by reloading, so deletenum must still index
            // the same row here.
            list.remove(deletenum);
            adapter.notifyDataSetChanged();
        }
    }
}
