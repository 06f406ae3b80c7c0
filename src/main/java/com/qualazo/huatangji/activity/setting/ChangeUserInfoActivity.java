/*
 * Edits the logged-in user's profile, starting from Constants.userInfo, and keeps the child list
 * in step with the server. JSON calls go through the inherited mQueue with the API headers; the
 * avatar file goes through mSingleQueue, which is built on MultiPartStack. The avatar path runs
 * from the picker result to a copied cache file, then to a multipart upload that sets avatarUrl,
 * which saveUserInfo then sends. Until a save, the new avatar is only uploaded and shown here. The
 * child list reloads on a REQUEST_ADD_CHILD result and on the REFERSH_FILTER broadcast, whose
 * receiver lives from onCreate to onDestroy.
 */
package com.qualazo.huatangji.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.MineActivity;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.BabyListAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.AvatarEntity;
import com.qualazo.huatangji.entity.BabyItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.volley.MultiPartStack;
import com.qualazo.huatangji.util.volley.MultiPartStringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 编辑资料: the user's name, signature and avatar, the children (BabyListAdapter; AddChildActivity
 * adds one with flag "new" or edits one with flag "change") and the mobile (BindPhoneActivity when
 * none is bound). Save sends PUT users/{id}, keeps the reply as Constants.userInfo and tells
 * MineActivity to refresh.
 */
public class ChangeUserInfoActivity extends BaseActivity {

	/**
	 * The two request codes let onActivityResult tell an avatar pick from an added child.
	 */
	private static final int REQUEST_AVATAR = 1;
	private static final int REQUEST_ADD_CHILD = 2;

