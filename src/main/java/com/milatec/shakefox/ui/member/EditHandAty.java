/*
 * Lets the user pick a new avatar image and upload it. initialized shows the current avatar from
 * the user info's m_head. The choose button opens a content picker. onActivityResult writes the
 * picked content to a cache file and sends it with the member's m_id to the editHead request. The
 * reply's message is shown as a toast before the screen reports AppConfig.RESULT_CODE and closes.
 */
package com.milatec.shakefox.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.MemberCenter;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 修改头像
 *
 */
public class EditHandAty extends BaseAty {

    /** Request code of the picture picker. */
    private static final int PICK_IMAGE = 1;

    @ViewInject(R.id.edit_hand_imgv_head)
    private ImageView imgvHead;

    private MemberCenter memberCenter;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_edit_hand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("头像");
    }

    @Override
    protected void initialized() {
        memberCenter = new MemberCenter();
        new ImageLoader(this).disPlay(imgvHead, application.getUserInfo().get("m_head"));
    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.edit_hand_fbtn_choose})
    public void onClick(View v) {
        switch (v.getId()) {
            /** 选择图片 **/
            case R.id.edit_hand_fbtn_choose:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The picker accepts any image MIME type.
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
        }
    }

    /**
     * The picked picture is copied into the cache dir and that file is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick, and a result that has no content URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Every upload reuses and overwrites the same cache file name.
        File file = new File(getCacheDir(), "head.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Reads the whole picked stream into memory and writes it to the file. An IOException
            // while reading or writing shows a toast and uploads nothing.
            out.write(ApiTool.readAll(getContentResolver().openInputStream(data.getData())));
            out.close();
        } catch (IOException e) {
            showToast("图片读取失败");
            return;
        }
        memberCenter.editHead(application.getUserInfo().get("m_id"), file, this);
        showProgressDialog();
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        removeProgressDialog();
        showToast(JSONUtils.parseKeyAndValueToMap(jsonStr).get("message"));
        // Reports AppConfig.RESULT_CODE to the launching screen for any reply that reaches
        // onComplete, whatever its message says.
        setResult(AppConfig.RESULT_CODE);
        finish();
    }

}
