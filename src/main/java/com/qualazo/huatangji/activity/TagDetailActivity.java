/*
 * Shows the notes filed under one tag in a pull-to-refresh grid, with a header holding the tag's
 * follow button, the tag's description and cover, and a share popup. onCreate reads the tag id,
 * title and follow state from the intent. It then starts a Volley request for the tag details and
 * a background-thread GET for the first page of notes. That thread posts the response body to
 * handler, which parses it and either replaces or appends to note_list before notifying
 * gridAdapter. The fields event and is_loading are shared by the refresh listener, the scroll
 * listener and handler: they decide whether a result replaces the list and stop a second page
 * request while one is pending.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.NoteGridAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.PartyItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.ToastUtil;
import com.qualazo.huatangji.view.GridViewWithHeaderAndFooter;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TagDetailActivity extends BaseActivity{

    private AQuery aq;
    private RequestQueue mQueue;
    /**
     * Backing list that gridAdapter shares; it is cleared or extended only inside handler,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<NoteItem> note_list = new ArrayList<NoteItem>();
    private NoteGridAdapter gridAdapter;
    /**
     * Tag id taken from the intent extra "lable_id"; it is used in the tag-detail URL and in the
     * follow and unfollow calls.
     */
    String lable_id;
    /**
     * "down" makes the next note-list response replace the list, and any other value makes it
     * append. It is read when a request is built, not when its response arrives.
     */
    private String event = "down";
    /**
     * Filled by the tag-detail response and null until then; showShareDialog wires its share
     * buttons only once this is set.
     */
    PartyItem partyItem;
    String title;
    /**
     * The value "1" shows the followed state; any other value, or a missing extra, shows the
     * follow button.
     */
    String is_follow;
    /**
     * Set true when a scroll-triggered page request is sent and cleared by handler on every
     * response, success or failure, so only one page request runs at a time.
     */
    private boolean is_loading = false;

    private PullToRefreshView pullToRefreshView;

    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * handleMessage runs there and may touch views and note_list.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The body text, or null when the status was not 200 or reading the body failed.
            String string = (String) msg.obj;
            if (string != null) {
                pullToRefreshView.onHeaderRefreshComplete();
                // Gson parses the JSON array into NoteItems through the TypeToken; a null or empty
                // result leaves the grid unchanged but still ends the loading state below.
                ArrayList<NoteItem> list = (ArrayList<NoteItem>) BaseJson.parser(
                        new TypeToken<List<NoteItem>>() {
                        }, string);
                if (list != null && list.size() > 0) {
                    // arg1 holds the event the request was sent with; a refresh or page started
                    // meanwhile may have changed the event field.
                    if (msg.arg1 == 1) {
                        note_list.clear();
                        note_list.addAll(list);
                    } else {
                        note_list.addAll(list);
                    }
                    gridAdapter.notifyDataSetChanged();
                }
                // Cleared here and in the failure branch so the next scroll to the lower half can
                // request another page.
                is_loading=false;


            } else {
                // On failure the refresh header is also closed, so the spinner does not stay
                // visible.
                pullToRefreshView.onHeaderRefreshComplete();
                is_loading=false;
                showToast("请求相关笔记列表失败.");
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_detail);
        aq = new AQuery(this);
        mQueue = Volley.newRequestQueue(this);
        lable_id = getIntent().getStringExtra("lable_id");
        title = getIntent().getStringExtra("title");
        is_follow = getIntent().getStringExtra("is_follow");
        // Both requests start before initView creates pullToRefreshView and gridAdapter. This
        // still works because handler and Volley deliver results on the main thread, which cannot
        // run them until onCreate has returned.
        getLableDatail(lable_id);
        // The first page uses start_id "0" with type "new"; event is still "down", so the result
        // replaces the empty list.
        getEventNoteList(title,"0","new");
        initView();
    }

    private void initView() {
        // The layout is shared with another screen; its joined image is hidden here.
        aq.id(R.id.joined_activity_img).visibility(View.GONE);
        if(StringUtil.isNotEmpty(title))
            aq.id(R.id.top_title).text(title);
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aq.id(R.id.btn_right).visibility(View.VISIBLE).image(R.drawable.icon_share_btn).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                }
        );

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        pullToRefreshView.setFootStop(false, "");
        pullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // Set before the request so the request's arg1 marks its result as a
                        // replacement of the list.
                        event="down";
                        getEventNoteList(title,"0","new");
                    }
                });
        final GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);

        // The header is inflated without a parent and then added to the grid as a header view, so
        // it scrolls with the notes.
        View topView=LayoutInflater.from(this).inflate(R.layout.party_detail_topview, null);
        topView.findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "new" and "all" buttons only show a toast; they do not change the request
                // type.
                ToastUtil.show(context, "最新");
            }
        });
        topView.findViewById(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(context, "全部");
            }
        });

        topView.findViewById(R.id.timeLast_tv).setVisibility(View.GONE);
        TextView follow_btn_tv=(TextView) topView.findViewById(R.id.follow_btn_tv);
        // Three cases: "1" shows the followed label without an icon and unfollows on click; any
        // other value, or null, shows the follow label with an add icon and follows on click. Each
        // click passes the tag id and the clicked TextView.
        if (is_follow!=null){
            if (is_follow.equals("1")){
                follow_btn_tv.setVisibility(View.VISIBLE);
                follow_btn_tv.setText("已关注");
                follow_btn_tv.setCompoundDrawables(null, null, null, null);
                follow_btn_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFollowTag(lable_id,((TextView)v));
                    }
                });
            }else {
                follow_btn_tv.setVisibility(View.VISIBLE);
                follow_btn_tv.setText("关注");
                Drawable drawable= context.getResources().getDrawable(R.drawable.icon_add);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // minimum size first; without bounds the icon would draw at zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                follow_btn_tv.setCompoundDrawables(drawable, null, null, null);
                follow_btn_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followTag(lable_id,((TextView)v));
                    }
                });
            }
        }else {
            follow_btn_tv.setVisibility(View.VISIBLE);
            follow_btn_tv.setText("关注");
            Drawable drawable= context.getResources().getDrawable(R.drawable.icon_add);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            follow_btn_tv.setCompoundDrawables(drawable, null, null, null);
            follow_btn_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followTag(lable_id,((TextView)v));
                }
            });
        }

        gridView.addHeaderView(topView);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滚动过半后加载更早的笔记
                        if (gridView.getLastVisiblePosition() >= (gridView.getCount()) / 2 + 1 && !is_loading) {
                            event="up";
                                // The id of the last note becomes start_id with type "old",
                                // fetching notes older than those shown. is_loading is set after
                                // the call, but handler cannot run before this listener returns
                                // because both run on the main thread.
                                getEventNoteList(title,note_list.get(note_list.size() - 1).getId(),"old");
                                is_loading = true;
                        }
                        if (gridView.getFirstVisiblePosition() == 0) {
                        }
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        gridAdapter = new NoteGridAdapter(context, note_list);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context,IndexDetailActivity.class);
                // Positions of 2 or more are shifted down by two to index note_list, so position 5
                // opens note 3; positions 0 and 1 are used as they are.
                int position=i>=2?i-2:i;
                intent.putExtra("note_id", note_list.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches one page of notes for a tag name, starting after page_tag, and passes the body to
     * handler. Without Constants.userInfo it sends no request and opens the login screen instead.
     */
    public void getEventNoteList(final String tag_name,final String page_tag,final String type) {
        if (Constants.userInfo!=null)
        {
            String encodedName = tag_name;
            // The name is URL-encoded as UTF-8 for the query string; if encoding throws, the
            // unencoded name is used.
            try {
                if (tag_name != null) {
                    encodedName = URLEncoder.encode(tag_name, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url=Constants.API_URL + "note/tag?name="+encodedName+"&start_id="+page_tag+"&type="+type+"&orderby=id+desc";
            // The event is captured now so that a refresh or paging started before this response
            // arrives cannot change how the response is applied.
            final int down = event.equals("down") ? 1 : 0;
            // The blocking HTTP call runs on its own thread because Android forbids network work
            // on the main thread; the result returns through handler.
            new Thread() {
                public void run() {
                    HttpClient httpClient = new DefaultHttpClient();
                    // Connect and read timeouts are both 5000 ms, so a stalled server ends in the
                    // failure path after about five seconds per phase.
                    httpClient.getParams()
                            .setParameter("http.connection.timeout", 5000);
                    httpClient.getParams()
                            .setParameter("http.socket.timeout", 5000);
                    HttpResponse httpResponse = null;
                    String res = null;
                    try {
                        HttpGet httpGet =
                                new HttpGet(url);
                        // The Authorization value is "token_type token" from preferences; missing
                        // keys give empty strings, leaving just a space.
                        httpGet.setHeader("Authorization",preferencesUtils.getString("token_type", "")+" "+preferencesUtils.getString("token",""));
                        httpResponse = httpClient.execute(httpGet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A status of 0 stands for an execute call that threw; any non-200 status
                    // leaves res null, which handler treats as a failure.
                    int httpCode = httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : 0;
                    if (httpCode == 200) {
                        try {
                            InputStream inputStream = httpResponse.getEntity().getContent();
                            BufferedInputStream bis = new BufferedInputStream(inputStream);
                            // Reads the first two bytes and then rewinds to the mark, so the
                            // reader below still starts at the first byte of the body.
                            bis.mark(2);
                            byte[] top = new byte[2];
                            bis.read(top);
                            bis.reset();
                            InputStreamReader inputStreamReader = new InputStreamReader(
                                    bis, "utf-8");
                            char[] chars = new char[100];
                            int n;
                            StringBuffer stringBuffer = new StringBuffer();
                            // Reads 100-char chunks until read returns -1 at the end of the
                            // stream, appending only the n chars actually read.
                            while ((n = inputStreamReader.read(chars)) > 0) {
                                stringBuffer.append(chars, 0, n);
                            }
                            res = stringBuffer.toString();
                            bis.close();
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Releases the connections of this per-call client; a new client is built for
                    // each request.
                    httpClient.getConnectionManager().shutdown();
                    // A message is sent on every path, including failures, so handler always
                    // closes the refresh header and clears is_loading.
                    Message msg = new Message();
                    msg.obj = res;
                    msg.arg1 = down;
                    handler.sendMessage(msg);
                    System.out.println(res);
                }
            }.start();
        }else{
            showToast("用户信息失效,请重新登录.");
            startActivity(new Intent(context,LoginActivity.class));
        }
    }

    /**
     * Loads the tag's details with a Volley GET on tags/{id}. On success it stores partyItem, sets
     * the description text and fades in the cover image when the tag has one.
     */
    public void getLableDatail(String lable_id) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constants.API_URL + "tags/" + lable_id, null, new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object response) {
                partyItem = BaseJson.parser(new TypeToken<PartyItem>() {
                }, response.toString());
                aq.id(R.id.content_tv).text(partyItem.getContent());
                if (partyItem.getCover()!=null)
                    aq.id(R.id.cover_img).animate(R.anim.abc_fade_in).image(partyItem.getCover().getPic_url_real());
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.getMessage(), volleyError);
                Log.d(TAG, "error : " + volleyError.toString());
                // A server reply shows its body, decoded as UTF-8, in a toast; errors with no
                // network response are only logged.
                if (volleyError.networkResponse != null) {
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    String s = null;
                    try {
                        s = new String(htmlBodyBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showToast(s);
                }

            }
        }) {
            @Override
            public byte[] getBody() {
                return super.getBody();
            }

            // Sends the same Authorization scheme as the note list request, and asks for JSON.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization",preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return params;
            }
        };
        mQueue.add(request);
        mQueue.start();
    }

    public void showShareDialog(){
        // The popup fills the screen and is anchored to the bottom of main_layout. menuView is
        // inflated with main_layout only for layout parameters, not attached to it.
        final PopupWindow popupWindow = new PopupWindow(context);
        View menuView = LayoutInflater.from(context)
                .inflate(R.layout.share_bottom_layout,
                        (RelativeLayout) aq.id(R.id.main_layout)
                                .getView(), false);
        menuView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        RelativeLayout bt1 = (RelativeLayout) menuView.findViewById(R.id.btn1);
        RelativeLayout bt2 = (RelativeLayout) menuView.findViewById(R.id.btn2);
        RelativeLayout bt3 = (RelativeLayout) menuView.findViewById(R.id.btn3);
        RelativeLayout bt4 = (RelativeLayout) menuView.findViewById(R.id.btn4);
        RelativeLayout bt5 = (RelativeLayout) menuView.findViewById(R.id.btn5);
        Button btn_jubao = (Button) menuView.findViewById(R.id.btn_jubao);
        Button btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches and Back can dismiss a focusable
        // PopupWindow on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // 设置点击菜单以外其他地方以弹出菜单消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(menuView);
        popupWindow.showAtLocation(aq.id(R.id.main_layout).getView(), // 要依附的父控件
                Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        popupWindow.update();

        // The full-screen shade dismisses the popup; it is the only way to close it while
        // partyItem is still null, because the buttons below are then left unwired.
        menuView.findViewById(R.id.shadeView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        if (partyItem!=null){
            int endLength;
            // The share text is limited to 100 chars: 250 chars of content give the first 100, and
            // 40 chars give all 40.
            if (partyItem.getContent().length()>100){
                endLength=100;
            }else {
                endLength=partyItem.getContent().length();
            }
            final String url=partyItem.getUrl();
            final String content=partyItem.getContent().substring(0,endLength);
            // Shared by both shareToWx buttons. Code 200 toasts success, -101 adds the
            // no-authorization text, and any other code is shown with an empty message.
            final SocializeListeners.SnsPostListener listener=new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    if (eCode == 200) {
                        Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
                    } else {
                        String eMsg = "";
                        if (eCode == -101) {
                            eMsg = "没有授权";
                        }
                        Toast.makeText(context,"分享失败[" + eCode + "] " +
                                        eMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bt1 and bt2 both call shareToWx with the same url and text, differing only
                    // in the boolean argument.
                    shareToWx(url, content, content, true, listener);
                    popupWindow.dismiss();
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWx(url, content, content, false, listener);
                    popupWindow.dismiss();
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToQQ(url, content, content);
                    popupWindow.dismiss();
                }
            });

            preferencesUtils.getString("user_login_weibo","qq");

            // bt5 is hidden, so its Qzone listener below cannot be reached from the popup.
            bt5.setVisibility(View.GONE);
            bt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWeibo(url, content,content);
                    popupWindow.dismiss();
                }
            });

            bt5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToQzone(url, content, content, null);
                    popupWindow.dismiss();
                }
            });

            // The report button is hidden on this screen; only cancel and the shade close the
            // popup.
            btn_jubao.setVisibility(View.GONE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            // Every pending Volley request is cancelled through a predicate that accepts all of
            // them, then the queue stops, so tag-detail responses do not arrive after the activity
            // is destroyed.
            mQueue.cancelAll(request -> true);
            mQueue.stop();
        }
    }
}
