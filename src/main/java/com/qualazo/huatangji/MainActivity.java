/*
 * Hosts the app's four-tab main screen. onCreate registers the device with the server through
 * Volley, stores screen size and density in Constants, and registers two broadcast receivers. It
 * then builds the tabs and opens the one named by the launching intent's selectTab extra. Clicks
 * and the reselect broadcast switch tabs through setSelectItem, which swaps the highlighted
 * bottom-bar icon and, when the shown tab is tapped again, broadcasts that tab's refresh action.
 * mCurTabId carries the shown position between calls, and the static mTabHost lets other classes
 * switch tabs by tag.
 */
package com.qualazo.huatangji;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.activity.IndexActivity;
import com.qualazo.huatangji.activity.MineActivity;
import com.qualazo.huatangji.activity.NotifyActivity;
import com.qualazo.huatangji.activity.PartyActivity;
import com.qualazo.huatangji.activity.PhotoPicActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.common.PreferencesUtils;
import com.qualazo.huatangji.util.DeviceUtil;
import com.qualazo.huatangji.util.Logger;
import com.qualazo.huatangji.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Set true in onResume and false in onPause, so other code can tell whether this screen is the
	 * one in front.
	 */
	public static boolean isForeground = false;

	private Context context;

	/* 主界面的标签常量 */
	public static final String TAB_INDEX = "0";
	public static final String TAB_PARTY = "1";
	/**
	 * Tags are the strings setCurrentTabByTag takes, not positions: TAB_NOTIFY "3" names the tab
	 * at position 2 and TAB_MINE "4" the one at position 3, while setSelectItem takes positions 0
	 * to 3.
	 */
	public static final String TAB_NOTIFY = "3";
	public static final String TAB_MINE = "4";

	/**
	 * Position of the highlighted tab, or -1 before the first setSelectItem, so that first call
	 * neither sends a refresh nor restores any icon.
	 */
	private int mCurTabId = -1;

	/* TabHost对象 */
	public static TabHost mTabHost;
	/**
	 * Position to open at start; stays 0 when the launching intent has no selectTab extra.
	 */
	private int requestTabId = 0;
	private LinearLayout mFootBarLayout;

	public static final String MAIN_REFERSH_FILTER = "main_refersh_filter";
	public static final String REBACK_WINDOW_REFERSH_FILTER = "reback_window_refersh_filter";

	private BroadcastReceiver mMainRefreshReceiver;

    private BroadcastReceiver mRebackWindowReceiver;
	private RelativeLayout dian;
	private AQuery aq;
	private Intent IndexIntent, PartyIntent, NotifyIntent, MineIntent;

	/**
	 * Window in milliseconds for the second back press; pTime holds the time of the first press,
	 * and 0 means no press yet.
	 */
	private long exitTime = 3000;
	private long pTime = 0;

    private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		context = this;

		aq = new AQuery(this);

        String regId = JPushInterface.getRegistrationID(context);

        /* 开启umeng自动更新 */
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(this);

        mQueue = Volley.newRequestQueue(context);

        // The body carries the push registration ID and the IMEI; a JSONException is only printed,
        // and the request still goes out with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registration_id", regId);
            jsonObject.put("imei", DeviceUtil.getIMEI(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // POSTs the body to the devices endpoint. A success is only logged; on failure, the
        // server's reply body, if there is one, is decoded as UTF-8 and shown as a toast.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "devices", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(Constants.TAG, "response : " + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Constants.TAG, error.getMessage(), error);
                Log.d(Constants.TAG, "error : " + error.toString());

                // Errors that carry no HTTP reply are only logged.
                if (error.networkResponse != null) {
                    String retMsg = null;
                    try {
                        retMsg = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.show(context, retMsg);
                }
            }
        }) {
            @Override
            public byte[] getBody() {

                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Volley builds these headers when it sends the request, so Authorization is
                // token_type and token from the config preferences, joined by one space, as they
                // are stored at that moment.
                PreferencesUtils preferencesUtils = new PreferencesUtils(context, "config");
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " "
                                + preferencesUtils.getString("token", ""));

                return headers;
            }
        };

        mQueue.add(request);
        mQueue.start();

		// Screen size and density go into static fields of Constants for other screens to read.
		Display display = getWindowManager().getDefaultDisplay();
		// 屏幕宽度
		Constants.displayWidth = display.getWidth();
		Constants.displayHeight = display.getHeight();

		Logger.d(Constants.TAG, "Constant.displayWidth = " + Constants.displayWidth + "-- Constant.displayHeight"
				+ " = " + Constants.displayHeight);
		// 获取手机屏幕分辨率
		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		Constants.scale = dm.density;// 屏幕分辨率参数

		Logger.d(Constants.TAG, "scale = " + Constants.scale);



		// onDestroy unregisters both receivers, so they live exactly as long as this activity.
		mMainRefreshReceiver = new MainRefreshReceiver();
		registerReceiver(mMainRefreshReceiver, new IntentFilter(MainActivity.MAIN_REFERSH_FILTER));

        mRebackWindowReceiver = new ReBackWindowReceiver();
        registerReceiver(mRebackWindowReceiver, new IntentFilter(MainActivity.REBACK_WINDOW_REFERSH_FILTER));

		// init has to run before initView, which selects requestTabId, and initIntent before
		// initView, whose tab specs take the four intents.
		init();

        sendBroadcast(new Intent("com.qualazo.ask.upload.broadcast"));

		initIntent();

		initView();

	}

	private void init() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			requestTabId = getIntent().getExtras().getInt("selectTab", 0);
		}

	}

	private void initView() {
		/* 实例化一个TabHost对象 */
		mTabHost = getTabHost();
		// The order of addTab fixes positions 0 to 3, which setSelectItem and onClick use.
		mTabHost.addTab(buildTabSpec(TAB_INDEX, "", R.drawable.nav_wenda, IndexIntent));

		mTabHost.addTab(buildTabSpec(TAB_PARTY, "", R.drawable.nav_temai, PartyIntent));

		mTabHost.addTab(buildTabSpec(TAB_NOTIFY, "", R.drawable.nav_jingxuan, NotifyIntent));

		mTabHost.addTab(buildTabSpec(TAB_MINE, "", R.drawable.nav_mine, MineIntent));

		// 底部导航栏的布局
		mFootBarLayout = (LinearLayout) findViewById(R.id.foot_bar);
		// Every child of the bottom bar, the camera button included, sends its clicks to onClick.
		for (int i = 0; i < mFootBarLayout.getChildCount(); i++) {
			mFootBarLayout.getChildAt(i).setOnClickListener(this);
		}

		setSelectItem(requestTabId);
	}

	private void initIntent() {

		IndexIntent = new Intent(this, IndexActivity.class);
		PartyIntent = new Intent(this, PartyActivity.class);
		NotifyIntent = new Intent(this, NotifyActivity.class);
		MineIntent = new Intent(this, MineActivity.class);

	}

	/**
	 * Shows the unread marker on the bottom bar; MainRefreshReceiver calls this, and the view is
	 * looked up again on each call.
	 */
	public void showMessageDian() {
		dian = (RelativeLayout) findViewById(R.id.count_unread_number_layout);
		dian.setVisibility(View.VISIBLE);

	}

	public void hideMessageDian() {
		dian = (RelativeLayout) findViewById(R.id.count_unread_number_layout);
		dian.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
	}

	@Override
	public void onClick(View v) {
		// Maps bottom-bar buttons to tab positions. The camera button opens PhotoPicActivity with
		// from=main and leaves the tab unchanged, and opening the third tab also hides the unread
		// marker.
		switch (v.getId()) {
		case R.id.btn_1:
			setSelectItem(0);
			break;
		case R.id.btn_2:
			setSelectItem(1);
			break;
		case R.id.camera_btn:
			Intent intent = new Intent(context, PhotoPicActivity.class);
			intent.putExtra("from", "main");
			startActivity(intent);
			break;
		case R.id.btn_3:
			hideMessageDian();
			setSelectItem(2);
			break;
		case R.id.btn_4:
			setSelectItem(3);
			break;

		default:
			break;
		}
	}

	/**
	 * Expects a position from 0 to 3; any other value changes no icon but is still stored in
	 * mCurTabId.
	 */
	public void setSelectItem(int select) {
		mTabHost.setCurrentTab(select);
		// Tapping the tab already shown broadcasts its refresh action. For example, with mCurTabId
		// 2, setSelectItem(2) sends NOTIFY_REFRESH_FILTER.
		if (select == mCurTabId) {
			switch (select) {
			case 0:
				/* 刷新 */
				Intent homeRefresh = new Intent(IndexActivity.INDEX_REFRESH_FILTER);
				sendBroadcast(homeRefresh);
				// falls through: the party tab is refreshed as well

			case 1:
				/* 刷新 */
				Intent partyRefresh = new Intent(PartyActivity.PARTY_REFRESH_FILTER);
				sendBroadcast(partyRefresh);
				break;
			case 2:
				/* 刷新 */
				Intent notifyRefresh = new Intent(NotifyActivity.NOTIFY_REFRESH_FILTER);
				sendBroadcast(notifyRefresh);
				break;
			case 3:
				/* 刷新 */
				Intent mineRefresh = new Intent(MineActivity.MINE_REFRESH_FILTER);
				sendBroadcast(mineRefresh);
				break;
			default:
				break;
			}
		}
		// The previous tab gets its normal icon back before the new tab is highlighted; when
		// select equals mCurTabId, both switches set the same view and the highlighted icon is the
		// one that stays.
		switch (mCurTabId) {
		case 0:
			aq.id(R.id.btn_1_img).image(R.drawable.nav_wenda);
			break;
		case 1:
			aq.id(R.id.btn_2).image(R.drawable.nav_temai);
			break;
		case 2:
			aq.id(R.id.btn_3_img).image(R.drawable.nav_jingxuan);
			break;
		case 3:
			aq.id(R.id.btn_4_img).image(R.drawable.nav_mine);
			break;
		default:
			break;
		}

		switch (select) {
		case 0:
			aq.id(R.id.btn_1_img).image(R.drawable.nav_wenda_h);
			break;
		case 1:
			aq.id(R.id.btn_2).image(R.drawable.nav_temai_h);
			break;
		case 2:
			aq.id(R.id.btn_3_img).image(R.drawable.nav_jingxuan_h);
			break;
		case 3:
			aq.id(R.id.btn_4_img).image(R.drawable.nav_mine_h);
			break;
		default:
			break;
		}

		// Stored last so the switches above still see the previous position.
		mCurTabId = select;
	}

	/**
	 * All four tabs pass an empty label, so the indicator shows only the icon.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String label, int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(label, getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * For other classes; mTabHost is set only after a MainActivity has run initView.
	 */
	public static void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = false;

		// First press at 10,000 ms stores pTime and shows the hint; a press at 12,000 ms is within
		// 3000 ms and exits, while a press at 14,500 ms is 4500 ms later, so it shows the hint
		// again and restarts the window.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long cTime = System.currentTimeMillis();
			if (pTime == 0 || cTime - pTime > exitTime) {
				pTime = cTime;
				Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
			} else {
				finish();
				System.exit(0);
			}
			// Returning false without calling super keeps the back key from closing the activity
			// the usual way; only the second quick press exits.
			ret = false;

		} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			// Home takes the default dispatch, like every other key.
			ret = super.dispatchKeyEvent(event);
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

        isForeground = true;

        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);

        // After a user change, this broadcast reaches ReBackWindowReceiver, which has no select
        // extra and so shows tab 0; clearing the flag sends it once per change.
        if(Constants.userInfo != null && Constants.changeUser) {
            sendBroadcast(new Intent(REBACK_WINDOW_REFERSH_FILTER));
            Constants.changeUser = false;
        }
	}

	@Override
	protected void onPause() {
		super.onPause();

        isForeground = false;

		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);

	}

	@Override
	protected void onDestroy() {
		// Besides the receivers, this clears both image caches and cancels every queued request
		// before the queue stops.
		unregisterReceiver(mMainRefreshReceiver);
        unregisterReceiver(mRebackWindowReceiver);
		// Clear UniversalImageLoader caches
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
        if(mQueue != null) {
            mQueue.cancelAll(request -> true);
            mQueue.stop();
        }
		super.onDestroy();

	}

	/**
	 * Shows the unread marker each time MAIN_REFERSH_FILTER is broadcast.
	 */
	class MainRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context content, Intent intent) {
			if (MAIN_REFERSH_FILTER.equals(intent.getAction())) {
				showMessageDian();
			}
		}

	}

    class ReBackWindowReceiver extends BroadcastReceiver {

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void onReceive(Context content, Intent intent) {
            if (REBACK_WINDOW_REFERSH_FILTER.equals(intent.getAction())) {
                // A missing select extra means position 0.
                int select = intent.getIntExtra("select", 0);
                setSelectItem(select);
            }
        }
    }
}
