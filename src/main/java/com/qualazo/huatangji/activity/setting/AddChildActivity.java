/*
 * Lets the user create or edit a child or pregnancy record and send it to a REST API through
 * Volley. initData reads intent extras and, when flag is "change", fills in the form and hides
 * rows to suit the state. initView wires list and date dialogs whose callbacks rewrite the form's
 * TextViews and show or hide rows. The save handler reads back those TextViews, turns labels into
 * codes and a parsed epoch-seconds birthday, then calls postBabyInfo to create or changeBabyInfo
 * to update. Both build a JSON body from non-empty values only, add an authorization header from
 * preferences, and enqueue the request on the screen's own queue, which onDestroy cancels.
 */
package com.qualazo.huatangji.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.util.DialogUtil;
import com.qualazo.huatangji.util.DialogUtil.OnAlertSelectId;
import com.qualazo.huatangji.util.DialogUtil.OnDateSelectedListener;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChildActivity extends BaseActivity {

	private AQuery aq;
	/**
	 * Created in onCreate and owned by this screen; both save paths enqueue on it, and onDestroy
	 * empties and stops it.
	 */
	private RequestQueue mQueue;

	private String[] sex_items ;
	private String[] stateItems ;
	/**
	 * Filled only in "change" mode; baby_id becomes the last path segment of the PUT URL.
	 */
	private String baby_id,baby_name,baby_birthday,baby_gender,user_state ;
	
	/**
	 * Intent extra that chooses create or update on save and whether initData fills in the form.
	 */
	private String flag;
	private EditText user_name_et;
	private TextView user_birthday_tv,user_state_tv,user_sex_tv,birthday_title;
	private String cancel;
	/**
	 * Action of the broadcast sent when the back button is tapped, so other screens can reload
	 * their lists.
	 */
	public static final String REFERSH_FILTER = "refersh_filter";

	
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_add_child);
	// aq must exist before initData, which writes the fill-in values through it.
	mQueue = Volley.newRequestQueue(getApplicationContext());
	aq = new AQuery(this);
	initData();
	initView();
}

/** 初始数据*/
private void initData() {
	sex_items = getResources().getStringArray(R.array.sex_item);//根据id获取字符串数组 
	stateItems = getResources().getStringArray(R.array.state_item);
	
	Intent intent = getIntent();
	flag = intent.getStringExtra("flag");
	// Only "change" fills in the form; any other flag leaves the layout's defaults.
	if (flag != null && flag.equals("change")) {
		baby_id = intent.getStringExtra("id");
		baby_name = intent.getStringExtra("name");
		baby_birthday = intent.getStringExtra("birthday");
		baby_gender = intent.getStringExtra("gender");
		user_state=intent.getStringExtra("user_state");
		aq.id(R.id.user_state).text(user_state);
		aq.id(R.id.user_name_et).text(baby_name);
		aq.id(R.id.user_birthday_tv).text(baby_birthday);
		aq.id(R.id.user_sex).text(baby_gender);
		// In "change" mode the caller must pass user_state, because equals on a missing extra
		// throws NullPointerException. Any value other than "其他" or "孕期" leaves the three rows as
		// the layout declares them.
		if (user_state.equals("其他")) {
			aq.id(R.id.baby_name_layout).visibility(View.GONE);
			aq.id(R.id.user_birthday_layout).visibility(View.GONE);
			aq.id(R.id.user_sex_layout).visibility(View.GONE);
		}else if(user_state.equals("孕期")){
			aq.id(R.id.baby_name_layout).visibility(View.VISIBLE);
			aq.id(R.id.user_birthday_layout).visibility(View.VISIBLE);
			aq.id(R.id.user_sex_layout).visibility(View.GONE);
		}
	}
	
}

