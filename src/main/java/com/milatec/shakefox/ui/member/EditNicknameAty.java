/*
 * Edits the member's nickname. The current nickname appears only as a hint, and the save menu item
 * checks the typed text before calling editNickname. Any completed request shows the server
 * message, returns RESULT_CODE and closes the screen.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 修改昵称
 */

public class EditNicknameAty extends BaseAty {

    @ViewInject(R.id.edit_nickname_etxt_name)
    private EditText etxtNickname;

    private MemberCenter memberCenter;

    @Override protected int getLayoutResId() { return R.layout.aty_edit_nickname; }

    @Override protected void initialized() {
        memberCenter=new MemberCenter();
    }

    @Override protected void requestData() {

    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("昵称");
        // Shown as a hint, so the field starts empty and the user must type the whole new name.
        etxtNickname.setHint(application.getUserInfo().get("m_nickname"));
    }
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Not trimmed, so a nickname made only of spaces passes this check.
                if (etxtNickname.getText().toString().equals("")){
                    showToast("请填写昵称");
                }else if(etxtNickname.getText().toString().length()>10){
                    showToast("昵称不能大于十个字符");
                }else{
                    memberCenter.editNickname(application.getUserInfo().get("m_id"), etxtNickname.getText().toString(), this);
                    showProgressDialog();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override public void onComplete(String requestUrl, String jsonStr) {
        removeProgressDialog();
        showToast(JSONUtils.parseKeyAndValueToMap(jsonStr).get("message"));
        // Returns RESULT_CODE to the caller before closing; the request URL is not checked here.
        setResult(AppConfig.RESULT_CODE);
        finish();
    }

}
