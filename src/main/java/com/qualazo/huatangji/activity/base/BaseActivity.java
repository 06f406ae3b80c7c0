package com.qualazo.huatangji.activity.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.adapter.TestSectionedAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.common.PreferencesUtils;
import com.qualazo.huatangji.dialog.CustomLoadingDialog;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.util.ToastUtil;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有界面的基类: 公共字段, 提示, 关注/收藏/赞的请求, 分享与加载对话框
 */
public class BaseActivity extends FragmentActivity {

    protected String TAG = getClass().getSimpleName();
    protected Context context;
    protected PreferencesUtils preferencesUtils;
    protected RequestQueue mQueue;

    /**
     * The application context, for the static showToast.
     */
    private static Context appContext;

    private CustomLoadingDialog loadingDialog;// 加载提示对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        preferencesUtils = new PreferencesUtils(this, "config");
        mQueue = Volley.newRequestQueue(getApplicationContext());
        // ShowImageActivity.closeTopActivity finishes open screens through this list.
        Constants.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        Constants.activityList.remove(this);
        super.onDestroy();
    }

    public static void showToast(String message) {
        ToastUtil.show(appContext, message);
    }

    /**
     * Leaves the screen with the back animation.
     */
    public void onBack() {
        finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CustomLoadingDialog(this, R.string.loading_dialog_content, true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 关注用户
     */
    public void followUser(final String userId, final TextView button, final UserInfo user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("following_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("follows", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                button.setText("已关注");
                button.setCompoundDrawables(null, null, null, null);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removefollowUser(userId, button, user);
                    }
                });
                user.setIsFollowing("1");
                showToast("关注成功.");
            }
        });
    }

    /**
     * 取消关注用户
     */
    public void removefollowUser(final String userId, final TextView button, final UserInfo user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("following_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("follow/remove", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                button.setText("关注");
                setAddIcon(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(userId, button, user);
                    }
                });
                user.setIsFollowing("0");
                showToast("已取消关注");
            }
        });
    }

    /**
     * 关注标签
     */
    public void followTag(final String tagId, final TextView button) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("tag_id", tagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("tagfollows", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                button.setText("已关注");
                button.setCompoundDrawables(null, null, null, null);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFollowTag(tagId, button);
                    }
                });
                showToast("关注成功.");
            }
        });
    }

    /**
     * 取消关注标签
     */
    public void removeFollowTag(final String tagId, final TextView button) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("tag_id", tagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("tagfollow/remove", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                button.setText("关注");
                setAddIcon(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followTag(tagId, button);
                    }
                });
                showToast("已取消关注");
            }
        });
    }

    /**
     * 收藏 (笔记详情): the icon turns to collected, and a click then removes the favourite.
     */
    public void addCollect(final String noteId, final ImageView icon) {
        postJson("favorites", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                icon.setImageResource(R.drawable.article_collect_h);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeCollect(noteId, icon);
                    }
                });
            }
        });
    }

    /**
     * 取消收藏 (笔记详情)
     */
    public void removeCollect(final String noteId, final ImageView icon) {
        postJson("favorite/remove", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                icon.setImageResource(R.drawable.article_collect);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCollect(noteId, icon);
                    }
                });
            }
        });
    }

    /**
     * 赞 (笔记详情)
     */
    public void addZan(final String noteId, final ImageView icon) {
        postJson("notelikes", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                icon.setImageResource(R.drawable.article_praise_h);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeZan(noteId, icon);
                    }
                });
            }
        });
    }

    /**
     * 取消赞 (笔记详情)
     */
    public void removeZan(final String noteId, final ImageView icon) {
        postJson("notelike/remove", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                icon.setImageResource(R.drawable.article_praise);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addZan(noteId, icon);
                    }
                });
            }
        });
    }

    /**
     * 收藏 (笔记列表): marks list.get(section) collected and redraws the list.
     */
    public void addCollect(String noteId, TextView button, final ArrayList<NoteItem> list, final int section,
                           final TestSectionedAdapter adapter) {
        postJson("favorites", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                list.get(section).setIsFavorite("1");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 取消收藏 (笔记列表)
     */
    public void removeCollect(String noteId, TextView button, final ArrayList<NoteItem> list, final int section,
                              final TestSectionedAdapter adapter) {
        postJson("favorite/remove", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                list.get(section).setIsFavorite("0");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 赞 (笔记列表): marks list.get(section) liked, counts the like and redraws the list.
     */
    public void addZan(String noteId, final ArrayList<NoteItem> list, final int section,
                       final TestSectionedAdapter adapter) {
        postJson("notelikes", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NoteItem noteItem = list.get(section);
                noteItem.setIsLike("1");
                noteItem.setNum_of_likes(String.valueOf(Integer.parseInt(noteItem.getNum_of_likes()) + 1));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 取消赞 (笔记列表)
     */
    public void removeZan(String noteId, final ArrayList<NoteItem> list, final int section,
                          final TestSectionedAdapter adapter) {
        postJson("notelike/remove", noteJson(noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NoteItem noteItem = list.get(section);
                noteItem.setIsLike("0");
                noteItem.setNum_of_likes(String.valueOf(Integer.parseInt(noteItem.getNum_of_likes()) - 1));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Gets a token for the stored phone login and saves token and token_type.
     */
    public void getToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", preferencesUtils.getString("user_phone", ""));
            jsonObject.put("password", preferencesUtils.getString("user_phone_password", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("user/token", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                preferencesUtils.putString("token", response.optString("token"));
                preferencesUtils.putString("token_type", response.optString("token_type"));
                Log.d(TAG, "response : " + response.toString());
            }
        });
    }

    /**
     * 分享到微信: moments true shares to 朋友圈, false to a chat.
     */
    public void shareToWx(String url, String title, String text, boolean moments,
                          SocializeListeners.SnsPostListener listener) {
        shareToWx(this, url, title, text, moments, listener);
    }

    public void shareToWx(Activity activity, String url, String title, String text, boolean moments) {
        shareToWx(activity, url, title, text, moments, null);
    }

    public void shareToWx(Activity activity, String url, String title, String text, boolean moments,
                          SocializeListeners.SnsPostListener listener) {
        getShareService(url, title, text).postShare(activity,
                moments ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, listener);
    }

    public void shareToQQ(String url, String title, String text) {
        getShareService(url, title, text).postShare(this, SHARE_MEDIA.QQ, null);
    }

    public void shareToQzone(String url, String title, String text, SocializeListeners.SnsPostListener listener) {
        getShareService(url, title, text).postShare(this, SHARE_MEDIA.QZONE, listener);
    }

    public void shareToWeibo(String url, String title, String text) {
        getShareService(url, title, text).postShare(this, SHARE_MEDIA.SINA, null);
    }

    /**
     * 微博授权; the listener receives the result.
     */
    public void shareToWeibo(String url, String title, String text, WeiboAuthListener listener) {
        new SsoHandler(this).authorize(listener);
    }

    private UMSocialService getShareService(String url, String title, String text) {
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareContent(text);
        mController.setTargetUrl(url);
        mController.setTitle(title);
        return mController;
    }

    /**
     * The follow button's plus icon, as the list headers draw it.
     */
    private void setAddIcon(TextView button) {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_add);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(drawable, null, null, null);
    }

    private JSONObject noteJson(String noteId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("note_id", noteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * POSTs body to API_URL + path with the stored token. An error reply's body is shown as a toast.
     */
    private void postJson(String path, JSONObject body, Response.Listener<JSONObject> listener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + path, body,
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                Log.d(TAG, "error : " + error.toString());
                String err = null;
                if (error.networkResponse != null) {
                    try {
                        err = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showToast(err);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };
        mQueue.add(request);
    }
}