/** 布局界面初始*/
private void initView() {
	aq.id(R.id.user_state);
	user_name_et = aq.id(R.id.user_name_et).getEditText();
	birthday_title = aq.id(R.id.birthday_title).getTextView();
	user_birthday_tv = aq.id(R.id.user_birthday_tv).getTextView();
	user_state_tv = aq.id(R.id.user_state).getTextView();
	user_sex_tv = aq.id(R.id.user_sex).getTextView();
	aq.id(R.id.user_state_layout).clicked(new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.showListAlert(context,null,null,cancel, stateSelectListener, null, R.array.state_item);
		}
	});
	
	aq.id(R.id.user_sex_layout).clicked(new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.showListAlert(context, null, null, cancel, sexSelectListener,null,R.array.sex_item);
		}
	});
	
	aq.id(R.id.user_birthday_layout).clicked(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Chooses the dialog title from the current state label: if it equals the first entry
			// of state_item, baby_birthday is used, otherwise baby_birthday2.
			String title = stateItems[0].equals(user_state_tv.getText().toString())?getString(R.string.baby_birthday):getString(R.string.baby_birthday2);
			DialogUtil.showDateAlert(context, mOnDateSelectedListener, title);
		}
	});
	
	
	aq.id(R.id.top_title).text("添加小朋友");
	aq.id(R.id.btn_left).clicked(new OnClickListener() {
		@Override
		public void onClick(View v) {
			//发送刷新广播
			Intent intent = new Intent(REFERSH_FILTER);
			// The broadcast goes out before onBack, so listeners refresh even though nothing was
			// saved.
			sendBroadcast(intent);
			onBack();
		}
	});
	
	aq.id(R.id.btn_right_btn).text("保存").visibility(View.VISIBLE).clicked(new OnClickListener() {
		@Override
		public void onClick(View v) {
			String gender = user_sex_tv.getText().toString();
			String birthday = user_birthday_tv.getText().toString();
			String uname = user_name_et.getText().toString();
			// Only visible rows are required. With "孕期" the sex row is hidden, so an empty gender
			// passes and is later sent as "0".
			if (aq.id(R.id.user_sex_layout).getView().getVisibility() == View.VISIBLE && (gender == null || "".equals(gender))) {
				ToastUtil.show(context, "请选择宝宝性别。");
				return;
			}else if (aq.id(R.id.user_birthday_layout).getView().getVisibility() == View.VISIBLE && (birthday == null || "".equals(birthday))){
				ToastUtil.show(context, "请选择宝宝生日。");
				return;
			}else{
				// "男" becomes "1" and "女" becomes "2", while an empty value becomes "0"; any other
				// non-empty label is sent unchanged.
				if(gender != null && !gender.equals("")){
					if(gender.equals("男")){
						gender = "1" ;
					}else if(gender.equals("女")){
						gender = "2" ;
					}
				}else{
					gender = "0" ;
				}
				// The placeholder "1" cannot be parsed with the pattern below, so birthday_l stays
				// 0 and "0" is sent for a missing birthday.
				if(birthday == null || birthday.equals("") || birthday.equals("1970年01月01日")){
					birthday = "1" ;
				}
				
				// Both request builders read Constants.userInfo.getId(), so saving stops here when
				// no user is loaded.
				if(Constants.userInfo != null ){
					// State label to status code: "已有宝宝" gives 2, "孕期" gives 1, "其他" gives 0, and
					// any other text also gives 2.
					String user_state = ""+user_state_tv.getText() ;
					String tempStatus ="2";
					if(user_state != null && user_state.equals("已有宝宝")){
						tempStatus="2" ;
					}else if(user_state != null && user_state.equals("孕期")){
						tempStatus="1";
					}else if(user_state != null && user_state.equals("其他")){
						tempStatus="0";
					}else{
						tempStatus="2" ;
					}
					long birthday_l = 0 ;
					try {
						// Parses the label at midnight in the device's default time zone;
						// milliseconds divided by 1000 give Unix seconds, so 86400000 ms becomes
						// 86400.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
						Date bTime = sdf.parse(birthday);
						long l = bTime.getTime();
						birthday_l = l/1000 ;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// "new" creates, and so does no flag, which brings no id. Any other flag
					// value, including "change", updates baby_id.
					if(flag == null || flag.equals("new")){
						postBabyInfo(tempStatus, gender, ""+birthday_l,uname);
					}else{
						changeBabyInfo(baby_id, tempStatus, gender, ""+birthday_l,uname);
					}
				}else{
					showToast("用户信息失效,请重新登录.");
				}
			}

		}
	});
}

