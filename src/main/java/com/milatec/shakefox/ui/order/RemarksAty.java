/*
 * Lets the user type a remark and sends it back to the calling screen. Nothing is loaded from the
 * server, so initialized and requestData are left empty; all the work happens when the confirm
 * menu item is pressed. The remark is added to the launching intent, which then serves as the
 * result.
 */
package com.milatec.shakefox.ui.order;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.Commonly;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * Collects a free-text remark and returns it under "remark" with RESULT_OK.
 */
public class RemarksAty extends BaseAty {
    @ViewInject(R.id.aty_addcomment_edContent)
    private EditText etRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("备注");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_confirm: {
                String remark = Commonly.getViewText(etRemark);
                // An empty remark is refused with a toast and the screen stays open, so the caller
                // only ever gets RESULT_OK with a remark that passed this check.
                if (StringUtils.isEmpty(remark)) {
                    showToast("备注为空，请填写备注");
                } else {
                    // The result reuses the launching intent, so the caller also gets back any
                    // extras it sent, along with the remark.
                    this.setResult(
                            RESULT_OK,
                            getIntent().putExtra("remark",
                                    Commonly.getViewText(etRemark)));
                    finish();
                }
            }
                break;
        }
        // The base class still sees every menu selection, including the confirm item handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_remarks;
    }

    /**
     * No clients or state need setting up before the screen is used.
     */
    @Override
    protected void initialized() {

    }

    /**
     * Nothing is fetched; the screen only edits text locally.
     */
    @Override
    protected void requestData() {

    }
}
