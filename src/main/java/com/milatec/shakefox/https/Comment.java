/*
 * Client for the server's Comment module. It lists one user's comments or one good's comments page
 * by page via GET, and posts a new comment together with its picture files as body parameters.
 */
package com.milatec.shakefox.https;

import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.milatec.shakefox.config.AppConfig;

import java.io.File;

public class Comment {

	private ApiTool apiTool;
	private String modelName;

	public Comment() {
		modelName=getClass().getSimpleName();
		apiTool = new ApiTool();
	}

	public void myComment(String m_id,String p,ApiListener apiListener){
		RequestParams params =new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		// p carries the page, as in commentList, which sends its page argument under the same key.
		params.addQueryStringParameter("p", p);
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/myComment", params, apiListener);
	}
	public void addComment(String gid,String mid,java.util.List<File> picture,String level,String content ,String or_id,ApiListener apiListener){
		RequestParams params = new RequestParams();
		// The arguments gid and mid are sent under the server's keys g_id and m_id.
		params.addBodyParameter("g_id", gid);
		params.addBodyParameter("m_id", mid);
		// Pictures are sent as picture0, picture1 and so on, in list order; an empty list adds no
		// picture fields.
		for (int i = 0; i <ListUtils.getSize(picture); i++) {
			params.addBodyParameter("picture"+i, picture.get(i));
		}
		params.addBodyParameter("level", level);
		params.addBodyParameter("content", content);
		// or_id is sent as given, after the rating level and text.
		params.addBodyParameter("or_id", or_id);
		apiTool.postApi(AppConfig.HTTP_URL+modelName+"/addComment", params, apiListener);
	}
	
	/**
	 * 评论列表
	 * @param g_id
	 * @param page
	 * @param apiListener
	 */
	public void commentList(String g_id,String page,
			ApiListener apiListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("g_id", g_id);
		// The page argument goes under the key p.
		params.addQueryStringParameter("p", page);
		apiTool.getApi(AppConfig.HTTP_URL+modelName+"/commentList", params, apiListener);
	}
}
