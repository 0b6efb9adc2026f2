/*
 * Reports a recharge to the server. addRecharge posts the member id, token, amount, type and
 * status as body fields through the shared ApiTool to the addRecharge action under this class's
 * simple name.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Recharge {

	private String modelName = getClass().getSimpleName();
	private ApiTool apiTool = new ApiTool();
	
	/**
	 * @param mid 会员ID
	 * @param type 方式
	 * @param token 充值单号
	 * @param rechargeMoney 充值金额
	 * @param status 充值状态
	 */
	public void addRecharge(String mid,String token,String rechargeMoney,String type,String status,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", mid);
		params.addBodyParameter("token", token);
		// The amount is sent as the given string under recharge_money, with no formatting or
		// check.
		params.addBodyParameter("recharge_money", rechargeMoney);
		params.addBodyParameter("type", type);
		params.addBodyParameter("status", status);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "addRecharge", params, apiListener);
	}
}
