/*
 * Binds a phone number to the account through a form with an area-code picker, an SMS-code button
 * and a done button. The code button sends the number to the SMS endpoint and starts a countdown
 * that a Handler runnable updates once a second. The done button checks the number, code and
 * password fields in that order and calls bindPhone. On success bindPhone stores the returned user
 * and the phone and password in preferences, then opens EditUserInfoActivity; on failure it shows
 * the server's field errors or message. onDestroy removes the pending countdown and cancels all
 * queued requests.
 */
package com.qualazo.huatangji.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.JSONParser;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity{

	private AQuery aq;
	private RequestQueue mQueue;
		
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_bind_phone);
	        aq = new AQuery(this);
	        mQueue=Volley.newRequestQueue(getApplicationContext()); 
	        

			aq.id(R.id.btn_left).clicked( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			aq.id(R.id.top_title).text("绑定手机号");
			aq.id(R.id.getCode_btn).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtil.show(context, "获取短信验证码");
				}
			});
	        // The name and code arrays are matched by index, so the picked row's code replaces the
	        // area code text; both resources must list their entries in the same order.
	        aq.id(R.id.area_code_tv).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog ad;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					final String[] area_name_arr = context.getResources().getStringArray(R.array.area_name);
					final String[] area_code_arr = context.getResources().getStringArray(R.array.area_code);
					ad = builder.setItems(area_name_arr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								aq.id(R.id.area_code_tv).text(area_code_arr[which]);
							}
						}).create();
					ad.show();
				}
			});
	        aq.id(R.id.done_btn).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The full number is sent as area code, "-", then the typed number; only the
					// typed part is checked for emptiness.
					String phoneNum = aq.id(R.id.area_code_tv).getText()+"-"+aq.id(R.id.phoneNum_tv).getText();
					String password = ""+aq.id(R.id.password_edit).getText();
					String code = ""+aq.id(R.id.code_edit).getText();
					if(StringUtil.isNotEmpty(""+aq.id(R.id.phoneNum_tv).getText()))
					{
						if(StringUtil.isNotEmpty(code))
						{
							if(StringUtil.isNotEmpty(password)){
								// Accounts whose login type is stored as "phone" send no user_id,
								// so the server gets only mobile, code and password; other
								// accounts also send the current user's id.
								if(preferencesUtils.getString("user_login_weibo", "").equals("phone")){
									try {
										bindPhone(null,phoneNum, password, code, true);
									} catch (JSONException e) {
										e.printStackTrace();
									}	
								}else{
									try {
										bindPhone(Constants.userInfo.getId(),phoneNum, password, code, true);
									} catch (JSONException e) {
										e.printStackTrace();
									}	
								}
							}else{
								showToast("密码不能为空");
							}
						}else{
							showToast("验证码不能为空");
						}
					}else{
						// This branch runs only when the typed number is empty, so phoneNum is
						// just the area code plus "-", and the second message appears only if that
						// text is at least 11 characters long.
						if(phoneNum.length()<11){
							showToast("手机号格式不正确");
						}else{
							showToast("手机号不能为空");
						}
					}
				}

			});
	        // Setting a second click listener on getCode_btn replaces the toast-only listener set
	        // above, so this one is the listener that runs.
	        aq.id(R.id.getCode_btn).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String mobile = aq.id(R.id.area_code_tv).getText()+"-"+aq.id(R.id.phoneNum_tv).getText();
					try {
						if(StringUtil.isNotEmpty(""+aq.id(R.id.phoneNum_tv).getText())){
							getSMSCode(mobile);	
							// The button stays disabled while the countdown runs; the first tick a
							// second later shows 59.
							secondsLeft = 60;
							handler.postDelayed(runnable, 1000); // 刷新
							v.setEnabled(false);
						}else{
							if(mobile.length()<11){
								showToast("手机号格式不正确");
			
							}else{
								showToast("手机号不能为空。");
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}	
				}
			});
	    }
	 	/**
	 	 * Counts down the seconds left before the code button is enabled again; it is set in the
	 	 * click listener and in the SMS error handler.
	 	 */
	 	private int secondsLeft;  
		/**
		 * Created on the thread that builds the activity, which is the main thread, so the
		 * runnable may touch views.
		 */
		Handler handler = new Handler();
	    Runnable runnable = new Runnable() {
             @Override  
             public void run() {  
                  secondsLeft--;
                  // Starting from 60, the button shows 59 down to 0 and turns back to normal on
                  // the tick that makes the value -1, about 61 seconds after the click.
                  if(secondsLeft<0){ 
                	  aq.id(R.id.getCode_btn).text("获取验证码").enabled(true);
                  }else{
                  aq.id(R.id.getCode_btn).text("剩余"+secondsLeft+"秒").enabled(false);
                  handler.postDelayed(this, 1000);  
                  }
             }  
		};
		
	    /**
	     * Sends no Authorization header, unlike the follow requests; the mobile field is left out
	     * when the text is empty.
	     */
	    public void getSMSCode(String mobile) throws JSONException{
	    	JSONObject json_content = new JSONObject();
	    	if(StringUtil.isNotEmpty(mobile)){
	    		json_content.put("mobile" ,mobile);
	    	}	
	    	
	    	final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "sms/code",
	    			json_content,
	    			new Response.Listener<JSONObject>() {
	    			    @Override
	    			    public void onResponse(JSONObject response) {
	    			        showToast(response.toString());
	    			    }
	    			}, new Response.ErrorListener() {
	    			    @Override
	    			    public void onErrorResponse(VolleyError error) {
	    			        showError(error);
	    			        // Setting the counter to 0 makes the next tick drop it to -1 and
	    			        // enable the button again, instead of waiting for the rest of the
	    			        // minute.
	    			        secondsLeft = 0;
	    			    }
					}){
	    			@Override
	    			public byte[] getBody(){
	    				return super.getBody();
	    			}
	    			@Override
	    			public Map<String,String> getHeaders(){
	    				Map<String,String> headers = new HashMap<String,String>();
	    				headers.put("Accept", "application/json");
	    				headers.put("Content-Type", "application/json; charset=UTF-8");
						return headers;
	    			}
	    		};
	    		mQueue.add(myReq);
	    		mQueue.start();
	    }
	    /**
	     * Each field is added only when non-null, so a null uid leaves user_id out of the request
	     * body; showLoadingDialog is not read here.
	     */
	    public void bindPhone(String uid,final String mobile,final String password ,String code,boolean showLoadingDialog) throws JSONException{
	    	
	    	JSONObject json_content = new JSONObject();
	    	if(uid!=null){
				json_content.put("user_id", uid);
			}
	    	if(mobile!=null){
				json_content.put("mobile", mobile);
			}
			if(code!=null){
				json_content.put("code", code);
			}
	    	if(password!=null){
	    		json_content.put("password" ,password);
	    	}	
	    	
	    	final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "user/binding",
	    			json_content,
	    			new Response.Listener<JSONObject>() {
	    			    @Override
	    			    public void onResponse(JSONObject response) {
	    			    	UserInfo user = BaseJson.parser(new TypeToken<UserInfo>() {} ,response.toString());
	    	    	    	Log.d(TAG, "response : " + response.toString());
	    	    	    	// A reply that does not parse to a user keeps the current
	    	    	    	// Constants.userInfo, but the phone and password are still saved and
	    	    	    	// the next screen still opens.
	    	    	    	if(user!=null){
	    	    	    		Constants.userInfo = user;
	    	    			}
	    	    	    	
	    	    	    	preferencesUtils.putString("user_phone", mobile);
	    	    	    	preferencesUtils.putString("user_phone_password", password);

	    			        startActivity(new Intent(context, EditUserInfoActivity.class));
	    			        
	    			    }
	    			}, new Response.ErrorListener() {
	    			    @Override
	    			    public void onErrorResponse(VolleyError error) {
	    			        Log.e(TAG, error.getMessage(), error);
	    			        String json = null;
	    			        Log.d(TAG, "error : " + error.toString());
	    			        NetworkResponse response = error.networkResponse;
	    			        if(response != null){
	    			            try {
									json = new String(response.data,"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
	    			            
	    			        }
	    			        if(json != null){
	    			        	String strMsg = null;
	    			        	com.qualazo.huatangji.json.simple.JSONObject jsonObj = null;
	    			        	try {
	    			        		JSONParser parser=new JSONParser();		    			        		
		    	    				jsonObj = (com.qualazo.huatangji.json.simple.JSONObject)parser.parse(json);
		    	    				String strErrors = String.valueOf(jsonObj.get("errors"));
		    	    				com.qualazo.huatangji.json.simple.JSONObject jsonErrors=(com.qualazo.huatangji.json.simple.JSONObject)parser.parse(strErrors);
		    	    				// Both errors go to the same TextView, so when mobile and code
		    	    				// both fail the code message is the one shown.
		    	    				if(jsonErrors.containsKey("mobile")){
		    	    					aq.id(R.id.phone_and_code_alert_tv).visibility(View.VISIBLE).text(String.valueOf( jsonErrors.get("mobile")));
		    	    				}
		    	    				if(jsonErrors.containsKey("code")){
		    	    					aq.id(R.id.phone_and_code_alert_tv).visibility(View.VISIBLE).text(String.valueOf( jsonErrors.get("code")));
		    	    				}
	    	    				} catch (Exception e) {
	    	    					try {
	    	    						strMsg =  String.valueOf(jsonObj.get("errors"));
									} catch (Exception e1) {
										e1.printStackTrace();
									}
	    	    					
	    	    			       }
	    	    	    	// String.valueOf turns a missing "errors" key into the text "null",
	    	    	    	// hence that check; when no message is found, including after field
	    	    	    	// errors are shown, the raw body is shown as a toast.
	    	    	    	if(StringUtil.isNotEmpty(strMsg) && !strMsg.equals("null")){
	    	    	    		showToast(strMsg);
							}else{
								
	    			        showToast(json);
							}
	    			        }
	    			    }
					}){
	    			@Override
	    			public byte[] getBody(){
	    				return super.getBody();
	    			}
	    			@Override
	    			public Map<String,String> getHeaders(){
	    				Map<String,String> headers = new HashMap<String,String>();
	    				headers.put("Accept", "application/json");
	    				headers.put("Content-Type", "application/json; charset=UTF-8");
						return headers;
	    			}
	    		};
	    		mQueue.add(myReq);
	    		mQueue.start();
	    }
	    @Override
	    protected void onDestroy() {
			super.onDestroy();
			// Removing the runnable stops the countdown from posting itself again after the
			// activity is gone.
			handler.removeCallbacks(runnable);
			if(mQueue!=null){
				mQueue.cancelAll(request -> true);
				mQueue.stop();
			}
		};

	
}
