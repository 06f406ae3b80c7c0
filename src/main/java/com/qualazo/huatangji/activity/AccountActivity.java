/*
 * Shows one user's profile and notes, lets the viewer follow or unfollow that user, and loads more
 * notes page by page as the list or grid scrolls. onCreate reads the user id from the intent,
 * starts the profile request and the first-page note request, then wires the views; the list and
 * grid adapters both wrap note_list, which the note callback fills. pageNum, event and is_loading
 * are shared by both scroll listeners and getNoteList, so a scroll starts no new page while one is
 * pending. Follow and unfollow swap the button's label, background and click handler on success,
 * so one button toggles.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.CollectGridAdapter;
import com.qualazo.huatangji.adapter.TestSectionedAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

    private AQuery aq;
    private ListView listView;
    private TestSectionedAdapter recommendNoteAdapter;
    private CollectGridAdapter gridAdapter;
    /**
     * Page to request next; page 1 sends no page parameter.
     */
    private int pageNum = 1;
    /**
     * "down" makes the next note response replace note_list, and "up" makes it append. Only the
     * scroll listeners change it, and only to "up".
     */
    private String event = "down";
    /**
     * Shared backing list for both adapters. Only the note response callback changes it.
     */
    private ArrayList<NoteItem> note_list = new ArrayList<>();
    /**
     * True while a note page request is pending. getNoteList sets it when it queues a request, and
     * both of its callbacks clear it.
     */
    private boolean is_loading = false;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // AQuery must exist before initData, which already uses it to show or hide the follow
        // layout.
        aq = new AQuery(this);
        // Requests start before initView creates the adapters. This works because Volley delivers
        // responses by posting to the main thread, which runs them only after onCreate returns.
        initData();
        initView();
    }

    private void initData() {

        user_id = getIntent().getStringExtra("user_id");
        // The follow controls are hidden when the profile is the signed-in user's own. The intent
        // must carry a user_id extra.
        if (user_id.equals(Constants.userInfo.getId())) {
            aq.id(R.id.follow_layout).visibility(View.GONE);
        } else {
            aq.id(R.id.follow_layout).visibility(View.VISIBLE);
        }
        getUserInfo(user_id);
        getNoteList(user_id);
    }

    private void initView() {
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        aq.id(R.id.grid_btn_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two buttons switch between the list and grid views and swap which icon is
                // highlighted. Both views stay bound to the same data, so switching needs no
                // reload.
                aq.id(R.id.list_btn_img).image(R.drawable.icon_collect_list);
                aq.id(R.id.grid_btn_img).image(R.drawable.icon_collect_grid_h);
                aq.id(R.id.listView).visibility(View.GONE);
                aq.id(R.id.gridView).visibility(View.VISIBLE);
            }
        });

        aq.id(R.id.list_btn_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aq.id(R.id.list_btn_img).image(R.drawable.icon_collect_list_h);
                aq.id(R.id.grid_btn_img).image(R.drawable.icon_collect_grid);
                aq.id(R.id.listView).visibility(View.VISIBLE);
                aq.id(R.id.gridView).visibility(View.GONE);
            }
        });

        listView = aq.id(R.id.listView).getListView();
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops with the last row on screen and no fetch is
                        // pending, the next page is requested. pageNum is raised before the call
                        // so the URL carries it, and the error callback lowers it again.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1 && !is_loading) {
                            event = "up";
                            pageNum += 1;
                            getNoteList(user_id);
                            is_loading = true;
                        }
                        if (listView.getFirstVisiblePosition() == 0) {

                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        };
        listView.setOnScrollListener(onScrollListener);

        final GridView gridView = aq.id(R.id.gridView).getGridView();
        AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The grid fetches earlier than the list, once the last visible cell
                        // passes half the loaded cells. With 20 notes, that happens when cell 11
                        // or later is visible.
                        if (gridView.getLastVisiblePosition() >= gridView.getCount() / 2 + 1 && !is_loading) {
                            event = "up";
                            pageNum += 1;
                            getNoteList(user_id);
                            is_loading = true;
                        }
                        if (gridView.getFirstVisiblePosition() == 0) {

                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        };
        gridView.setOnScrollListener(gridScrollListener);
        // Both adapters wrap the same note_list. The grid has one cell per note; the sectioned list
        // has two rows per note (header and row), so its raw position / 2 is the note's section.
        if (user_id != null) {

            recommendNoteAdapter = new TestSectionedAdapter(context, note_list);
            aq.id(R.id.listView).adapter(recommendNoteAdapter).itemClicked(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(context, IndexDetailActivity.class);
                    // A raw list position is halved to find the note: rows 6 and 7 both open
                    // note_list.get(3).
                    intent.putExtra("note_id", note_list.get(i / 2).getId());
                    startActivity(intent);
                }
            });

            gridAdapter = new CollectGridAdapter(context, note_list);
            aq.id(R.id.gridView).adapter(gridAdapter).itemClicked(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(context, IndexDetailActivity.class);
                    // A grid position is the note index itself, since the grid has one cell per
                    // note.
                    intent.putExtra("note_id", note_list.get(i).getId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fetches the profile and fills the header views. The follow button's label and click handler
     * come from isFollowing, and any value other than "0", including null, is treated as already
     * following.
     */
    public void getUserInfo(final String user_id) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, Constants.API_URL + "users/" + user_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final UserInfo userInfo = BaseJson.parser(new TypeToken<UserInfo>() {}, response.toString());
                        if(userInfo != null){
                            // The id comes from the request argument so the follow handlers below
                            // can send it to the server.
                            userInfo.setId(user_id);
                            aq.id(R.id.baby_tv).text(userInfo.getBabys_text());
                            aq.id(R.id.fans_count_tv).text("粉丝"+userInfo.getNum_of_followers());
                            aq.id(R.id.content_tv).text("关注"+userInfo.getNum_of_following());
                            aq.id(R.id.zan_count_tv).text("被赞"+userInfo.getNum_of_likes());
                            aq.id(R.id.sign_tv).text(userInfo.getSign());
                            aq.id(R.id.level_tv).text("lv."+userInfo.getLevel());
                            aq.id(R.id.user_avatar_img).animate(R.anim.abc_fade_in).image(userInfo.getAvatar());
                            // Only the exact string "1" shows the VIP badge, and getIs_vip must
                            // not be null here.
                            aq.id(R.id.is_vip_img).visibility(userInfo.getIs_vip().equals("1")?View.VISIBLE:View.GONE);
                            aq.id(R.id.top_title).text(userInfo.getUsername());
                            String isFollowing = userInfo.getIsFollowing();
                            if (isFollowing != null && isFollowing.equals("0")) {
                                aq.id(R.id.follow_btn).background(R.drawable.account_follow_selector).text("关注")
                                        .clicked(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                followUser(userInfo.getId(), (TextView)view,userInfo);
                                            }
                                        });
                            } else {
                                aq.id(R.id.follow_btn).background(R.drawable.account_followed_btn).text("已关注").clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        removefollowUser(userInfo.getId(), (TextView) view, userInfo);
                                    }
                                });
                            }

                        }

                        Log.d(TAG, "response : " + response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                Log.d(TAG, "error : " + error.toString());
                // When the server sent a response body, it is decoded as UTF-8 and shown as a
                // toast. Errors without a networkResponse, such as timeouts, are only logged.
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
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Each request sends JSON Accept and Content-Type headers plus an Authorization
                // value: the stored token type and token joined by one space.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };
        // Each request method calls start() after add. In Volley, start() stops the queue's
        // dispatcher threads and then launches them again.
        mQueue.add(jsonRequest);
        mQueue.start();
    }

    /**
     * Posts the signed-in user's id and the target id to the follows endpoint. On success the
     * button shows "已关注" with the followed background and its handler switches to
     * removefollowUser. The shared UserInfo is marked as following, so the button toggles without
     * reloading the profile.
     */
    @Override
    public void followUser(final String follow_user_id ,final TextView tv,final UserInfo user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("following_user_id", follow_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "follows", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final UserInfo user_info = BaseJson.parser(new TypeToken<UserInfo>() {}, response.toString());
                        // The button passed in is updated directly, because the click handler
                        // passed it as the clicked view.
                        tv.setText("已关注");
                        tv.setBackgroundResource(R.drawable.account_followed_btn);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removefollowUser(follow_user_id, (TextView)view,user);
                            }
                        });
                        user.setIsFollowing("1");
                        showToast("关注成功.");
                        Log.d(TAG, "response : " + response.toString());
                    }
                }, new Response.ErrorListener() {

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
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };
        mQueue.add(jsonRequest);
        mQueue.start();
    }

    /**
     * Sends the same body as followUser to follow/remove. On success it restores the "关注" label,
     * the follow background and a handler back to followUser, and sets isFollowing to "0".
     */
    @Override
    public void removefollowUser(final String follow_user_id ,final TextView tv,final UserInfo user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("following_user_id", follow_user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "follow/remove", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tv.setText("关注");
                        tv.setBackgroundResource(R.drawable.account_follow_selector);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                followUser(follow_user_id, (TextView) view, user);
                            }
                        });
                        user.setIsFollowing("0");
                        showToast("已取消关注");
                        Log.d(TAG, "response : " + response.toString());
                    }
                }, new Response.ErrorListener() {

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
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };
        mQueue.add(jsonRequest);
        mQueue.start();
    }

    public void getNoteList(String user_id) {
        String url = Constants.API_URL + "notes?orderby=id+desc" + "&user_id=" + user_id;
        // Newest notes come first. With pageNum 3 the query ends in "&user_id=<id>&page=3", and
        // page 1 omits the page parameter.
        if (pageNum > 1) {
            String page = "&page=" + pageNum;
            url += page;
        }
        JsonArrayRequest jsonRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        ArrayList<NoteItem> list = (ArrayList<NoteItem>) BaseJson.parser(new TypeToken<List<NoteItem>>() {}, response.toString());
                        // An empty or unparsable page leaves note_list and both adapters
                        // untouched, and pageNum keeps the value that was requested.
                        if (list != null && list.size() > 0) {
                            if (event.equals("up")) {
                                note_list.addAll(list);
                            } else {
                                note_list.clear();
                                note_list.addAll(list);
                            }

                            // Both adapters are notified because they wrap the same list.
                            gridAdapter.notifyDataSetChanged();
                            recommendNoteAdapter.notifyDataSetChanged();
                        }
                        // is_loading is cleared whether or not the page had notes, so a later
                        // scroll can request again.
                        is_loading = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                is_loading = false;
                // Lowers the page the scroll listener raised, so the same page is tried again on
                // the next scroll. Page 1 is never lowered.
                if (pageNum > 1) {
                    pageNum -= 1;
                }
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
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };
        mQueue.add(jsonRequest);
        mQueue.start();
        // The pending flag is set after queueing. Responses arrive later on the main thread, so no
        // callback can clear the flag before this line runs.
        is_loading = true;
    }

}
