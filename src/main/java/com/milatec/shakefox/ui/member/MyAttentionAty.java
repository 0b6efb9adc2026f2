/*
 * "My attention" screen that only sets its title and layout. It loads no data and handles no
 * input, so its content is whatever the layout shows.
 */
package com.milatec.shakefox.ui.member;

import android.os.Bundle;

import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;

/**
 * 我的关注
 *
 */
public class MyAttentionAty extends BaseAty {

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_my_attention;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的关注");
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

}
