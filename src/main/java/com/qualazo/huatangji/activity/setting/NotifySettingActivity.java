package com.qualazo.huatangji.activity.setting;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 消息通知: an on/off switch for each notice type (comment, like, follow, system), kept on the
 * server under settings/{user_id} ("1" on, "0" off). Each change sends all four.
 */
public class NotifySettingActivity extends BaseActivity {

	private static final String[] KEYS = {"comment", "like", "follow", "system"};
	private AQuery aq;
	private SwitchView[] switches;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_setting);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("消息通知");
		aq.id(R.id.btn_left).clicked(finishOnClick());
		switches = new SwitchView[]{(SwitchView) findViewById(R.id.comment_switch), (SwitchView) findViewById(R.id.like_switch),
				(SwitchView) findViewById(R.id.follow_switch), (SwitchView) findViewById(R.id.system_switch)};
		sendSettings(Request.Method.GET, null);
	}

	/**
	 * GET or PUT settings/{user_id}; the reply sets the switches. The change listeners are set only
	 * after that, since SwitchView.setChecked notifies its listener.
	 */
	private void sendSettings(int method, JSONObject body) {
		JsonObjectRequest request = apiRequest(method, Constants.API_URL + "settings/" + Constants.userInfo.getId(), body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						for (int i = 0; i < KEYS.length; i++) {
							switches[i].setOnSwitchOnChangedListener(null);
							switches[i].setChecked(!"0".equals(response.optString(KEYS[i], "1")));
							switches[i].setOnSwitchOnChangedListener(listener);
						}
					}
				}, errorToast());
		mQueue.add(request);
		mQueue.start();
	}

	private SwitchView.OnSwitchOnChangedListener listener = new SwitchView.OnSwitchOnChangedListener() {
		@Override
		public void onChanged(boolean isChecked) {
			JSONObject body = new JSONObject();
			try {
				for (int i = 0; i < KEYS.length; i++) {
					body.put(KEYS[i], switches[i].isChecked() ? "1" : "0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendSettings(Request.Method.PUT, body);
		}
	};
}
