/*
 * Shows the signed-in user's profile screen: header counts, level and points taken from the global
 * Constants.userInfo, plus buttons that open other screens. onCreate registers a broadcast
 * receiver for MINE_REFRESH_FILTER. That broadcast repaints the screen from the global, then calls
 * getUserInfo, whose success path replaces the global and calls initView again. initView both
 * wires click handlers and fills the header, so it is rerun on refresh, on an OK activity result
 * and after each successful fetch. showShareDialog builds a popup whose buttons hand the user's
 * URL to share helpers from the base class.
 */
package com.qualazo.huatangji.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.draft.DraftActivity;
import com.qualazo.huatangji.activity.setting.AddFriendActivity;
import com.qualazo.huatangji.activity.setting.ChangeUserInfoActivity;
import com.qualazo.huatangji.activity.setting.SettingActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MineActivity extends BaseActivity {
    /**
     * AQuery bound to this activity; every view lookup and header update goes through it.
     */
    private AQuery aq;
    /**
     * Holds this activity so the anonymous listeners can build Intents and show toasts without
     * qualifying the outer instance.
     */
    private Activity context;
    /**
     * Intent action that any component can broadcast to make this screen repaint and refetch the
     * profile.
     */
    public static final String MINE_REFRESH_FILTER = "mine_refresh_filter";
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private MineRefreshReceiver mineRefreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        aq = new AQuery(this);
        context = this;
        aq.id(R.id.top_title).text("我");
        aq.id(R.id.zanguode_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout layout = (RelativeLayout) view;
                TextView textView = (TextView) layout.getChildAt(1);
                ToastUtil.show(context, textView.getText() + "");
            }
        });
        // 注册刷新广播接收器
        mineRefreshReceiver = new MineRefreshReceiver();
        IntentFilter infilter = new IntentFilter(MINE_REFRESH_FILTER);
        // Registration here is paired with unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        this.registerReceiver(mineRefreshReceiver, infilter);

        initView();
        initData();
    }

    /**
     * Safe to call repeatedly: each call replaces the click listeners with fresh ones and rewrites
     * the header. The header is written only when Constants.userInfo is non-null; otherwise the
     * old text stays.
     */
    private void initView() {
        aq.id(R.id.btn_left).image(R.drawable.icon_me_set).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.btn_right).image(R.drawable.btn_addfriend_right_top_selector).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddFriendActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.zanguode_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ZanedNoteActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.collect_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CollectActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.joined_activity_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, JoinedPartyActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.follows_lable_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FollowLableActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.edit_account_btn_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChangeUserInfoActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.draft_btn_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DraftActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.share_app_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

        aq.id(R.id.user_info_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the global and its id must be present. If either is missing, the user gets
                // a toast and is sent to the login screen instead of the account screen.
                if (Constants.userInfo != null && Constants.userInfo.getId() != null) {
                    Intent intent = new Intent(context, AccountActivity.class);
                    intent.putExtra("user_id", Constants.userInfo.getId());
                    startActivity(intent);
                } else {
                    showToast("用户信息失效,请重新登录.");
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        aq.id(R.id.note_btn_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyNoteActivity.class);
                startActivity(intent);
            }
        });
        aq.id(R.id.follow_btn_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FollowAndFansActivity.class);
                // The "flag" extra picks which list FollowAndFansActivity opens with; the fans
                // button below passes "fans" instead.
                intent.putExtra("flag", "follow");
                startActivity(intent);
            }
        });
        aq.id(R.id.fans_btn_layout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FollowAndFansActivity.class);
                intent.putExtra("flag", "fans");
                startActivity(intent);
            }
        });

        if (Constants.userInfo != null) {
            aq.id(R.id.user_avatar_img).image(Constants.userInfo.getAvatar());
            aq.id(R.id.userName_tv).text(Constants.userInfo.getUsername());
            aq.id(R.id.note_count_tv).text(Constants.userInfo.getNum_of_notes());
            aq.id(R.id.follow_count_tv).text(Constants.userInfo.getNum_of_following());
            aq.id(R.id.fans_count_tv).text(Constants.userInfo.getNum_of_followers());
            // Level and score are decorated for display, for example level 3 shows as "lv.3" and
            // score 120 as "120积分".
            aq.id(R.id.level_tv).text("lv." + Constants.userInfo.getLevel());
            aq.id(R.id.jifen_tv).text(Constants.userInfo.getScore() + "积分");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any requestCode is accepted; only RESULT_OK matters, and it repaints the header from
        // whatever Constants.userInfo now holds.
        if (resultCode == RESULT_OK) {
            initView();
        }
    }

    private void initData() {

    }

    /**
     * Fetches the profile for user_id, stores it as Constants.userInfo and repaints. On failure,
     * or a reply that does not parse, the global is left unchanged.
     */
    public void getUserInfo(final String user_id) {
        // Builds the URL by plain concatenation, so user_id "42" requests Constants.API_URL +
        // "users/42". No body is sent (null), and the reply is a JSON object.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, Constants.API_URL + "users/" + user_id, null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                final UserInfo userInfo = BaseJson.parser(new TypeToken<UserInfo>() {
                }, o.toString());
                if (userInfo == null) {
                    return;
                }
                // The requested id overwrites whatever id the reply carried, so later getId calls
                // (account screen, refresh receiver) reuse the id that was asked for.
                userInfo.setId(user_id);
                Log.d(TAG, "response : " + o.toString());
                Constants.userInfo = userInfo;
                // Repaint only after the global is replaced, so the header shows the fresh counts.
                initView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                Log.d(TAG, "error : " + error.toString());
                // Volley leaves networkResponse null when no HTTP reply arrived, for example on a
                // timeout or no connection. In that case the error is only logged and no toast is
                // shown.
                if (error.networkResponse != null) {
                    String errStr = null;
                    try {
                        // The server's error body is decoded as UTF-8 and shown verbatim as the
                        // toast text.
                        errStr = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showToast(errStr);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The header value is token_type, a space, then token, both read from preferences;
                // token_type "Bearer" with token "abc" gives "Bearer abc", and if both are missing
                // the value is a single space.
                headers.put("Authorization", preferencesUtils.
                        getString("token_type", "")
                        + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        mQueue.add(jsObjRequest);
        mQueue.start();
    }

    public void showShareDialog() {
        final PopupWindow popupWindow = new PopupWindow(context);
        // Inflated against main_layout only to get its layout params; false keeps the sheet out of
        // that hierarchy, because the PopupWindow owns it.
        View popWindow = LayoutInflater.from(context).inflate(R.layout.share_bottom_layout, (RelativeLayout) aq.id(R.id.main_layout).getView(), false);
        popWindow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        RelativeLayout bt1 = (RelativeLayout) popWindow.findViewById(R.id.btn1);
        RelativeLayout bt2 = (RelativeLayout) popWindow.findViewById(R.id.btn2);
        RelativeLayout bt3 = (RelativeLayout) popWindow.findViewById(R.id.btn3);
        RelativeLayout bt4 = (RelativeLayout) popWindow.findViewById(R.id.btn4);
        RelativeLayout bt5 = (RelativeLayout) popWindow.findViewById(R.id.btn5);
        Button btn_jubao = (Button) popWindow.findViewById(R.id.btn_jubao);
        Button btn_cancel = (Button) popWindow.findViewById(R.id.btn_cancel);
        // Full-screen size lets the shade view cover the whole screen behind the sheet.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Setting a background drawable together with focusable and outside-touchable is what lets
        // back presses and outside touches dismiss the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popWindow);
        // Anchored at the bottom of main_layout with no offset, so the sheet rises from the
        // screen's bottom edge.
        popupWindow.showAtLocation(aq.id(R.id.main_layout).getView(), Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Tapping the shaded area behind the sheet closes it, the same as the cancel button.
        popWindow.findViewById(R.id.shadeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The shared link is the user's URL, captured once when the sheet opens; without a profile
        // the share goes out with no link.
        final String url = Constants.userInfo != null ? Constants.userInfo.getUrl() : null;
        final String description = getString(R.string.share_text);
        final String app_name = getString(R.string.app_name);

        // Only the two WeChat buttons pass this listener. Code 200 counts as success; any other
        // code is shown in brackets, and -101 also gets a "not authorized" label, for example
        // "分享失败[-101] 没有授权".
        final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(context, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();

                }
            }
        };
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt1 and bt2 both share to WeChat and differ only in the boolean passed to
                // shareToWx. Each button dismisses the sheet right after handing off the share.
                shareToWx(url, app_name, description, true, listener);
                popupWindow.dismiss();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWx(url, app_name, description, false, listener);
                popupWindow.dismiss();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ share passes no result listener, so it shows no success or failure toast
                // here.
                shareToQQ(url, app_name, description);
                popupWindow.dismiss();
            }
        });
        preferencesUtils.getString("user_login_weibo", "qq");
        // bt5 (Qzone) is hidden, so the visible choices are the two WeChat buttons, QQ, Weibo and
        // cancel.
        bt5.setVisibility(View.GONE);
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeibo(url, app_name, description);
                popupWindow.dismiss();
            }
        });
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToQzone(url, app_name, description, null);
                popupWindow.dismiss();
            }
        });
        // The report button is hidden on this screen; only cancel remains below the platform
        // buttons.
        btn_jubao.setVisibility(View.GONE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * A non-static inner class, so onReceive can call the activity's initView, getUserInfo and
     * showToast directly.
     */
    class MineRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked even though the filter admits only this action, so any other intent
            // delivered here is ignored.
            if (MINE_REFRESH_FILTER.equals(intent.getAction())) {
                // Repaints first from the current global so the screen updates at once;
                // getUserInfo then repaints again when the server replies.
                initView();
                if (Constants.userInfo != null) {
                    getUserInfo(Constants.userInfo.getId());
                } else {
                    // With no global profile there is no id to fetch, so the user is told to log
                    // in again and sent to the login screen. The context here is the receiver's
                    // parameter, which shadows the activity field.
                    showToast("为获取到用户资料，请重新登录。");
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and undoes the registration made in onCreate, so the receiver
        // no longer calls into a destroyed activity.
        this.unregisterReceiver(mineRefreshReceiver);
    }
}
