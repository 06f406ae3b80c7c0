/*
 * Shows a menu of ways to invite friends. The phone-contacts row opens AddFriendFromPhoneActivity,
 * and the Weibo, WeChat Moments, WeChat and QQ rows each pass the same download link, app name and
 * share text to shareToWeibo, shareToWx or shareToQQ. The back button closes the screen without a
 * result.
 */
package com.qualazo.huatangji.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;

/** 添加朋友  页面*/
public class AddFriendActivity extends BaseActivity{
	
	private AQuery aq ; 
	/**
	 * Kept so listeners can pass the activity where this would mean the listener itself.
	 */
	private Activity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		context = this;
		aq = new AQuery(this);
		initView();
		initData();
	}
	
	
	private void initData() {
		
	}
	
	private void initView() {
		
		aq.id(R.id.top_title).text("添加好友");
		aq.id(R.id.btn_left).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		aq.id(R.id.add_friend_from_phone).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,AddFriendFromPhoneActivity.class));
			}
		});
		aq.id(R.id.add_friend_from_weibo).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWeibo("http://m.babyjournal.example/site/download", getString(R.string.app_name), getString(R.string.share_text));
			}
		});
		aq.id(R.id.add_friend_from_pengyouquan).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final boolean is the only argument that differs between the Moments row
				// (true) and the WeChat row (false).
				shareToWx(context,"http://m.babyjournal.example/site/download", getString(R.string.app_name), getString(R.string.share_text),true);
			}
		});
		aq.id(R.id.add_friend_from_weixin).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToWx(context,"http://m.babyjournal.example/site/download", getString(R.string.app_name), getString(R.string.share_text),false);
			}
		});
		aq.id(R.id.add_friend_from_qq).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareToQQ("http://m.babyjournal.example/site/download", getString(R.string.app_name), getString(R.string.share_text));
			}
		});
		aq.id(R.id.listView);
		
	}
}
