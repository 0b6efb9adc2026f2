/*
 * Shows one goods item, chosen by the "g_id" extra, and lets the user set a purchase count that
 * starts from the "number" extra and stays between 0 and the loaded stock. initialized reads the
 * extras, requestData sends the goods-info request, and onComplete parses the reply into map, pics
 * and comment_list. It then fills the text views and attaches the picture pager and comment list
 * adapters, which read those same fields. The back button and the back key both return the count
 * and the breakfast flag to the caller as the result. setAnim can fly a view from a start point
 * toward the cart icon.
 */
package com.milatec.shakefox.ui.classification;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.ScreenUtils;
import cn.zero.android.common.view.PageIndicator;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.DateTool;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Cart;
import com.milatec.shakefox.https.Good;
import com.milatec.shakefox.ui.BaseAty;
import com.milatec.shakefox.ui.R;
import com.milatec.shakefox.ui.cart.CartAty;
import com.milatec.shakefox.ui.comment.AllCommentAty;
import com.milatec.shakefox.ui.member.LoginAty;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class NormalDetailsAty extends BaseAty implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.aty_breakast_imgvCart)
    public ImageView imgvCart;
    @ViewInject(R.id.aty_breakast_imgvSoldut)
    public ImageView imgvSoldut;
    @ViewInject(R.id.linearLayout)
    public LinearLayout linearLayout;
    @ViewInject(android.R.id.list)
    public LinearListView listView;
    @ViewInject(R.id.aty_breakast_viewpager)
    public ViewPager viewPager;
    @ViewInject(R.id.aty_breakast_pageindicator)
    public PageIndicator pageindicator;// 指示
    @ViewInject(R.id.ly_aty_breakast)
    private LinearLayout ly_aty_breakast;
    @ViewInject(R.id.aty_breakast_tvNewPrice)
    private TextView tvNewPrice;
    @ViewInject(R.id.aty_breakast_tvName)
    private TextView tvName;
    @ViewInject(R.id.aty_breakast_tvNum)
    private TextView tvBuyNum;
    @ViewInject(R.id.aty_breakast_tvMore)
    private TextView tvMore;
    @ViewInject(R.id.aty_breakast_linlayMore)
    private LinearLayout lyMore;
    @ViewInject(R.id.aty_breakast_tvOldPrice)
    public TextView tvOldPrice;
    @ViewInject(R.id.tv_breakast_sellNum)
    private TextView tvSellNum;
    @ViewInject(R.id.tv_breakast_storageNum)
    private TextView tvstorageNum;
    @ViewInject(R.id.tv_breakast_brief)
    private TextView tvProBrief;
    @ViewInject(R.id.aty_breakast_imgbtnAddition)
    private ImageView imgvAddition;
    @ViewInject(R.id.aty_breakast_imgbtnReduction)
    private ImageView imgvReduction;
    private ImageLoader imageLoader;
    private Good good;
    private String g_id;
    /**
     * Parsed goods-info reply; null until onComplete runs, which is why the add handler checks it
     * before reading "g_stock".
     */
    private Map<String, String> map;
    /**
     * Picture entries, each read by its "pic" key; their count sets both the pager page count and
     * the indicator size.
     */
    private List<Map<String, String>> pics;
    /**
     * Comment entries read by ListAdapter through the keys "member", "ctime", "content" and
     * "level".
     */
    private List<Map<String, String>> comment_list;
    /**
     * One square layout shared by the pager and by every page image, so each picture fills the
     * pager exactly.
     */
    private FrameLayout.LayoutParams params;
    private MyAdapter adapter;
    private int width;
    private Cart cart;
    private Bundle bundle;
    private ListAdapter listAdapter;
    private ViewGroup anim_mask_layout;
    private ImageView imgvBuy;
    /**
     * Comes in as an extra and goes back in the result; while true, tapping add only asks to clear
     * the breakfast choice.
     */
    private boolean ischooseBreakast;
    /**
     * Page the indicator is set to when the data arrive.
     */
    private int currentItem = 0;
    /**
     * Count shown in tvBuyNum; the click handlers keep it at 0 or more.
     */
    private int buynum = 0;


    @Override
    protected int getLayoutResId() {
        return R.layout.aty_breakast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        linearLayout.setVisibility(View.VISIBLE);
        imgvCart.setVisibility(View.GONE);// 隐藏购物车
        // Side of the square pager: the display width less 100 dp, e.g. 1080 px less 300 px (100
        // dp at that density) gives 780 px.
        width = Settings.displayWidth - ScreenUtils.dpToPxInt(100);
        params = new FrameLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER;
        viewPager.setLayoutParams(params);
        // Registering here lets onPageSelected move the indicator on each swipe.
        viewPager.setOnPageChangeListener(this);
        // Both adapters are built now but attached only in onComplete, after the lists they read
        // have been parsed.
        adapter = new MyAdapter();
        listAdapter = new ListAdapter();
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//旧价格在中间有条线
        // The sold-out badge stays hidden until the reply reports zero stock or off-sale.
        imgvSoldut.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initialized() {
        cart = new Cart();
        imageLoader = new ImageLoader(this);
        good = new Good();
        // The launching intent must carry "g_id"; "number" and "ischooseBreakast" fall back to 0
        // and false when absent.
        g_id = getIntent().getExtras().getString("g_id");
        buynum = getIntent().getExtras().getInt("number");
        ischooseBreakast = getIntent().getExtras().getBoolean("ischooseBreakast");
        // 显示购买数量
        tvBuyNum.setText(buynum + "");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The reply reaches onComplete, which recognises it by "goodInfo" in the request URL.
        good.goodInfo(g_id, AppConfig.getSchool_id(NormalDetailsAty.this), this);
    }

    @OnClick({R.id.aty_breakast_imgvCart, R.id.aty_breakast_imgvBack, R.id.aty_breakast_imgbtnReduction,
            R.id.aty_breakast_imgbtnAddition, R.id.aty_breakast_linlayMore, R.id.aty_breakast_tvMore})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 进入购物车
            case R.id.aty_breakast_imgvCart:
                if (!Config.isLogin()) {
                    showToast("请先登录!");
                    // Only the confirm button acts, opening the login screen; cancel has no
                    // listener.
                    showDialog("提示", "还未登陆，是否现在去登陆", "去登陆", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginAty.class, null);
                        }
                    }, null);
                } else {
                    bundle = new Bundle();
                    // Passes the cart screen the name "normal".
                    bundle.putString("name", "normal");
                    startActivity(CartAty.class, bundle);
                }
                break;
            // 返回
            case R.id.aty_breakast_imgvBack:
                // Reusing the launching intent returns the caller's own extras with the updated
                // count and flag written over them.
                Intent intent = getIntent();
                intent.putExtra("number", buynum);
                intent.putExtra("ischooseBreakast", ischooseBreakast);
                setResult(RESULT_OK, intent);
                finish();
                break;

            // 点击右边更多评论
            case R.id.aty_breakast_linlayMore:
                bundle = new Bundle();
                bundle.putString("g_id", g_id);
                startActivity(AllCommentAty.class, bundle);
                break;

            // 点击右边更多评论
            case R.id.aty_breakast_tvMore:
                bundle = new Bundle();
                bundle.putString("g_id", g_id);
                startActivity(AllCommentAty.class, bundle);
                break;
            // 购买数量减少
            case R.id.aty_breakast_imgbtnReduction:
                // Stops at 0 so the count never goes negative; taps at 0 change nothing.
                if (buynum > 0) {
                    --buynum;
                    tvBuyNum.setText(buynum + "");
                }
                break;
            // 购买数量增加
            case R.id.aty_breakast_imgbtnAddition:
                // While breakfast is chosen, a tap never changes the count: confirming only clears
                // the flag, so a second tap is needed to add.
                if (ischooseBreakast) {
                    showDialog("提示", "你已选择早餐，一下操作将会清空早餐订单，是否继续?", "确定", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ischooseBreakast = false;
                                }
                            }, null);
                    // Returning here skips both the stock check and the increment.
                    return;
                }
                // Adding stops once the count reaches the stock, or while the goods or their stock
                // have not loaded. For example, stock "5" blocks the tap that would make 6.
                if (map == null || TextUtils.isEmpty(map.get("g_stock"))
                        || buynum >= Integer.parseInt(map.get("g_stock"))) {
                    showDialog("提示", "购买数量不能超过库存");
                    return;
                }
                ++buynum;
                tvBuyNum.setText(buynum + "");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                // As with the back button, the count and the breakfast flag are put back.
                Intent intent = getIntent();
                intent.putExtra("number", buynum);
                intent.putExtra("ischooseBreakast", ischooseBreakast);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        pageindicator.setPage(position);
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr) {
        // Only goods-info replies are parsed here; every reply still goes on to the base class
        // below.
        if (requestUrl.contains("goodInfo"))// 商品详情
        {
            map = JSONUtils.parseKeyAndValueToMap(jsonStr);
            // "g_pic" and "comment_list" hold nested JSON, parsed into lists of maps.
            pics = JSONUtils.parseKeyAndValueToMapList(map.get("g_pic"));// 商品图片
            comment_list = JSONUtils.parseKeyAndValueToMapList(map.get("comment_list"));// 商品评论
            tvName.setText(map.get("g_name"));
            tvNewPrice.setText(map.get("present_price"));
            tvOldPrice.setText(map.get("original_price"));
            tvSellNum.setText(map.get("sale"));
            tvstorageNum.setText(map.get("g_stock"));
            tvProBrief.setText(map.get("g_desc"));
            // Sizes the indicator to the picture count before showing page currentItem.
            pageindicator.setMaxPage(ListUtils.getSize(pics));
            pageindicator.setPage(currentItem);
            // Attaching only now means getCount sees the freshly parsed lists.
            viewPager.setAdapter(adapter);
            listView.setAdapter(listAdapter);
            // 库存为0或已下架时,禁止点击加减
            if (TextUtils.equals(map.get("g_stock"), "0") || TextUtils.equals(map.get("is_sale"), "0")) {
                imgvSoldut.setVisibility(View.VISIBLE);
                imgvAddition.setVisibility(View.INVISIBLE);
                imgvReduction.setVisibility(View.INVISIBLE);
                tvBuyNum.setVisibility(View.INVISIBLE);
            }
        }
        // Called for every reply, goods-info or not.
        super.onComplete(requestUrl, jsonStr);
    }

    // ---ViewPageAdapter--

    class MyAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(pics);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(NormalDetailsAty.this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder shows until the image loader replaces it.
            imageView.setImageResource(R.drawable.ic_goods);
            imageLoader.disPlay(imageView, pics.get(position).get("pic"));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops that position.
            container.removeView((View) object);
        }

    }

    // list适配器
    class ListAdapter extends BaseAdapter {

        /**
         * One holder field reassigned on every getView call, taken either from a new row or from a
         * recycled row's tag.
         */
        private ViewHolder viewHolder;
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public int getCount() {
            return ListUtils.getSize(comment_list);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return comment_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This map is one comment entry and hides the activity's goods map inside this method.
            Map<String, String> map = getItem(position);
            // The author data is nested JSON, parsed again on every bind.
            Map<String, String> member = JSONUtils.parseKeyAndValueToMap(map.get("member"));
            if (convertView == null) {
                // Inflated without attaching so the list adds the row itself; the holder is
                // injected once and kept as the tag.
                convertView = LayoutInflater.from(NormalDetailsAty.this).inflate(R.layout.listitem_breakast, parent,
                        false);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row reuses its holder, so all five fields are overwritten below.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            imageLoader.disPlay(viewHolder.imgvHead, member.get("m_head"));// 用户头像
            viewHolder.tvName.setText(member.get("m_nickname"));
            // "ctime" is a timestamp turned into text by DateTool.
            viewHolder.tvTime.setText(DateTool.timestampToStrTime(map.get("ctime")));
            viewHolder.tvComment.setText(map.get("content"));
            // "level" becomes the bar's progress, e.g. "4" gives 4; text that is not a whole
            // number makes parseInt throw NumberFormatException.
            viewHolder.ratingB_comment.setProgress(Integer.parseInt(map.get("level")));
            return convertView;
        }

        /**
         * Fields are filled by ViewUtils.inject from their ViewInject ids.
         */
        class ViewHolder {
            @ViewInject(R.id.listitem_breakast_tvName)
            public TextView tvName;
            @ViewInject(R.id.listitem_breakast_tvTime)
            public TextView tvTime;
            @ViewInject(R.id.listitem_breakast_comment_rbStar)
            public RatingBar ratingB_comment;
            @ViewInject(R.id.listitem_breakast_tvComment)
            public TextView tvComment;
            @ViewInject(R.id.listitem_breakast_imgvHead)
            public ImageView imgvHead;// 头像
        }

    }

    /**
     * Adds a transparent full-window layer to the decor view, puts v on it at start_location
     * (window coordinates), and animates it toward the cart icon; v is hidden when the animation
     * ends.
     */
    private void setAnim(final View v, int[] start_location) {
        anim_mask_layout = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        anim_mask_layout.addView(animLayout);
        animLayout.addView(v);
        // 动画执行的位置
        int x = start_location[0];
        int y = start_location[1];
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins place v at the start point inside the full-window layer.
        lp1.leftMargin = x;
        lp1.topMargin = y;
        v.setLayoutParams(lp1);
        int[] end_location = new int[2];// 购物车的坐标
        imgvCart.getLocationInWindow(end_location);
        // Horizontal offset that ends 40 px from the left edge, e.g. start x 300 gives -260; the
        // vertical offset is the gap to the cart's top, e.g. cart y 100 and start y 500 give -400.
        int endX = 0 - start_location[0] + 40;// 动画移动的屏幕的位置
        int endY = end_location[1] - start_location[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        // Linear horizontal motion paired with accelerating vertical motion traces a curve rather
        // than a straight line.
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        // false keeps each animation's own interpolator instead of one shared by the set.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The set's duration is applied to both animations, so they start and end together.
        set.setDuration(800);// 动画的执行时间
        v.startAnimation(set);
        // 动画监听
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding v at the end stops it from showing again at its start point.
                v.setVisibility(View.GONE);
            }
        });
    }

}
