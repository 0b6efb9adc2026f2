/*
 * Client calls for ordering: reading a member's bonus and cash lists, creating orders of four
 * kinds, confirming payment for three of them, recalling or confirming an order, and reading
 * delivery and time lists for a school. Each method first replaces the apiTool field with a new
 * ApiTool, then fills a new RequestParams and hands it to that tool with a URL ending in this
 * class's simple name and the action name. Order creation and payment confirmation put their
 * fields in the body and use postApi. List and order-status calls use query parameters and getApi.
 * Every response arrives only through the supplied ApiListener.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Order {
	/**
	 * Not set at construction; each method assigns a fresh ApiTool before using it, so the field
	 * only ever holds the tool from the latest call.
	 */
	ApiTool apiTool;
	/**
	 * Taken from getClass() at run time, so the URL segment is this class's simple name, or a
	 * subclass's name if the class is extended.
	 */
	String module = getClass().getSimpleName();

	/**
	 * 获取用户的优惠券列表
	 */
	public void bonus(String m_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// bonus and cash both send only m_id and differ just in the action name.
		params.addQueryStringParameter("m_id", m_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "bonus",
				params, apiListener);
	}

	/**
	 * 获取余额列表
	 */
	public void cash(String m_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "cash", params,
				apiListener);
	}

	public void addBreOrder(String area_id, String school_id, String g_id_json,
			String m_id, String goods_price, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// g_id_json goes out as a single string field; this method neither builds nor checks its
		// content.
		params.addBodyParameter("g_id_json", g_id_json);
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter("school_id", school_id);
		params.addBodyParameter("m_id", m_id);
		// goods_price is the caller's string as given; no total is computed here.
		params.addBodyParameter("goods_price", goods_price);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "addBreOrder",
				params, apiListener);

	}

	/**
	 * 加入秒杀订单 
	 */
	public void addSecOrder(String area_id, String school_id, String g_id_json,
			String m_id, String goods_price, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// Sends the same five keys as addBreOrder; only the action name differs.
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter("school_id", school_id);
		params.addBodyParameter("g_id_json", g_id_json);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods_price", goods_price);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "addSecOrder",
				params, apiListener);
	}

	/**
	 * 加入零元购订单
	 */
	public void addBombOrder(String area_id, String school_id,
			String g_id_json, String m_id, String goods_price,
			ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// Sends the same five keys as addBreOrder and addSecOrder, again differing only in the
		// action name.
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter("school_id", school_id);
		params.addBodyParameter("g_id_json", g_id_json);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods_price", goods_price);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "addBombOrder",
				params, apiListener);
	}

	/**
	 * 加入正常订单
	 */
	public void addOrgOrder(String area_id, String g_id_json, String m_id,
			String goods_price, String school_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// The parameter order differs from the other add calls, with school_id last, though the
		// same five keys are sent.
		params.addBodyParameter("area_id", area_id);
		params.addBodyParameter("g_id_json", g_id_json);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods_price", goods_price);
		params.addBodyParameter("school_id", school_id);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "addOrgOrder",
				params, apiListener);
	}

	/**
	 * 获取配送列表
	 */
	public void deliveryList(String school_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// Keyed by school alone, with no member id.
		params.addQueryStringParameter("school_id", school_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "deliveryList",
				params, apiListener);
	}

	/**
	 * 确认秒杀支付
	 */
	public void confirmBre(String is_success, String or_id, String d_id,
			String pay_type, String time, String m_id, String school_id,
			ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// is_success and time are forwarded as strings; this class neither sets nor checks them.
		params.addBodyParameter("is_success", is_success);
		params.addBodyParameter("or_id", or_id);
		// confirmBre sends d_id where confirmBomb and confirmOrg send address_id.
		params.addBodyParameter("d_id", d_id);
		params.addBodyParameter("pay_type", pay_type);
		params.addBodyParameter("time", time);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("school_id", school_id);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "confirmBre",
				params, apiListener);
	}

	/**
	 * 确认零元购支付
	 */
	public void confirmBomb(String is_success, String or_id, String address_id,
			String pay_type, String time, String m_id, String school_id,
			ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_success", is_success);
		params.addBodyParameter("or_id", or_id);
		// Apart from address_id, the keys match confirmBre.
		params.addBodyParameter("address_id", address_id);
		params.addBodyParameter("pay_type", pay_type);
		params.addBodyParameter("time", time);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("school_id", school_id);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "confirmBomb",
				params, apiListener);
	}

	/**
	 * 确认普通订单支付
	 */
	public void confirmOrg(String is_success, String or_id, String address_id,
			String pay_type, String time, String m_id, String cash_id,
			String bonus_id, String breaks, String remark, String order_price,
			String school_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_success", is_success);
		params.addBodyParameter("or_id", or_id);
		params.addBodyParameter("address_id", address_id);
		params.addBodyParameter("pay_type", pay_type);
		params.addBodyParameter("time", time);
		params.addBodyParameter("m_id", m_id);
		// Only confirmOrg sends cash_id, bonus_id, breaks, remark and order_price. All of them go
		// out as given, and no price is worked out here.
		params.addBodyParameter("cash_id", cash_id);
		params.addBodyParameter("bonus_id", bonus_id);
		params.addBodyParameter("breaks", breaks);
		params.addBodyParameter("remark", remark);
		params.addBodyParameter("order_price", order_price);
		params.addBodyParameter("school_id", school_id);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "confirmOrg",
				params, apiListener);
	}

	/**
	 * 撤回订单
	 */
	public void recallOrder(String or_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// recallOrder and confirmOrder both send only or_id and differ just in the action name.
		params.addQueryStringParameter("or_id", or_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "recallOrder",
				params, apiListener);
	}

	/**
	 * 确认订单
	 */
	public void confirmOrder(String or_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("or_id", or_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "confirmOrder",
				params, apiListener);
	}

	/**
	 * 获取公共配送时间
	 */
	public void breaksList(String school_id, String m_id,
			ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("school_id", school_id);
		// Adds m_id to the school filter that timeList uses on its own.
		params.addQueryStringParameter("m_id", m_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "breaksList",
				params, apiListener);
	}

	/**
	 * 获取公用时间库表
	 */
	public void timeList(String school_id, ApiListener apiListener) {
		apiTool = new ApiTool();
		RequestParams params = new RequestParams();
		// Sends only school_id, unlike breaksList, which also sends the member.
		params.addQueryStringParameter("school_id", school_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + module + "/" + "timeList", params,
				apiListener);
	}
}
