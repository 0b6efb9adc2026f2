/*
 * Client calls for the logged-in member's own data: profile, nickname, avatar, shipping addresses,
 * a single log entry, and paged lists of messages, bonuses, cash, gold beans, exchanges and
 * orders. Each method builds a new RequestParams from its arguments and passes it to the shared
 * ApiTool with a URL ending in this class's simple name and the action name, so responses arrive
 * only through the ApiListener. Reads, nickname edits and address deletion use query parameters
 * with getApi. Avatar upload and address writes put fields in the body and use postApi. Every call
 * except logInfo sends the member as m_id.
 */
package com.milatec.shakefox.https;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;

public class MemberCenter {

	/**
	 * Taken from getClass() at run time, so the URL segment is this class's simple name, or a
	 * subclass's name if the class is extended.
	 */
	private String modelName = getClass().getSimpleName();
	/**
	 * One ApiTool per instance, shared by all of this class's calls.
	 */
	private ApiTool apiTool = new ApiTool();

	public void memberInfo(String mId, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", mId);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName +"/"+"memberInfo", params, apiListener);
	}

	public void editNickname(String mId, String mNickname, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", mId);
		params.addQueryStringParameter("m_nickname", mNickname);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName+"/"+"editNickname", params, apiListener);
	}

	public void editHead(String mId, File mHead, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", mId);
		// xUtils sends a File body parameter as a file part of a multipart body, so the image
		// itself is uploaded rather than a path string.
		params.addBodyParameter("m_head", mHead);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "editHead", params, apiListener);
	}

	/**
	 * @param phone 收货人手机
	 * @param rId 所处区域id
	 * @param address 收货人详细地址
	 * @param name 收件人
	 * @param isDefault 默认地址
	 */
	public void addAddress(String mId, String phone, String rId,
			String address, String name, String isDefault, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", mId);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("r_id",rId);
		params.addBodyParameter("address", address);
		params.addBodyParameter("name", name);
		// is_default is passed as a string; this method does not check which values are accepted.
		params.addBodyParameter("is_default", isDefault);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + modelName+"/"+"addAddress", params, apiListener);
	}

	/**
	 * @param phone 收货人手机
	 * @param rId 所处区域id
	 * @param address 收货人详细地址
	 * @param name 收件人
	 * @param isDefault 默认地址
	 */
	public void editAddress(String addressId,String mId, String phone, String rId,
			String address, String name, String isDefault, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// Sends the same fields as addAddress plus address_id, which picks the stored address to
		// change.
		params.addBodyParameter("address_id", addressId);
		params.addBodyParameter("m_id", mId);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("r_id",rId);
		params.addBodyParameter("address", address);
		params.addBodyParameter("name", name);
		params.addBodyParameter("is_default", isDefault);
		apiTool.postApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "editAddress", params, apiListener);
	}

	public void myAddress(String mId, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", mId);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "myAddress", params, apiListener);
	}
	
	/**
	 * @param mid 用户id
	 */
	public void myMessage(String mid,String p,ApiListener apiListener){
		RequestParams params =  new RequestParams();
		params.addQueryStringParameter("m_id", mid);
		// p carries the page to fetch; myBonus, myCash, goldBean and myOrder take it the same way.
		params.addQueryStringParameter("p", p);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "myMessage", params, apiListener);
	}
	
	public void logInfo(String logid,ApiListener apiListener){
		RequestParams params =  new RequestParams();
		// Looks up one entry by log_id alone, with no member id attached.
		params.addQueryStringParameter("log_id", logid);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "logInfo", params, apiListener);
		
	}

	public void deleteAddress(String addressId, String mid,
			ApiListener apiListener) {
		RequestParams params =  new RequestParams();
		// Deletion uses query parameters and getApi, while adding and editing an address post body
		// fields.
		params.addQueryStringParameter("address_id", addressId);
		params.addQueryStringParameter("m_id",mid);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName +  "/" + "deleteAddress", params, apiListener);
	}
	
	
	public void myBonus(String mid,String p, ApiListener apiListener) {
		RequestParams params =  new RequestParams();
		params.addQueryStringParameter("m_id", mid);
		params.addQueryStringParameter("p",p);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "myBonus", params, apiListener);
	}
	
	public void myCash(String mid,String p, ApiListener apiListener){
		RequestParams params =  new RequestParams();
		params.addQueryStringParameter("m_id", mid);
		params.addQueryStringParameter("p",p);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "myCash", params, apiListener);
		
	}

	public void goldBean(String mid,String p, ApiListener apiListener){
		RequestParams params =  new RequestParams();
		params.addQueryStringParameter("m_id", mid);
		params.addQueryStringParameter("p", p);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "goldBean", params, apiListener);
		
	} 

	public void myExchange(String mid,ApiListener apiListener){
		RequestParams params = new RequestParams();
		// Unlike the other list calls, no page parameter is sent here.
		params.addQueryStringParameter("m_id", mid);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "myExchange", params, apiListener);
		
	}
	
	public void myOrder(String m_id,String p,String school_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("p", p);
		// school_id is sent alongside the member and page, narrowing the order list to one school.
		params.addQueryStringParameter("school_id", school_id);
		apiTool.getApi("http://admin.api-host.example/index.php/Api/" + modelName + "/" + "myOrder", params, apiListener);
		
	}
}
