/*
 * Shows which phone contacts have joined the service and which have not, in two lists. onCreate
 * reads every phone row from the device contacts through getContact and builds a JSON object that
 * maps phone number to name. getDataList posts that object to the contact-check endpoint and
 * splits the reply into the yesArr and noArr lists, which the two adapters display. followUser,
 * remove_followUser and sendSMS each send a single request for a given user id or phone number.
 * The request queue made in onCreate is shared by all calls and is cancelled and stopped in
 * onDestroy.
 */
package com.qualazo.huatangji.activity.setting;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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
import com.qualazo.huatangji.adapter.ContactNoAdapter;
import com.qualazo.huatangji.adapter.ContactYesAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.ContactItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.model.ContactMember;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录好友
 */
public class AddFriendFromPhoneActivity extends BaseActivity {

	/**
	 * Created in onCreate and used by every request method, so none of them may run before
	 * onCreate.
	 */
	private RequestQueue mQueue;
	Cursor c;
	private AQuery aq;
	ContactYesAdapter yesAdapter;
	ContactNoAdapter noAdapter;
	/**
	 * Filled only by the contact-check reply; both lists start empty and are never reassigned, so
	 * the adapters keep pointing at them.
	 */
	ArrayList<ContactItem> yesArr = new ArrayList<ContactItem>();
	ArrayList<ContactItem> noArr= new ArrayList<ContactItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_from_phone);
		aq = new AQuery(this);
		mQueue=Volley.newRequestQueue(this);
		aq.id(R.id.top_title).text("通讯录好友");
		aq.id(R.id.btn_left).clicked( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Keys are phone numbers, so two contact rows with the same number keep only the later
		// name, e.g. "Ann:123" then "Bob:123" sends {"123":"Bob"}; strBuilder collects a text copy
		// that nothing else reads.
		ArrayList<ContactMember> contactArr = getContact(this);
		StringBuilder strBuilder = new StringBuilder();
		JSONObject contact = new JSONObject();

		for (int i=0;i<contactArr.size();i++){
			
			ContactMember con = contactArr.get(i);
			String phone = con.getContact_phone();
			String name = con.getContact_name();
			strBuilder.append(name+":"+phone+"\n");
			try {
				contact.put(phone, name);// 存一个json格式的数据
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The request is asynchronous and Volley delivers its reply on the main thread, so the
		// adapters created just below exist before onResponse adds to the lists.
		getDataList(contact);

		// 初始化BaseAdapter
		yesAdapter = new ContactYesAdapter(context, yesArr);
		noAdapter = new ContactNoAdapter(context, noArr);
		aq.id(R.id.yes_listView).adapter(yesAdapter);
		aq.id(R.id.no_listView).adapter(noAdapter);

	}
	/**
	 * 读取联系人
	 */
	public ArrayList<ContactMember> getContact(Activity context) {
		// Rows with a null display name are dropped; any exception, including from getSortKey,
		// ends the loop and returns the members collected so far.
		ArrayList<ContactMember> listMembers = new ArrayList<ContactMember>();

		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			
			// The column order matters: index 0 is the display name and index 1 is sort_key, read
			// by position below, while number and contact id are looked up by column name.
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "sort_key",
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					};
			String sortOrder = "sort_key";

			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
            
			if (cursor.moveToFirst()) {
				do {
					ContactMember contact = new ContactMember();
					// "data1" and "contact_id" are the column names behind Phone.NUMBER and
					// Phone.CONTACT_ID in the projection.
					String number = cursor.getString(cursor.getColumnIndex("data1"));
					String name = cursor.getString(0);
					String sortKey = AddFriendFromPhoneActivity.getSortKey(cursor.getString(1));
					int contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
					contact.contact_name = name;
					contact.sortKey = sortKey;
					contact.contact_phone = number;
					contact.setContact_id(contactId);
					
					if (name!=null){
						listMembers.add(contact);
					}
				} while (cursor.moveToNext());
				c = cursor;
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMembers;
	}

	/**
	 * Takes the first character in upper case and keeps it only if it is an ASCII letter: "li lei"
	 * gives "L", while a key that starts with a digit or a non-Latin character gives "#"; an empty
	 * key throws.
	 */
	private static String getSortKey(String sortKeyString) {

		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}
	}
	 /**
	  * Posts the phone-to-name map with the stored token as "token_type token" in the
	  * Authorization header, then sorts the reply into the joined and not-joined lists.
	  */
	 public void getDataList (final JSONObject contact){
	    	final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "contact/check",
	    		contact,
	    			new Response.Listener<JSONObject>() {
	    			@SuppressWarnings("unchecked")
					@Override
	    			    public void onResponse(JSONObject response) {
	    					// The reply is read as an object whose values are ContactItem entries;
	    					// only the values are used, and their order follows the HashMap, not
	    					// the contact sort key.
	    					Map<String,ContactItem>  map = BaseJson.parser(new TypeToken<HashMap<String,ContactItem>>() {} ,response.toString());
	    					Collection<ContactItem> contacts = map.values();
	    					for (ContactItem c:contacts){
	    						String is_join = c.getIs_join();
	    						// Only the exact string "1" counts as joined; a null, missing or
	    						// any other value puts the contact in the not-joined list.
	    						if(is_join!=null && is_join.equals("1")){
	    							yesArr.add(c);
	    						}else{
	    							noArr.add(c);
	    						}
	    					}
	    					// An empty list hides its whole section rather than showing an empty
	    					// list under a header.
	    					if(yesArr!=null && yesArr.size()==0)
	    						aq.id(R.id.yes_layout).visibility(View.GONE);
	    					if(noArr!=null && noArr.size()==0)
	    						aq.id(R.id.no_layout).visibility(View.GONE);
	    					yesAdapter.notifyDataSetChanged();
	    					noAdapter.notifyDataSetChanged();
	    					
	    					// The raw reply is kept in preferences under "note_list" after the
	    					// lists are updated.
	    					preferencesUtils.putString("note_list",response.toString());
	    			    }
	    			}, new Response.ErrorListener() {
	    			    @Override
	    			    public void onErrorResponse(VolleyError error) {
	    			        Log.e(TAG, error.getMessage(), error);
	    			        String json = null;
							Log.d(TAG, "error : " + error.toString());
	    			        NetworkResponse response = error.networkResponse;
	    			        // A failure without an HTTP response, such as a timeout, is only
	    			        // logged; otherwise the response body decoded as UTF-8 is shown as a
	    			        // toast.
	    			        if(response != null){
	    			            try {
									json = new String(response.data,"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
	    			            showToast( json);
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
	    				headers.put("Authorization", preferencesUtils.getString("token_type", "")+ " "+preferencesUtils.getString("token",""));
						return headers;
	    			}
	    		};
	    		mQueue.add(myReq);
	    		mQueue.start();
	    }
	 /**
	  * Posts the current user id and the target id to the follows endpoint; success is only
	  * logged, and on failure the server's error body is shown.
	  */
	 public void followUser(String user_id){
		 
		 JSONObject userJson = new JSONObject();
		 try {
			userJson.put("user_id" , Constants.userInfo.getId());
			userJson.put("following_user_id" , user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		 final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "follows",
		    		userJson,
		    			new Response.Listener<JSONObject>() {
		    			    @Override
		    			    public void onResponse(JSONObject response) {
		    			    	Log.d(TAG, "response : " + response.toString());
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
		    			            showToast( json);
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
		    				headers.put("Authorization", preferencesUtils.getString("token_type", "")+ " "+preferencesUtils.getString("token",""));
							return headers;
		    			}
		    		};
		    		mQueue.add(myReq);
		    		mQueue.start();
	 }
	 /**
	  * Same body and error handling as followUser, sent to the follow-removal endpoint.
	  */
	 public void remove_followUser(String user_id){
		 
		 JSONObject userJson = new JSONObject();
		 try {
			userJson.put("user_id" , Constants.userInfo.getId());
			userJson.put("following_user_id" , user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		 final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "follow/remove",
		    		userJson,
		    			new Response.Listener<JSONObject>() {
		    			    @Override
		    			    public void onResponse(JSONObject response) {
		    			    	Log.d(TAG, "response : " + response.toString());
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
		    			            showToast( json);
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
		    				headers.put("Authorization", preferencesUtils.getString("token_type", "")+ " "+preferencesUtils.getString("token",""));
							return headers;
		    			}
		    		};
		    		mQueue.add(myReq);
		    		mQueue.start();
	 }
	 public void sendSMS(String phoneNum) {        
	        //获取短信管理器  
	        android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();  
	        //拆分短信内容（手机短信长度限制）  
	        String sms ="他喵的怎么不用花糖记？";
	        // A single SMS holding non-GSM characters such as Chinese carries at most 70
	        // characters, so longer text is split by divideMessage and each part is sent on its
	        // own.
	        if(sms.length()>70) {  
	            List<String> contents = smsManager.divideMessage(sms);  
	            for(String sm : contents) {  
	                smsManager.sendTextMessage(phoneNum, null, sm, null, null);  
	            }  
	        } else {  
	            smsManager.sendTextMessage(phoneNum, null, sms, null, null);  
	        }   
	        // The toast is shown right after handing the text to SmsManager; no sent or delivery
	        // intent is passed, so it does not wait for a result.
	        Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
	    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mQueue!=null){
			// The filter that always returns true cancels every pending request, so no callback
			// reaches this activity's views after it is destroyed; then the dispatcher threads
			// stop.
			mQueue.cancelAll(request -> true);
			mQueue.stop();
		}
	};
}
