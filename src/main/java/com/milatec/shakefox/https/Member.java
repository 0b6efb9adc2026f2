/*
 * Wraps the member account calls of the remote API: sending a verification code, registering in
 * two steps, logging in by phone, resetting a password in two steps, changing a password and
 * logging in through a third party. Each method packs its arguments into a new xUtils
 * RequestParams and hands it, with an endpoint URL ending in this class's simple name and the
 * action name, to an ApiTool. Results come back only through the supplied ApiListener. Nothing
 * here keeps state between the paired steps, so the phone must be passed again on the second step.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Member {

	/**
	 * Resolved at run time through getClass(), so the path segment is "Member" here, but it would
	 * be a subclass's name if this class were extended; renaming the class changes every endpoint.
	 */
	private String modelName = getClass().getSimpleName();
	/**
	 * Created once per instance and reused by every call except threeLogin.
	 */
	private ApiTool apiTool = new ApiTool();
	/**
	 * @param phone 手机号码
	 */
	public void sendVerify(String phone,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName +"/"+"sendVerify", params, apiListener);
	}

	/**
	 * @param phone 手机号码
	 * @param verify 验证码
	 */
	public void register_1(String phone,String verify,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("verify", verify);
		// Sends the phone together with the code obtained after sendVerify; the password fields
		// are sent later by register_2.
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "register_1", params, apiListener);
	}
	
	/**
	 * @param password1 确认密码
	 * @param invite_code 邀请码
	 * @param phone 手机号码
	 * @param password 密码
	 */
	public void register_2(String password,String password1,String invite_code,String phone,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("password1", password1);
		params.addQueryStringParameter("invite_code", invite_code);
		params.addQueryStringParameter("phone", phone);
		// Both password fields are forwarded as given, and nothing in this method compares them.
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "register_2", params, apiListener);
	}
	
	/**
	 * @param phone 手机号码
	 * @param password 密码
	 */
	public void login(String phone,String password,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("password", password);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "login", params, apiListener);
	}
	
	/**
	 * @param phone 手机号码
	 * @param verify 验证码
	 */
	public void findPass_1(String phone,String verify,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("verify", verify);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "findPass_1", params, apiListener);
	}
	
	/**
	 * @param new_pass 新密码
	 * @param new_pass1 确认密码
	 */
	public void findPass_2(String phone,String new_pass,String new_pass1,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("new_pass", new_pass);
		params.addQueryStringParameter("new_pass1", new_pass1);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName +"/"+"findPass_2", params, apiListener);
	}
	

	/**
	 * @param oldPassword	旧密码
	 * @param confirmPassword	确认密码
	 * @param newPassword	新密码
	 */ 
	public void editPassword(String mId, String oldPassword,
			String confirmPassword, String newPassword,ApiListener apiListener){
		RequestParams params = new RequestParams();
		// Unlike the query-string calls above, these fields go in the request body and the request
		// goes through postApi.
		params.addBodyParameter("m_id", mId);
		params.addBodyParameter("old_password", oldPassword);
		params.addBodyParameter("confirm_password", confirmPassword);
		params.addBodyParameter("new_password", newPassword);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "editPassword", params, apiListener);
	}
	
	
	/**
	 * @param m_nickname 昵称
	 * @param type 登陆类型
	 * @param open_id 第三方登陆唯一id
	 */
	public void threeLogin(String open_id,String m_nickname,String type,ApiListener apiListener){
		RequestParams params = new RequestParams();
		// The id is sent under the key openid, which has no underscore, unlike the Java parameter
		// name.
		params.addBodyParameter("openid", open_id);
		params.addBodyParameter("m_nickname", m_nickname);
		params.addBodyParameter("type", type);
		// This local ApiTool shadows the field, so this call does not use the shared instance.
		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "threeLogin", params, apiListener);
	}
}