public void postBabyInfo(String status,String sex,String birthday,String name){  
	final String url = Constants.API_URL + "babies";  

	// Only non-empty arguments become keys, so an empty name is left out of the body rather than
	// sent as "".
	JSONObject jsonObject = null ;
	try {
		jsonObject = new JSONObject();
		if(StringUtil.isNotEmpty(Constants.userInfo.getId())){
			jsonObject.put("user_id", Constants.userInfo.getId());
		}
		if(StringUtil.isNotEmpty(status)){
			jsonObject.put("status", status);
		}
		if(StringUtil.isNotEmpty(sex)){
			jsonObject.put("sex", sex);
		}
		if(StringUtil.isNotEmpty(birthday)){
			jsonObject.put("birthday", birthday);
		}
		if(StringUtil.isNotEmpty(name)){
			jsonObject.put("name", name);
		}
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	
    // The response body is ignored. Success shows a toast, returns RESULT_OK to the caller and
    // closes the screen.
    JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, jsonObject, new Listener() {  

     @Override  
     public void onResponse(Object response) {  
    	 showToast("添加成功.");
    	 setResult(RESULT_OK);
    	 finish();
     }  
    	 } , new ErrorListener() {  
     @Override  
     public void onErrorResponse(VolleyError error) {  
    	 Log.e(TAG, error.getMessage(), error); 
    	 String err_msg = null ;
    	 Log.d(TAG, "error : " + error.toString());
    	try {
    		// The server's error body, decoded as UTF-8, is shown to the user; without a network
    		// response the toast gets null.
    		if (error.networkResponse != null) {
    			err_msg = new String(error.networkResponse.data,"UTF-8");
    		}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	 showToast(err_msg);
     }  
    	}){ 
         @Override  
        public byte[] getBody() {  
             return super.getBody();  
          }  

    	    @Override
    	    public Map<String, String> getHeaders() {
    	        HashMap<String, String> headers = new HashMap<String, String>();
    	        headers.put("Accept", "application/json");
    	        headers.put("Content-Type", "application/json; charset=UTF-8");
    	        // Joins the stored token_type and token with a space, such as "Bearer abc"; with
    	        // neither stored the header is a lone space.
    	        headers.put("Authorization", preferencesUtils.getString("token_type", "")+" "+preferencesUtils.getString("token", ""));

    	        return headers;
    	    }

    	};  
    	mQueue.add(request);  
    	mQueue.start();
}  

public void changeBabyInfo(String baby_id,String status,String sex,String birthday,String name){  
	// Updates the record named by baby_id, which in this class comes only from the "change"
	// intent.
	final String url = Constants.API_URL + "babies/"+baby_id;  
	JSONObject jsonObject = null ;
	try {
		jsonObject = new JSONObject();
		if(StringUtil.isNotEmpty(Constants.userInfo.getId())){
			jsonObject.put("user_id", Constants.userInfo.getId());
		}
		if(StringUtil.isNotEmpty(status)){
			jsonObject.put("status", status);
		}
		if(StringUtil.isNotEmpty(sex)){
			jsonObject.put("sex", sex);
		}
		if(StringUtil.isNotEmpty(birthday)){
			jsonObject.put("birthday", birthday);
		}
		if(StringUtil.isNotEmpty(name)){
			jsonObject.put("name", name);
		}
		
	} catch (JSONException e) {
		e.printStackTrace();
	}

	
    JsonObjectRequest request = new JsonObjectRequest(Method.PUT, url, jsonObject, new Listener() {  
     @Override  
     public void onResponse(Object response) {  
    	 // Success shows the raw response JSON as a toast; unlike postBabyInfo, it sets no result
    	 // and the screen stays open.
    	 showToast(response.toString());
     }  
    	 } , new ErrorListener() {  
     @Override  
     public void onErrorResponse(VolleyError error) {  
    	 Log.e(TAG, error.getMessage(), error); 
    	 String err_msg = null ;
    	 Log.d(TAG, "error : " + error.toString());
    	 try {
    		 if (error.networkResponse != null) {
    			 err_msg = new String(error.networkResponse.data,"UTF-8");
    		 }
    	 } catch (UnsupportedEncodingException e) {
    		 e.printStackTrace();
    	 }
    	 showToast(err_msg);
     }  
    	}){ 
         @Override  
        public byte[] getBody() {  
             return super.getBody();  
          }  

    	    @Override
    	    public Map<String, String> getHeaders() {
    	        HashMap<String, String> headers = new HashMap<String, String>();
    	        headers.put("Accept", "application/json");
    	        headers.put("Content-Type", "application/json; charset=UTF-8");
    	        // Unlike postBabyInfo, the scheme is always "Bearer" and the stored token_type is
    	        // not read.
    	        headers.put("Authorization", "Bearer "+preferencesUtils.getString("token", ""));

    	        return headers;
    	    }

    	};  
    	mQueue.add(request);  
    	mQueue.start();
}  


/**
 * Shows a full-screen popup anchored to the bottom of parent, offering up to three choices;
 * tapping a choice copies its label into tv, and tapping the shaded area only dismisses.
 */
public void showGetDialog(Context mContext,View parent,List<String> btnContent,final TextView tv) {
	final PopupWindow popupWindow = new PopupWindow(mContext);
	//利用layoutInflater获得View
	View view = View.inflate(mContext, R.layout.user_state_popupwindow_layout, null);
	view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
	LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
	ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
	// 设置popwindow窗口的宽和高
	popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
	popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
	// 设置弹窗的背景
	popupWindow.setBackgroundDrawable(new BitmapDrawable());
	// 设置弹窗可获得焦点
	popupWindow.setFocusable(true);
	//点空白处时，隐藏掉pop窗口
	popupWindow.setOutsideTouchable(true);
	popupWindow.setContentView(view);
	//显示在屏幕底部
	popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	popupWindow.update();
	//绑定点击事件
	Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_have_child_btn);
	Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_huaiyunzhong_btn);
	Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_beiyun_btn);
	// Three labels fill all buttons and two labels hide the third. Any other size, or null, keeps
	// the layout's own button texts.
	if(btnContent != null && btnContent.size() == 3){
		bt1.setText(btnContent.get(0));
		bt2.setText(btnContent.get(1));
		bt3.setText(btnContent.get(2));
	}else if(btnContent != null && btnContent.size() == 2){
		bt1.setText(btnContent.get(0));
		bt2.setText(btnContent.get(1));
		bt3.setVisibility(View.GONE);
	}
	
	View shadeView = view.findViewById(R.id.shadeView);//阴影部分设置点击隐藏
	shadeView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	});
	// Anonymous listeners need a final reference to the target view.
	final TextView temptv = tv;
	bt1.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			// Same effect as the aq-based calls on bt2 and bt3: the button's own label is copied
			// to the target.
			temptv.setText(aq.id(v).getText().toString());
			popupWindow.dismiss();
		}
	});
	bt2.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			aq.id(temptv).text(aq.id(v).getText());
			popupWindow.dismiss();
		}
	});
	bt3.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			aq.id(temptv).text(aq.id(v).getText());
			popupWindow.dismiss();
		}
	});
	
	
}

