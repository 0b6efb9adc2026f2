/*
 * Lets the user pick a city and then a school, and saves the choice before opening the main
 * screen. requestData starts an address request through Area with this activity passed in, and
 * onComplete fills cityList, schoolList and the parallel name and id arrays from the returned
 * JSON, along with a default school and area. The city dialog has to run before the school dialog,
 * because it sets noCityPicked to false and builds the school arrays for the chosen area. The
 * btnStorl click writes school_name, school_id and area_id to preferences, and MainAty reads them
 * back when its index tab is checked.
 */
package com.milatec.shakefox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.shakefox.config.AppConfig;
import com.milatec.shakefox.https.Area;
import com.milatec.shakefox.ui.member.LoginAty;

import java.util.List;
import java.util.Map;

public class FirstLoginAty extends BaseAty {
	
	@ViewInject(R.id.aty_firstlogin_tvSchool)
	private TextView tvSchool;
	@ViewInject(R.id.aty_firstlogion_tvCity)
	private TextView tvCity;
	@ViewInject(R.id.aty_first_login)
	private TextView tvLog;
	@ViewInject(R.id.aty_first_login_btnStorl)
	private Button btnStorl;
	@ViewInject(R.id.aty_first_login_btnLogin)
	private Button btnLogin;
	
	private String schoolName;
	private String schoolId;
	/**
	 * "-1" is also the default MainAty uses when it reads area_id, so an unsaved area and this
	 * starting value are the same.
	 */
	private String areaId="-1";
	
	/**
	 * schoolArray and schoolIdArray are parallel, so the name at index i belongs to the id at
	 * index i; cityArray and areaIdArray pair up the same way.
	 */
	private String[] schoolArray;
	private String[] cityArray;
	private String[] areaIdArray;
	private String[] schoolIdArray;
	
	private List<Map<String, String>> cityList;
	private List<Map<String, String>> schoolList;
	
	/**
	 * Stays true until a city is chosen in the dialog, and while it is true a toast replaces the
	 * school dialog.
	 */
	private boolean noCityPicked = true;
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_firstlogin;
	}

	@Override
	protected void initialized() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logged-in users see a confirm button and no login option, while guests see a browse
		// button plus the login entry.
		if(Config.isLogin()){
			btnStorl.setText("确定");
			tvLog.setVisibility(View.GONE);
			btnLogin.setVisibility(View.GONE);
		}else{
			btnStorl.setText("随便逛逛");
			tvLog.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void requestData() {
		showProgressContent();
		Area area = new Area();
		area.addressList(this);
	}
	
	@Override
	@OnClick({R.id.aty_firstlogion_tvCity,R.id.aty_firstlogin_tvSchool,R.id.aty_first_login_btnStorl,R.id.aty_first_login_btnLogin})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_firstlogion_tvCity:
				new AlertDialog.Builder(this).setTitle("请选择城市").setItems(cityArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tvCity.setText(cityArray[which]);
						tvSchool.setText("请选择学校");
						noCityPicked=false;
						areaId=areaIdArray[which];
						// Choosing a city clears any earlier school choice and then collects the
						// schools whose area_id equals the chosen one. For example, two matching
						// schools A (id 5) and B (id 9) give temp "A,B," and idTemp "5,9,", which
						// after trimming split into {"A","B"} and {"5","9"}.
						schoolName="";
						schoolId="";
						schoolArray=new String[0];
						schoolIdArray=new String[0];
						String temp = "";
						String idTemp ="";
						for(Map<String, String> map : schoolList){
							if(map.get("area_id").equals(areaId)){
								temp+=map.get("school_name")+",";
								idTemp+=map.get("school_id")+",";
							}
						}
						// This drops the trailing comma. It is skipped when no school belongs to
						// the chosen area, whose school list then stays empty.
						if(!temp.equals("")){
							temp=temp.substring(0, temp.length()-1);
							idTemp=idTemp.substring(0, idTemp.length()-1);
							schoolArray=temp.split(",");
							schoolIdArray=idTemp.split(",");
						}
						
					}
				}).show();
				
			break;
		case R.id.aty_firstlogin_tvSchool:
				if(noCityPicked == true){
					 showToast("请先选择城市");
				}else{
					new AlertDialog.Builder(this).setTitle("请选择学校").setItems(schoolArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvSchool.setText(schoolArray[which]);
							schoolName=schoolArray[which];
							schoolId=schoolIdArray[which];
						}
					}).show();
				}
			break;
		case R.id.aty_first_login_btnStorl:
				SharedPreferences share=getSharedPreferences(AppConfig.PREF_KEY_FIST_FLOG,Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=share.edit();
				// Saves whatever values are current, so if nothing was picked in the dialogs, the
				// values from onComplete (or "-1" for area_id) are stored.
				editor.putString("school_name", schoolName);
				editor.putString("school_id", schoolId);
				editor.putString("area_id", areaId);
				editor.commit();
				startActivity(MainAty.class, null);
				this.finish();
			break;
		case R.id.aty_first_login_btnLogin:
				startActivity(LoginAty.class, null);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onComplete(String requestUrl, String jsonStr) {
		// school_id and area_id come from the top level of the response and serve as the
		// preselected school and area.
		schoolId=JSONUtils.parseKeyAndValueToMap(jsonStr).get("school_id");
		areaId=JSONUtils.parseKeyAndValueToMap(jsonStr).get("area_id");
		cityList=JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(jsonStr).get("area_list"));
		if(cityList!=null){
			cityArray=new String[cityList.size()];
			areaIdArray=new String[cityList.size()];
			for(int i=0;i<cityList.size();i++){
				cityArray[i]=cityList.get(i).get("area_name");
				areaIdArray[i]=cityList.get(i).get("area_id");
			}
		}
		schoolList=JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(jsonStr).get("school_list"));
		if(schoolList!=null){
			// Copies the name of the school whose id equals schoolId; if several entries match,
			// the last one wins.
			for(Map<String, String> map : schoolList){
				if(schoolId.equals(map.get("school_id"))){
					schoolName=map.get("school_name");
				}
			}
		}
		
		super.onComplete(requestUrl, jsonStr);
	}

	
}
