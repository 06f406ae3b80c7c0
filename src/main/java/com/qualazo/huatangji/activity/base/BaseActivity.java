/*
 * Supplies the shared plumbing every screen extends: onCreate sets up the context, a "config"
 * preferences store and a Volley queue, and registers the screen in Constants.activityList, which
 * onDestroy undoes. Each follow, favourite and like action goes through postJson, which queues an
 * authenticated JSON POST built from idJson's body and apiHeaders' stored token. Each success
 * listener updates the UI (button text, icon or list item) and installs a click listener that
 * calls the opposite action, so a control toggles only after the server confirms. getToken stores
 * the token and token_type that apiHeaders reads; until it has succeeded, the Authorization header
 * is just a single space. The share methods fill one social service with text, link and title,
 * then post it to the chosen platform.
 */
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
import com.android.volley.toolbox.JsonArrayRequest;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有界面的基类: 公共字段, 提示, 关注/收藏/赞的请求, 分享与加载对话框
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Holds the concrete subclass's simple name, because getClass() runs on the actual instance,
     * so logs from shared methods here show the screen's name, for example "AboutActivity".
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * The same object as this, set in onCreate; anonymous listeners use it where this would mean
     * the listener.
     */
    protected Context context;
    protected PreferencesUtils preferencesUtils;
    /**
     * Created anew for each screen in onCreate and null before it; postJson and the subclasses add
     * their JSON requests here.
     */
    protected RequestQueue mQueue;

    /**
     * The application context, for the static showToast.
     */
    private static Context appContext;

    /**
     * Created on the first showLoadingDialog and reused after that, so each screen has at most one
     * dialog.
     */
    private CustomLoadingDialog loadingDialog;// 加载提示对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Static and overwritten by each screen's onCreate. Because it is the application context
        // rather than the activity, showToast keeps working after the screen that set it has been
        // destroyed.
        appContext = getApplicationContext();
        // The shown code reads and writes token, token_type, user_phone, user_phone_password and
        // user_info_vo in this "config" store.
        preferencesUtils = new PreferencesUtils(this, "config");
        mQueue = Volley.newRequestQueue(getApplicationContext());
        // ShowImageActivity.closeTopActivity finishes open screens through this list.
        Constants.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the add in onCreate, so the list holds only screens that have not been destroyed.
        Constants.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Static, so code without an activity reference can toast; it relies on appContext, which
     * stays null until some screen's onCreate has run.
     */
    public static void showToast(String message) {
        ToastUtil.show(appContext, message);
    }

    /**
     * Leaves the screen with the back animation.
     */
    public void onBack() {
        finish();
        // The transition override has to follow finish() to apply to this exit.
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    protected void showLoadingDialog() {
        // Builds the dialog only once; later calls reuse it.
        if (loadingDialog == null) {
            loadingDialog = new CustomLoadingDialog(this, R.string.loading_dialog_content, true);
        }
        // Skips show() when the dialog is already visible, so repeated calls do not stack it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 关注用户
     */
    public void followUser(final String userId, final TextView button, final UserInfo user) {
        // Sends {user_id, following_user_id}. If the request fails, errorToast handles it, and
        // both the button and user stay unchanged.
        postJson("follows", idJson("following_user_id", userId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The model is changed only after the server confirms, so the UI never shows a
                // follow the server rejected.
                user.setIsFollowing("1");
                setFollowButton(button, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removefollowUser(userId, button, user);
                    }
                });
            }
        });
    }

    /**
     * 取消关注用户
     */
    public void removefollowUser(final String userId, final TextView button, final UserInfo user) {
        // Mirrors followUser. On success the button goes back to 关注 with its plus icon, and its
        // next click follows again.
        postJson("follow/remove", idJson("following_user_id", userId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                user.setIsFollowing("0");
                setFollowButton(button, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(userId, button, user);
                    }
                });
            }
        });
    }

    /**
     * 关注标签
     */
    public void followTag(final String tagId, final TextView button) {
        // Unlike followUser, this has no model object to update; only the button's text, icon and
        // click action change.
        postJson("tagfollows", idJson("tag_id", tagId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setFollowButton(button, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFollowTag(tagId, button);
                    }
                });
            }
        });
    }

    /**
     * 取消关注标签
     */
    public void removeFollowTag(final String tagId, final TextView button) {
        postJson("tagfollow/remove", idJson("tag_id", tagId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setFollowButton(button, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followTag(tagId, button);
                    }
                });
            }
        });
    }

    /**
     * 收藏 (笔记详情): the icon turns to collected, and a click then removes the favourite.
     */
    public void addCollect(final String noteId, final ImageView icon) {
        // Sends {user_id, note_id} to favorites. On success the icon becomes the highlighted
        // collect image, and the click handler is swapped so the icon toggles.
        postNoteIcon("favorites", noteId, icon, R.drawable.article_collect_h, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCollect(noteId, icon);
            }
        });
    }

    /**
     * 取消收藏 (笔记详情)
     */
    public void removeCollect(final String noteId, final ImageView icon) {
        postNoteIcon("favorite/remove", noteId, icon, R.drawable.article_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCollect(noteId, icon);
            }
        });
    }

    /**
     * 赞 (笔记详情)
     */
    public void addZan(final String noteId, final ImageView icon) {
        // Same flow as addCollect, but on the notelikes endpoint with the praise images.
        postNoteIcon("notelikes", noteId, icon, R.drawable.article_praise_h, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeZan(noteId, icon);
            }
        });
    }

    /**
     * 取消赞 (笔记详情)
     */
    public void removeZan(final String noteId, final ImageView icon) {
        postNoteIcon("notelike/remove", noteId, icon, R.drawable.article_praise, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addZan(noteId, icon);
            }
        });
    }

    /**
     * 收藏 (笔记列表): marks list.get(section) collected and redraws the list.
     */
    public void addCollect(String noteId, TextView button, final ArrayList<NoteItem> list, final int section,
                           final TestSectionedAdapter adapter) {
        // The button argument is not touched here; the list item changes and the adapter redraws
        // the row.
        postJson("favorites", idJson("note_id", noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The note is looked up by section index when the reply arrives, so the list must
                // still hold it at that position.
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
        postJson("favorite/remove", idJson("note_id", noteId), new Response.Listener<JSONObject>() {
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
        postJson("notelikes", idJson("note_id", noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Looked up when the reply arrives, not when the request was sent.
                NoteItem noteItem = list.get(section);
                noteItem.setIsLike("1");
                // The count is kept as a string and is parsed and re-formatted, so "12" becomes
                // "13".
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
        postJson("notelike/remove", idJson("note_id", noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NoteItem noteItem = list.get(section);
                noteItem.setIsLike("0");
                // The reverse step, so "13" becomes "12".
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
            // Missing preferences give "" for both mobile and password; the request is still sent
            // with those values.
            jsonObject.put("mobile", preferencesUtils.getString("user_phone", ""));
            jsonObject.put("password", preferencesUtils.getString("user_phone_password", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postJson adds apiHeaders, so this request carries whatever token is stored at the time,
        // possibly an empty one.
        postJson("user/token", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString returns "" for an absent key, so a reply without a token stores "" and
                // overwrites any earlier token.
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
        // Uses this screen as the activity that hosts the share.
        shareToWx(this, url, title, text, moments, listener);
    }

    public void shareToWx(Activity activity, String url, String title, String text, boolean moments) {
        // A null listener means the caller gets no callback about the share result.
        shareToWx(activity, url, title, text, moments, null);
    }

    public void shareToWx(Activity activity, String url, String title, String text, boolean moments,
                          SocializeListeners.SnsPostListener listener) {
        // moments selects WEIXIN_CIRCLE; otherwise the share goes to WEIXIN, a single chat.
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
        // Only starts SSO authorization with this screen; the result arrives in listener.
        new SsoHandler(this).authorize(listener);
    }

    private UMSocialService getShareService(String url, String title, String text) {
        // Each call sets text, target link and title again before returning, so a share never
        // carries the content of an earlier one.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareContent(text);
        mController.setTargetUrl(url);
        mController.setTitle(title);
        return mController;
    }

    /**
     * The follow button after a follow (已关注, no icon) or an unfollow (关注 with the plus icon, as the
     * list headers draw it), with its toast; a click then does next.
     */
    private void setFollowButton(TextView button, boolean followed, View.OnClickListener next) {
        if (followed) {
            button.setText("已关注");
            // Clears all four compound drawables, so the followed state shows text only.
            button.setCompoundDrawables(null, null, null, null);
        } else {
            button.setText("关注");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_add);
            // setCompoundDrawables draws with the bounds already set on the drawable, so without
            // setBounds the icon would have zero size and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        }
        // Replaces the previous listener, which is how the follow and unfollow actions alternate.
        button.setOnClickListener(next);
        // The toast uses the same flag as the button, so the two always agree.
        showToast(followed ? "关注成功." : "已取消关注");
    }

    /**
     * POSTs {user_id, note_id} to path; then icon shows image, and a click on it does next.
     */
    private void postNoteIcon(String path, String noteId, final ImageView icon, final int image,
                              final View.OnClickListener next) {
        // Shared by the four note detail actions; the icon and its listener change only after a
        // success reply.
        postJson(path, idJson("note_id", noteId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                icon.setImageResource(image);
                icon.setOnClickListener(next);
            }
        });
    }

    /**
     * {user_id: the logged-in user, key: id}
     */
    private JSONObject idJson(String key, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Constants.userInfo must already be set to the logged-in user, or getId() fails
            // before any request is sent.
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put(key, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * POSTs body to API_URL + path with the stored token. An error reply's body is shown as a toast.
     */
    private void postJson(String path, JSONObject body, Response.Listener<JSONObject> listener) {
        // The path is appended to API_URL as is, with no separator added; any error is handled by
        // errorToast, which calls showError.
        mQueue.add(apiRequest(Request.Method.POST, Constants.API_URL + path, body, listener, errorToast()));
    }

    /**
     * A JSON request with apiHeaders().
     */
    protected JsonObjectRequest apiRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        // getHeaders is overridden, so the headers are read when Volley sends the request; a token
        // saved after queuing but before sending is still used.
        return new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return apiHeaders();
            }
        };
    }

    /**
     * A GET of a JSON array with apiHeaders().
     */
    protected JsonArrayRequest apiArrayRequest(String url, Response.Listener<JSONArray> listener,
                                               Response.ErrorListener errorListener) {
        // This constructor takes no method and issues a GET with no body.
        return new JsonArrayRequest(url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return apiHeaders();
            }
        };
    }

    /**
     * Accept and Content-Type of a JSON request.
     */
    protected Map<String, String> jsonHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // Marks the body as UTF-8 JSON for the server.
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }

    /**
     * jsonHeaders() and the stored token.
     */
    protected Map<String, String> apiHeaders() {
        Map<String, String> headers = jsonHeaders();
        // With token_type "Bearer" and token "abc" the header is "Bearer abc"; with nothing stored
        // it is " ".
        headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
        return headers;
    }

    /**
     * Logs the error; an error reply's body is shown as a toast.
     */
    protected void showError(VolleyError error) {
        // Every failure is logged, even one that produces no toast.
        Log.e(TAG, error.getMessage(), error);
        // networkResponse is null when no HTTP reply arrived, for example on a timeout or with no
        // connection; then the failure is only logged.
        if (error.networkResponse != null) {
            String err = null;
            try {
                // The raw reply body is decoded as UTF-8 and shown unparsed.
                err = new String(error.networkResponse.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            showToast(err);
        }
    }

    /**
     * An error listener that does showError.
     */
    protected Response.ErrorListener errorToast() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        };
    }

    /**
     * An error listener for requests the API checks: of a reply 422 {"errors": {"field": "message"}} the
     * first message is shown, of another reply its body; with no reply, noReply.
     */
    protected Response.ErrorListener fieldErrorToast(final String noReply) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                // With no HTTP reply there is no body to read, so the caller's fixed message is
                // shown instead.
                if (error.networkResponse == null) {
                    showToast(noReply);
                    return;
                }
                String json = null;
                try {
                    json = new String(error.networkResponse.data, "UTF-8");
                    // For the reply {"errors": {"password": "too short"}}, the toast shows "too
                    // short".
                    JSONObject errors = new JSONObject(json).getJSONObject("errors");
                    // Only the first key the iterator yields is used; any further field errors are
                    // not shown.
                    Iterator<String> keys = errors.keys();
                    showToast(errors.getString(keys.next()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    showToast(json);
                }
            }
        };
    }

    /**
     * A click listener that closes the screen (the title bar's back button).
     */
    protected View.OnClickListener finishOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without the slide animation that onBack adds.
                finish();
            }
        };
    }
}