//宝宝或者怀孕时间日期选择回调
private DialogUtil.OnDateSelectedListener mOnDateSelectedListener = new OnDateSelectedListener() {
	public void onSelected(int year, int month, int day) {
		// The save handler parses this text with the pattern yyyy年MM月dd日, so the label must keep
		// that shape or the birthday is sent as 0.
		aq.id(R.id.user_birthday_tv).text(year + "年" + StringUtil.format(month) + "月" + StringUtil.format(day) + "日");
	}
};

//状态选择回调
private DialogUtil.OnAlertSelectId stateSelectListener = new OnAlertSelectId() {
	@Override
	public void onClick(int whichButton, Object o) {
		// Index 0 shows all rows, 1 hides and clears sex and clears the birthday, and 2 hides and
		// clears everything except the name text. An index at or past the array length changes
		// nothing.
		String[] items = getResources().getStringArray(R.array.state_item);
		if (items.length > whichButton) {
			if(whichButton == 0){
				aq.id(R.id.user_sex_layout).visibility(View.VISIBLE);
				birthday_title.setText(R.string.baby_birthday);
				aq.id(R.id.baby_name_layout).visibility(View.VISIBLE);
				aq.id(R.id.user_birthday_layout).visibility(View.VISIBLE);
			}
			else if(whichButton == 1){
				aq.id(R.id.user_sex_layout).visibility(View.GONE);
				aq.id(R.id.baby_name_layout).visibility(View.VISIBLE);
				aq.id(R.id.user_sex).text("");
				aq.id(R.id.user_birthday_layout).visibility(View.VISIBLE);
				aq.id(R.id.user_birthday_tv).text("");
				birthday_title.setText(R.string.baby_birthday2);
			}
			else if(whichButton == 2){
				//隐藏宝宝信息
				aq.id(R.id.user_sex_layout).visibility(View.GONE);
				aq.id(R.id.user_sex).text("");
				aq.id(R.id.baby_name_layout).visibility(View.GONE);
				aq.id(R.id.user_birthday_layout).visibility(View.GONE);
				aq.id(R.id.user_birthday_tv).text("");
			}
			// The label is written last; the save handler later turns this text into the status
			// code.
			user_state_tv.setText(items[whichButton]);
		}
	}
};

//性别选择回调
private DialogUtil.OnAlertSelectId sexSelectListener = new OnAlertSelectId() {
	@Override
	public void onClick(int whichButton, Object o) {
		String[] items = getResources().getStringArray(R.array.sex_item);
		// Stores the label, not the index; the save handler maps "男" and "女" to codes.
		if (items.length > whichButton) {
			user_sex_tv.setText(items[whichButton]);
		}
	}
};

@Override
protected void onDestroy() {
	super.onDestroy();
	if (mQueue != null) {
		// The queue is this screen's own: cancel every request in it and stop its threads.
		mQueue.cancelAll(request -> true);
		mQueue.stop();
	}
}


}
