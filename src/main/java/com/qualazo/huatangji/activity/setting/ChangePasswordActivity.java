/*
 * Validates the three password fields on the device, then posts the change through BaseActivity's
 * authenticated request helper. The stored password is updated and the screen closed only when the
 * server replies with success; field errors from the server come back through fieldErrorToast.
 */
package com.qualazo.huatangji.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: old, new and repeated password. The API checks the old one; its 422 message is shown.
 */
public class ChangePasswordActivity extends BaseActivity {

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("修改密码");
		aq.id(R.id.btn_left).clicked(finishOnClick());
		aq.id(R.id.btn_right_btn).text("保存").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prepending "" turns the field's text into a String for the checks below.
				String oldPassword = "" + aq.id(R.id.old_password_et).getText();
				String password = "" + aq.id(R.id.new_password_et).getText();
				String again = "" + aq.id(R.id.again_password_et).getText();
				// The checks run in order and only the first failure is shown. With old "a", new
				// "b" and repeat "c", the mismatch toast appears; an empty repeat with a non-empty
				// new password also counts as a mismatch.
				if (!StringUtil.isNotEmpty(oldPassword)) {
					showToast("原密码不能为空");
				} else if (!StringUtil.isNotEmpty(password)) {
					showToast("新密码不能为空");
				} else if (!password.equals(again)) {
					showToast("两次输入的新密码不一致");
				} else {
					changePassword(oldPassword, password);
				}
			}
		});
	}

	/**
	 * POST user/password {user_id, old_password, password}. On success the stored password (which
	 * BaseActivity.getToken logs in with) becomes the new one.
	 */
	public void changePassword(String oldPassword, final String password) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Needs Constants.userInfo to be set to the logged-in user.
			jsonObject.put("user_id", Constants.userInfo.getId());
			jsonObject.put("old_password", oldPassword);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = apiRequest(Request.Method.POST, Constants.API_URL + "user/password", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						preferencesUtils.putString("user_phone_password", password);
						showToast("密码修改成功");
						// Reached only on success; on an error the screen stays open with the
						// fields still filled.
						finish();
					}
				}, fieldErrorToast("修改失败,请检查网络."));
		mQueue.add(request);
		mQueue.start();
	}
}
