/*
 * Fetches the school's payment time slots and hands the slot texts for one deal type to a
 * PayTimeLiset callback. The constructor stores the type and starts the request at once. When the
 * reply arrives, all four lists are parsed into public fields and the array for the chosen type is
 * passed to times(); an exception or error reply calls error() instead. Each getter maps one list
 * to an array of its entries' time values.
 */
package com.milatec.shakefox.util;

import android.content.Context;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.milatec.frame.web.ApiListener;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 付款时间列表操作类
 * 
 *
 */
public class PayTimeList {

	/**
	 * Receives the result; it is called from the request listener, not directly from the
	 * constructor.
	 */
	private PayTimeLiset payTimeLiset;

	private Context context;

	/** 1秒杀 2整店折扣 3早餐 4 团购 */
	public int type;// 类型

	/**
	 * These lists stay null until the reply is parsed, so the getters depend on the reply having
	 * arrived.
	 */
	public List<Map<String, String>> sec_list;// 秒杀时间段

	public List<Map<String, String>> bomb_list;// 整店折扣时间段

	public List<Map<String, String>> bre_list;// 早餐时间段

	public List<Map<String, String>> org_list;// 团购时间段

	private Order order;

	/**
	 * 
	 * @param context
	 * @param type
	 *            1秒杀 2整店折扣 3早餐 4 团购
	 * @param payTimeLiset
	 */
	public PayTimeList(Context context, int type, PayTimeLiset payTimeLiset) {
		this.context = context;
		this.payTimeLiset = payTimeLiset;
		this.type = type;
		order = new Order();
		// The request starts during construction, so the callback can fire any time after the
		// constructor returns.
		getAlltime();
	}

	// 获取所有付款时间段列表
	private void getAlltime() {
		order.timeList(AppConfig.getSchool_id(context), new ApiListener() {

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onException(Exception e) {
				payTimeLiset.error();
			}

			@Override
			public void onError(Map<String, String> error) {
				payTimeLiset.error();
			}

			@Override
			public void onComplete(String requestUrl, String jsonStr) {
				// Each deal type's slots live under their own key in the reply.
				Map<String, String> map = JSONUtils.parseKeyAndValueToMap(jsonStr);
				sec_list = JSONUtils.parseKeyAndValueToMapList(map.get("sec_list"));
				bomb_list = JSONUtils.parseKeyAndValueToMapList(map.get("bomb_list"));
				bre_list = JSONUtils.parseKeyAndValueToMapList(map.get("bre_list"));
				org_list = JSONUtils.parseKeyAndValueToMapList(map.get("org_list"));
				// Only the list matching type is delivered. An unknown type delivers nothing; a failed
				// request reaches error().
				switch (type) {
				case 1:
					payTimeLiset.times(getSecTimes());
					break;
				case 2:
					payTimeLiset.times(getBombTimes());
					break;
				case 3:
					payTimeLiset.times(getBreTimes());
					break;
				case 4:
					payTimeLiset.times(getOrgTimes());
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancelled() {

			}
		});
	}

	/**
	 * 获取秒杀支付时间段
	 * 
	 * @return
	 */
	public String[] getSecTimes() {
		List<String> list = new ArrayList<String>();
		// Takes each slot's time value in list order; for example, two slot entries give a
		// two-element array.
		for (Map<String, String> map : sec_list) {
			list.add(map.get("time"));
		}
		// The array is sized to the list, so toArray fills it in place rather than allocating
		// another.
		return list.toArray(new String[ListUtils.getSize(sec_list)]);
	}

	/**
	 * 获取整店折扣时间段
	 * 
	 * @return
	 */
	public String[] getBombTimes() {
		List<String> list = new ArrayList<String>();
		for (Map<String, String> map : bomb_list) {
			list.add(map.get("time"));
		}
		return list.toArray(new String[ListUtils.getSize(bomb_list)]);
	}

	/**
	 * 获取早餐支付时间段
	 * 
	 * @return
	 */
	public String[] getBreTimes() {
		List<String> list = new ArrayList<String>();
		for (Map<String, String> map : bre_list) {
			list.add(map.get("time"));
		}
		return list.toArray(new String[ListUtils.getSize(bre_list)]);
	}

	/**
	 * 获取团购支付时间段
	 * 
	 * @return
	 */
	public String[] getOrgTimes() {
		List<String> list = new ArrayList<String>();
		for (Map<String, String> map : org_list) {
			list.add(map.get("time"));
		}
		return list.toArray(new String[ListUtils.getSize(org_list)]);
	}

	public interface PayTimeLiset {
		/**
		 * 错误
		 */
		public void error();

		/**
		 * 付款时间段
		 * 
		 * @param times
		 */

		public void times(String[] times);
	}
}
