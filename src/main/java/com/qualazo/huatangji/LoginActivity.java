/*
 * Checks the mobile and password fields and posts them to user/login. When the response holds a
 * user that parses, it goes to Constants.userInfo and to preferencesUtils, and MainActivity starts
 * as the root of a new task. The register button only stores the login type before it opens
 * BindPhoneActivity. The Weibo button runs the SDK's SSO authorisation and the QQ button runs
 * Umeng's OAuth check, and neither of them reaches MainActivity.
 */
package com.qualazo.huatangji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.setting.BindPhoneActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.AccessTokenKeeper;
import com.qualazo.huatangji.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 登录: mobile and password (POST user/login), registration through BindPhoneActivity, and the
 * Weibo and QQ sign-ins. A login keeps the user and token where the other screens read them and
 * opens MainActivity.
 */
public class LoginActivity extends BaseActivity {

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("登录");
		aq.id(R.id.login_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Concatenating with "" turns the CharSequence into a String. The mobile is
				// trimmed, but the password is kept exactly as typed, so spaces in it count.
				String mobile = ("" + aq.id(R.id.phoneNum_et).getText()).trim();
				String password = "" + aq.id(R.id.password_et).getText();
				// An empty mobile is reported before an empty password, so each tap shows at most
				// one toast. No request is sent unless both fields are non-empty.
				if (!StringUtil.isNotEmpty(mobile)) {
					showToast("手机号不能为空");
				} else if (!StringUtil.isNotEmpty(password)) {
					showToast("密码不能为空");
				} else {
					login(mobile, password);
				}
			}
		});
		aq.id(R.id.register_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BindPhoneActivity registers a new user when the login type is "phone".
				preferencesUtils.putString("user_login_weibo", "phone");
				startActivity(new Intent(context, BindPhoneActivity.class));
			}
		});
		aq.id(R.id.weibo_login_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SsoHandler(LoginActivity.this).authorize(new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						// The API has no Weibo login: the access token is only kept.
						Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
						// Only a valid session is written. An invalid token is dropped with no
						// message.
						if (token.isSessionValid()) {
							AccessTokenKeeper.writeAccessToken(getApplicationContext(), token);
						}
					}

					@Override
					public void onCancel() {
						showToast("取消授权");
					}

					@Override
					public void onWeiboException(WeiboException e) {
						showToast("微博登录失败: " + e.getMessage());
					}
				});
			}
		});
		aq.id(R.id.qq_login_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMServiceFactory.getUMSocialService("com.umeng.login").doOauthVerify(context, SHARE_MEDIA.QQ,
						new SocializeListeners.UMAuthListener() {
							@Override
							public void onComplete(Bundle value, SHARE_MEDIA platform) {
								// The API has no QQ login.
							}

							@Override
							public void onError(Exception e, SHARE_MEDIA platform) {
								showToast("QQ登录失败: " + e.getMessage());
							}
						});
			}
		});
	}

	/**
	 * POST user/login {mobile, password} -> {user, token, token_type}. A wrong password comes back
	 * as 422 {"errors": {"password": "..."}}, whose message is shown.
	 */
	public void login(final String mobile, final String password) {
		// A JSONException from put is only printed, and the request is still sent with whatever
		// fields were added before it.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "user/login", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The "user" field is read as a string and parsed into UserInfo. When
						// parsing yields null, the whole response is shown as a toast, nothing is
						// stored and the screen stays open.
						UserInfo user = BaseJson.parser(new TypeToken<UserInfo>() {
						}, response.optString("user"));
						if (user == null) {
							showToast(response.toString());
							return;
						}
						// The other screens build their requests from Constants.userInfo; for
						// example, FollowAndFansActivity takes the user's id from it. The
						// preferences hold the Gson JSON of the same object, together with the
						// token pair and the credentials just used.
						Constants.userInfo = user;
						preferencesUtils.putString("user_info_vo", new Gson().toJson(user));
						preferencesUtils.putString("token", response.optString("token"));
						preferencesUtils.putString("token_type", response.optString("token_type"));
						preferencesUtils.putString("user_login_weibo", "phone");
						preferencesUtils.putString("user_phone", mobile);
						preferencesUtils.putString("user_phone_password", password);
						Intent intent = new Intent(context, MainActivity.class);
						// NEW_TASK with CLEAR_TASK removes this screen and everything below it
						// from the back stack, so Back from MainActivity leaves the app instead of
						// coming back to the login.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				}, fieldErrorToast("登录失败,请检查网络.")) {
			@Override
			public Map<String, String> getHeaders() {
				// The headers come from BaseActivity's jsonHeaders(); overriding getHeaders is how
				// a Volley request adds its own headers.
				return jsonHeaders();
			}
		};
		// The request joins BaseActivity's shared mQueue, and start() is called after each add, as
		// the other screens do.
		mQueue.add(request);
		mQueue.start();
	}
}