	private AQuery aq;
	/**
	 * Uses MultiPartStack as its HTTP stack; only the avatar upload is sent through this queue.
	 */
	private RequestQueue mSingleQueue;
	private BabyListAdapter babyAdapter;
	/**
	 * Passed to BabyListAdapter in initView. getBabyList clears and refills this same object and
	 * never assigns a new one.
	 */
	private ArrayList<BabyItem> baby_list = new ArrayList<BabyItem>();
	/** pic_url_real of an avatar uploaded here and not yet saved. */
	private String avatarUrl;
	/**
	 * Created and registered in onCreate, and unregistered in onDestroy.
	 */
	private BabyRefreshReceiver babyRefreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_info);
		aq = new AQuery(this);
		mSingleQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
		babyRefreshReceiver = new BabyRefreshReceiver();
		// Registered before the first getBabyList, so a broadcast sent during loading is not
		// missed.
		registerReceiver(babyRefreshReceiver, new IntentFilter(AddChildActivity.REFERSH_FILTER));
		initView();
		getBabyList();
	}

	private void initView() {
		aq.id(R.id.top_title).text("编辑资料");
		aq.id(R.id.btn_left).clicked(finishOnClick());
		aq.id(R.id.btn_right_btn).text("保存").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is trimmed: "  Ann " is saved as "Ann", and "   " becomes "" and
				// is rejected. The signature is sent as typed.
				String username = ("" + aq.id(R.id.user_name_et).getText()).trim();
				if (!StringUtil.isNotEmpty(username)) {
					showToast("昵称不能为空");
					return;
				}
				saveUserInfo(username, "" + aq.id(R.id.sign_et).getText());
			}
		});
		UserInfo user = Constants.userInfo;
		aq.id(R.id.user_name_et).text(user.getUsername());
		aq.id(R.id.sign_et).text(user.getSign());
		// Without an avatar URL the layout's default image stays.
		if (StringUtil.isNotEmpty(user.getAvatar())) {
			aq.id(R.id.user_avatar_img).image(user.getAvatar());
		}
		aq.id(R.id.user_avatar_img).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker returns the chosen image's content URI in data.getData(), which
				// onActivityResult reads.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_AVATAR);
			}
		});
		// With a mobile already bound, the label is plain text with no click action.
		if (StringUtil.isNotEmpty(user.getMobile())) {
			aq.id(R.id.mobile_tv).text(user.getMobile());
		} else {
			aq.id(R.id.mobile_tv).text("绑定手机号").clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, BindPhoneActivity.class));
				}
			});
		}
		aq.id(R.id.add_child_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddChildActivity.class);
				intent.putExtra("flag", "new");
				// Started for a result, so RESULT_OK from AddChildActivity reloads the list.
				startActivityForResult(intent, REQUEST_ADD_CHILD);
			}
		});
		babyAdapter = new BabyListAdapter(context, baby_list);
		aq.id(R.id.baby_listView).adapter(babyAdapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BabyItem item = baby_list.get(position);
				Intent intent = new Intent(context, AddChildActivity.class);
				intent.putExtra("flag", "change");
				intent.putExtra("id", item.getId());
				intent.putExtra("name", item.getName());
				intent.putExtra("birthday", item.getBirthday_string());
				intent.putExtra("gender", item.getSex());
				intent.putExtra("user_state", item.getStatus_text());
				// Started without a result code, so after an edit the list refreshes only through
				// the REFERSH_FILTER broadcast.
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or add does nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_ADD_CHILD) {
			getBabyList();
		} else if (requestCode == REQUEST_AVATAR && data != null && data.getData() != null) {
			// The picked picture is copied to a file, which the multipart request sends.
			File file = new File(getCacheDir(), "avatar_upload");
			// The fixed name "avatar_upload" means each pick overwrites the previous copy.
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				// read() returns -1 at the end of the stream, which ends the loop; each chunk
				// holds at most 8192 bytes.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// When the copy fails, nothing is uploaded and the avatar stays as it was.
				showToast("读取图片失败");
				return;
			}
			uploadAvatar(file);
		}
	}

	/**
	 * POST picture/upload with one part "avatar"; the reply {"avatar": {id, pic_url_real}} is an
	 * AvatarEntity. The avatar is shown at once and sent with the next save.
	 */
	public void uploadAvatar(File file) {
		MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, Constants.API_URL + "picture/upload",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						AvatarEntity entity = BaseJson.parser(new TypeToken<AvatarEntity>() {
						}, s);
						// A reply that does not parse to an avatar leaves avatarUrl and the image
						// unchanged.
						if (entity != null && entity.getAvatar() != null) {
							avatarUrl = entity.getAvatar().getPic_url_real();
							aq.id(R.id.user_avatar_img).image(avatarUrl);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
				showToast("上传头像失败,请检查网络.");
			}
		});
		request.addFileUpload("avatar", file);
		// 20 s timeout and one retry; with the default backoff multiplier of 1, the retry waits
		// 20000 + 20000 × 1 = 40000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mSingleQueue.add(request);
	}

	/**
	 * PUT users/{id} {username, sign[, avatar]}; the reply is the user.
	 */
	public void saveUserInfo(String username, String sign) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("sign", sign);
			// Only an avatar uploaded during this visit is sent; otherwise the avatar field is
			// left out of the body.
			if (avatarUrl != null) {
				jsonObject.put("avatar", avatarUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = apiRequest(Request.Method.PUT, Constants.API_URL + "users/" + Constants.userInfo.getId(), jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						UserInfo user = BaseJson.parser(new TypeToken<UserInfo>() {
						}, response.toString());
						if (user != null) {
							// The reply replaces the in-memory user and is also saved as JSON
							// under user_info_vo.
							Constants.userInfo = user;
							preferencesUtils.putString("user_info_vo", new Gson().toJson(user));
						}
						// Sent even when the reply did not parse, so MineActivity refreshes either
						// way.
						sendBroadcast(new Intent(MineActivity.MINE_REFRESH_FILTER));
						showToast("保存成功");
						onSaved();
					}
				}, errorToast());
		mQueue.add(request);
		mQueue.start();
	}

	/** After a save: back to the screen that opened this one. */
	protected void onSaved() {
		// Protected, so a subclass can replace what happens after a successful save.
		setResult(RESULT_OK);
		finish();
	}

	/** GET babies?user_id=U into the list. */
	public void getBabyList() {
		// The user id goes in the query string, so Constants.userInfo must be set.
		JsonArrayRequest request = apiArrayRequest(Constants.API_URL + "babies?user_id=" + Constants.userInfo.getId(),
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						ArrayList<BabyItem> list = BaseJson.parser(new TypeToken<ArrayList<BabyItem>>() {
						}, response.toString());
						// Cleared before the refill, so a reply that parses to null leaves the
						// list empty.
						baby_list.clear();
						if (list != null) {
							baby_list.addAll(list);
						}
						babyAdapter.notifyDataSetChanged();
					}
				}, errorToast());
		mQueue.add(request);
		mQueue.start();
	}

	/** AddChildActivity sends REFERSH_FILTER when it is left by its back button. */
	class BabyRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action even though the filter already limits it to this one action.
			if (AddChildActivity.REFERSH_FILTER.equals(intent.getAction())) {
				getBabyList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(babyRefreshReceiver);
	}
}
