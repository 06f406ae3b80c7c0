/*
 * Shows one note, fetched by the id passed in the launching Intent. It displays a square main
 * image with positioned label overlays, a strip of extra images, the author, follow, favourite and
 * like buttons, tags, a paged comment list and a row of liker avatars. onCreate creates one Volley
 * queue, and initData opens a loading dialog and calls getNoteDetail, which enqueues the detail,
 * first comment page and first likes requests with no fixed order among their replies. initView
 * then binds adapters to the shared lists (imageList, commentList, avatarList), which the response
 * listeners fill before notifying the adapters. Comment paging is coordinated through pageNum,
 * event and is_loading, and onDestroy cancels whatever is still queued.
 */
package com.qualazo.huatangji.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.ui.tag.TagInfo;
import com.qualazo.huatangji.activity.ui.tag.TagView;
import com.qualazo.huatangji.activity.ui.tag.TagViewLeft;
import com.qualazo.huatangji.activity.ui.tag.TagViewRight;
import com.qualazo.huatangji.adapter.AvatarGridAdapter;
import com.qualazo.huatangji.adapter.IndexCommentAdapter;
import com.qualazo.huatangji.adapter.NoteImageAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.DefaultImage;
import com.qualazo.huatangji.entity.Image;
import com.qualazo.huatangji.entity.NoteCommentItem;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.TagItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.view.HorizontalListView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页列表详情界面
 */
public class IndexDetailActivity extends BaseActivity implements OnMenuItemClickListener, TagView.TagViewListener, OnMenuItemLongClickListener{

    /**
     * Single queue for every request in this screen; created in onCreate, then cancelled and
     * stopped in onDestroy.
     */
    private RequestQueue mQueue;

    private AQuery aq;
    /**
     * Reassigned by the send button, so later dismiss calls act on whichever dialog was shown most
     * recently.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Backs commentAdapter, newest first: the initial page replaces it, scroll pages are appended,
     * and newly posted or returned comments are inserted at index 0.
     */
    private ArrayList<NoteCommentItem> commentList = new ArrayList<>();
    private IndexCommentAdapter commentAdapter;
    /**
     * Last comment page requested, 1-based; the scroll listener increments it before a request and
     * the error path decrements it back.
     */
    private int pageNum = 1;
    /**
     * Read by the initial comment response: "down" replaces commentList, "up" appends to it; the
     * scroll listener switches it to "up" and nothing here sets it back.
     */
    private String event = "down";
    private AvatarGridAdapter avatarGridAdapter;
    /**
     * Liker entries shown by avatarGridAdapter; replaced wholesale by the likes response.
     */
    private ArrayList<NoteCommentItem> avatarList = new ArrayList<>();

    /**
     * Taken from the "note_id" Intent extra and spliced into every request URL.
     */
    private String note_id;
    /**
     * Null until the detail response arrives; showShareDialog checks for null before wiring its
     * share actions.
     */
    private NoteItem noteItem;
    private NoteImageAdapter noteImageAdapter;
    /**
     * Extra images of the note, filled once by the detail response and shown by noteImageAdapter.
     */
    private ArrayList<Image> imageList=new ArrayList<Image>();

    /**
     * Label positions and texts parsed from the note's default image, later turned into overlay
     * views by addTagView.
     */
    private List<TagInfo> tagInfoList = new ArrayList<>();
    /**
     * Overlay views added by addTagView; showOrHideTagView walks this list to toggle them.
     */
    private List<TagView> tagViews = new ArrayList<TagView>();

    //图片的显示宽度
    private static int IMAGEDISPLAYWIDTH = 300;
    /**
     * Square container around the main image; tag overlays are added to it as children, so their
     * margins are relative to it.
     */
    private RelativeLayout st_image_layout;

    private DialogFragment mMenuDialogFragment;
    private FragmentManager fragmentManager;

    /**
     * Horizontal strip of the note's extra images; hidden when the note has none.
     */
    private HorizontalListView more_horizon_listview;

    /**
     * True while a scroll-triggered page request is in flight, so repeated idle events at the
     * bottom do not stack requests.
     */
    private boolean is_loading = false;

    /**
     * Builds the queue and AQuery helper before initData, because initData already enqueues
     * requests through mQueue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_detail);
        // Volley.newRequestQueue returns a queue that is already started.
        mQueue = Volley.newRequestQueue(this);
        fragmentManager = getSupportFragmentManager();
        aq = new AQuery(this);
        // Runs before initView, yet the adapters initView creates still exist when replies arrive:
        // Volley delivers responses on the main thread, which is busy in onCreate until both calls
        // return.
        initData();
        initView();
    }

    /**
     * Reads the note id, shows a cancellable loading dialog and starts all network loads for the
     * screen.
     */
    private void initData() {
        note_id = getIntent().getStringExtra("note_id");

        // Closed by the comment-list response or by an error listener; the detail response itself
        // never dismisses it.
        mProgressDialog = ProgressDialog.show(context, null, "正在加载...");
        // Cancelable lets the back key close the dialog while requests keep running.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCancelable(true);
        getNoteDetail(note_id);

    }

    /**
     * Sets the title bar and wires every view and adapter; it only reads the lists that the
     * network responses later fill.
     */
    private void initView(){

        aq.id(R.id.top_title).text("笔记详情");
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The share popup can be opened before the detail arrives; in that case noteItem is null
        // and only the shade tap is wired.
        aq.id(R.id.btn_right).visibility(View.VISIBLE).image(R.drawable.btn_more_right_top_selector).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // One LayoutParams instance with width and height both Constants.displayWidth makes the
        // container and the image the same square.
        st_image_layout = (RelativeLayout)findViewById(R.id.st_image_layout);
        ImageView st_image = aq.id(R.id.st_image).getImageView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constants.displayWidth, Constants.displayWidth);
        st_image_layout.setLayoutParams(params);
        st_image.setLayoutParams(params);

        more_horizon_listview = (HorizontalListView) aq.id(R.id.filter_horizon_listview).getView();
        noteImageAdapter = new NoteImageAdapter(context, imageList);
        more_horizon_listview.setAdapter(noteImageAdapter);
        // Tapping an entry in the strip swaps the main image for that entry's picture, with a fade
        // and with memory and file caching; the label overlays stay where they are.
        more_horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                aq.id(R.id.st_image).animate(R.anim.abc_fade_in).image(imageList.get(i).getPicture().getPic_url_real(), true, true);
            }
        });

        avatarGridAdapter = new AvatarGridAdapter(context,avatarList);
        HorizontalListView horizontalListView = (HorizontalListView)aq.id(R.id.avatarListView).getView();
        horizontalListView.setAdapter(avatarGridAdapter);

        // The adapter holds commentList itself, so later edits to that list only appear after
        // notifyDataSetChanged.
        commentAdapter = new IndexCommentAdapter(context,commentList);
        final ListView listView = aq.id(R.id.listView).getListView();
        //构造滚动监听
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            // Acts only when scrolling stops; the SCROLL_STATE_IDLE case is the one branch of the
            // switch.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    //当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //判断滚动到底部
                        if (listView.getLastVisiblePosition() == (listView.getCount()-1) && !is_loading){
                            // Runs once the list settles with its last row visible. is_loading
                            // stops further idle events from incrementing pageNum again until the
                            // reply to this page's request clears it.
                            event = "up";//用于上拉刷新
                            // Example: with page 1 loaded, the first idle stop at the bottom
                            // requests page 2; if that fails the error listener restores 1, so the
                            // next stop asks for page 2 again.
                            pageNum++;
                            is_loading = true;
                            // Uses the same id-descending order as the first page, so each further
                            // page continues the list downward.
                            mQueue.add(apiArrayRequest(Constants.API_URL + "comments?note_id=" + note_id + "&orderby=id+desc&page=" + pageNum, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // The scroll page is appended directly, without the event
                                    // check used by the first-page listener; an empty page adds
                                    // nothing.
                                    commentList.addAll(BaseJson.parser(new TypeToken<List<NoteCommentItem>>() {}, response.toString()));
                                    commentAdapter.notifyDataSetChanged();
                                    // Cleared only after the adapter is notified, so the bottom
                                    // check that follows sees the new row count.
                                    is_loading = false;
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Rolls the page number back so the failed page is requested
                                    // again on the next bottom stop.
                                    pageNum--;
                                    is_loading = false;
                                    showError(error);
                                }
                            }));
                        }
                        //判断滚动到顶部
                        if(listView.getFirstVisiblePosition()==0){
                        }
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        // The listener reads the final listView from the enclosing scope to compare the last
        // visible position with the row count.
        listView.setOnScrollListener(onScrollListener);


        // Opens the comment thread for the tapped row with request code 1100; onActivityResult
        // inserts a returned comment for any request code whose result is RESULT_OK.
        aq.id(R.id.listView).adapter(commentAdapter).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, NoteCommentActivity.class);
                String note_id = commentList.get(i).getNote_id();
                String comment_id = commentList.get(i).getId();
                intent.putExtra("note_id",note_id);
                intent.putExtra("comment_id",comment_id);
                startActivityForResult(intent,1100);
            }
        });

        // Sends the typed text only when it is non-empty; otherwise it shows a toast and makes no
        // request.
        aq.id(R.id.send_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the field's text into a String before the emptiness
                // check.
                String comment_content = aq.id(R.id.comment_et).getText()+"";
                if(StringUtil.isNotEmpty(comment_content)){
                    // This dialog replaces the field value, and sendNoteComment's listeners
                    // dismiss it.
                    mProgressDialog = ProgressDialog.show(context, null, "正在发送...");
                    sendNoteComment(note_id,comment_content);
                }else{
                    showToast("评论内容不能为空.");
                }
            }
        });

    }


    /**
     * Posts a new comment for the note as the current user; on success it clears the input, hides
     * the keyboard and puts the server's returned comment at the top of the list.
     */
    public void sendNoteComment(String note_id,String content) {

        JSONObject commentJson = new JSONObject();
        try {
            commentJson.put("note_id",note_id);
            // Requires Constants.userInfo to be set, since getId is called on it.
            commentJson.put("user_id",Constants.userInfo.getId());
            commentJson.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Anonymous subclass of the request: getBody only delegates, while getHeaders adds JSON
        // accept and content type plus the Authorization header.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "comments", commentJson, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // The input is cleared only after the server accepts the comment, so on failure
                // the typed text stays for another try.
                aq.id(R.id.comment_et).text("");
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips keyboard visibility; after typing, the keyboard is up, so
                // this hides it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // The response object's string form is parsed as a single NoteCommentItem.
                NoteCommentItem noteCommentItem = BaseJson.parser(new TypeToken<NoteCommentItem>() {}, o.toString());
                // Index 0 keeps the newest comment first, matching the id-descending order of the
                // fetched pages.
                commentList.add(0,noteCommentItem);
                commentAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server body is shown as a toast only when networkResponse exists, such as on
                // an HTTP error status; errors without a response are only logged.
                Log.e(TAG, error.getMessage(), error);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                String err=null;
                Log.d(TAG, "error : "+error.toString());
                if(error.networkResponse!=null) {
                    try {
                        err = new String(error.networkResponse.data,"UTF-8");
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Authorization is token_type, a space and token, both read from preferences at
                // the moment the request is sent.
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };
        mQueue.add(request);
        // Calling start on the running queue restarts its dispatchers so the new request is
        // processed.
        mQueue.start();
    }

    /**
     * Enqueues three independent GETs: the note with images expanded, the first comment page in
     * id-descending order, and the first five likes. Their replies can arrive in any order, and
     * each listener touches only its own views.
     */
    public void getNoteDetail(String note_id) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constants.API_URL + "notes/" + note_id+"?expand=images", null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // Every later step reads from this parsed object, which also becomes the noteItem
                // that the share popup and the click listeners use.
                noteItem = BaseJson.parser(new TypeToken<NoteItem>() {}, o.toString());

                aq.id(R.id.content_tv).text(noteItem.getContent());
                // The avatar opens the author's account screen, passing the note's user_id.
                aq.id(R.id.avatar_img).image(noteItem.getUser().getAvatar()).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,AccountActivity.class);
                        intent.putExtra("user_id",noteItem.getUser_id());
                        context.startActivity(intent);
                    }
                });

                ArrayList<Image> images=noteItem.getImages();
                // Requires getImages to be non-null; with an empty list the strip is hidden
                // instead of filled.
                if(images.size()>0){
                    more_horizon_listview.setVisibility(View.VISIBLE);                    //多图内容
                    // Appends to imageList; initData is the only caller, so the list starts empty
                    // here.
                    imageList.addAll(images);
                    noteImageAdapter.notifyDataSetChanged();
                }else{
                    more_horizon_listview.setVisibility(View.GONE);  //多图为空则隐藏布局
                }


                aq.id(R.id.userName_tv).text(noteItem.getUser().getUsername());

                aq.id(R.id.timeLast_tv).text(noteItem.getCreated_at_ago());

                final TextView follow_btn_tv = aq.id(R.id.follow_btn_tv).getTextView();
                // The follow button is hidden on the current user's own notes, comparing ids with
                // equals.
                if (noteItem.getUser().getId().equals(Constants.userInfo.getId())) {
                    follow_btn_tv.setVisibility(View.GONE);
                } else {
                    //判断是否关注(1：是；0：否）
                    if (noteItem.getUser().getIsFollowing().equals("1")) {
                        // Follow state "1" binds the unfollow action, and any other value binds
                        // the follow action; the chosen listener is fixed when the note loads and
                        // is not rebound in this class.
                        follow_btn_tv.setText("已关注");
                        follow_btn_tv.setCompoundDrawables(null, null, null, null);
                        aq.id(R.id.follow_btn_tv).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //取消关注
                                removefollowUser(noteItem.getUser().getId(), follow_btn_tv,noteItem.getUser());
                            }
                        });
                    } else {
                        follow_btn_tv.setText("关注");
                        // setCompoundDrawables draws nothing without bounds, so the bounds are set
                        // to the drawable's minimum size first.
                        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_add);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        follow_btn_tv.setCompoundDrawables(drawable, null, null, null);
                        aq.id(R.id.follow_btn_tv).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //关注
                                followUser(noteItem.getUser().getId(), follow_btn_tv,noteItem.getUser());
                            }
                        });
                    }
                }

                //判断是否收藏
                if(noteItem.getIsFavorite().equals("1")){
                    // The favourite and like buttons use the same pattern: "1" shows the
                    // highlighted icon and binds the remove call, and any other value binds the
                    // add call.
                    aq.id(R.id.collect_btn).image(R.drawable.article_collect_h);
                    aq.id(R.id.collect_btn).clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeCollect(noteItem.getId(),aq.id(R.id.collect_btn).getImageView());
                        }
                    });
                }else{
                    aq.id(R.id.collect_btn).image(R.drawable.article_collect);
                    aq.id(R.id.collect_btn).clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            addCollect(noteItem.getId(),aq.id(R.id.collect_btn).getImageView());
                        }
                    });
                }
                //判断是否赞
                if(noteItem.getIsLike().equals("1")){
                    aq.id(R.id.zan_btn).image(R.drawable.article_praise_h);
                    aq.id(R.id.zan_btn).clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeZan(noteItem.getId(),aq.id(R.id.zan_btn).getImageView());
                        }
                    });
                }else{
                    aq.id(R.id.zan_btn).image(R.drawable.article_praise);
                    aq.id(R.id.zan_btn).clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            addZan(noteItem.getId(),aq.id(R.id.zan_btn).getImageView());
                        }
                    });
                }

                //标签
                LinearLayout tag_layout =  (LinearLayout)aq.id(R.id.tag_layout).getView();
                // Each tag becomes a plain TextView added to tag_layout in list order; a tap opens
                // TagDetailActivity with the tag's name, id and follow state.
                ArrayList<TagItem> tags = noteItem.getTags();
                for(int i=0;i<tags.size();i++){
                    final TagItem tagItem = tags.get(i);
                    TextView tag = new TextView(context);
                    tag.setText(tagItem.getName());
                    tag.setPadding(10, 10, 10, 10);
                    // Opaque ARGB colour literal, applied to every tag label.
                    tag.setTextColor(0xFFFF609E);
                    tag.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TagDetailActivity.class);
                            intent.putExtra("title",tagItem.getName());
                            intent.putExtra("lable_id",tagItem.getId());
                            intent.putExtra("is_follow",tagItem.getIsFollowing());
                            context.startActivity(intent);
                        }
                    });
                    // Views are appended without clearing tag_layout, which suits the single load
                    // done by initData.
                    tag_layout.addView(tag);
                }

                //文字标签
                aq.id(R.id.st_image).animate(R.anim.abc_fade_in).image(noteItem.getDefaultImage().getPicture().getPic_url_real()).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrHideTagView();
                    }
                });

                // Each label's left and top strings become fractional coordinates; a null leaves
                // TagInfo's default, and a non-numeric string makes parseDouble throw.
                ArrayList<DefaultImage.LableItem>  labels =  noteItem.getDefaultImage().getLabels();
                for (int i=0;i<labels.size();i++){
                    TagInfo tagInfo = new TagInfo();
                    DefaultImage.LableItem lableItem = labels.get(i);
                    String left = lableItem.getLeft();
                    String top = lableItem.getTop();
                    if(left!=null){
                        tagInfo.pic_x = Double.parseDouble(left);
                    }
                    if(top!=null){
                        tagInfo.pic_y = Double.parseDouble(top);
                    }
                    tagInfo.bname = lableItem.getText();
                    // Every label from this response is given the Left direction, so addTagView
                    // takes its Left branch for all of them.
                    tagInfo.direct = TagInfo.Direction.Left;
                    tagInfoList.add(tagInfo);
                }
                // Runs once tagInfoList is fully built; each TagInfo yields one overlay view.
                addTagView(st_image_layout);
                Log.d(TAG, "response : "+o.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                String err=null;
                Log.d(TAG, "error : "+error.toString());
                if(error.networkResponse!=null) {
                    try {
                        err = new String(error.networkResponse.data,"UTF-8");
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };
        mQueue.add(request);


        //获取评论列表
        JsonArrayRequest commentRequest = new JsonArrayRequest(Constants.API_URL + "comments?note_id="+ note_id+"&orderby=id+desc", new Response.Listener() {



            @Override
            public void onResponse(Object response) {
                // This reply, or any error listener, closes the loading dialog, whether or not the
                // detail reply has arrived yet.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                Log.d(Constants.TAG, response.toString());
                // Relies on BaseJson returning an ArrayList, since the result is cast to that
                // type.
                ArrayList<NoteCommentItem> list = (ArrayList<NoteCommentItem>) BaseJson.parser(new TypeToken<List<NoteCommentItem>>() {}, response.toString());

                // A null or empty page leaves commentList untouched; otherwise event decides
                // between appending ("up") and replacing ("down").
                if(list != null && list.size()>0 && event.equals("up")){
                    commentList.addAll(list);
                    commentAdapter.notifyDataSetChanged();
                }else if(list != null &&  list.size()>0 && event.equals("down")){
                    commentList.clear();
                    commentList.addAll(list);
                    commentAdapter.notifyDataSetChanged();
                }
                // Reset here too, so a scroll request raised before this first page arrived does
                // not leave paging blocked.
                is_loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Log.e(TAG, error.getMessage(), error);
                String err=null;
                Log.d(TAG, "error : "+error.toString());
                if(error.networkResponse!=null) {
                    try {
                        err = new String(error.networkResponse.data,"UTF-8");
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };
        mQueue.add(commentRequest);


        //获取赞的头像列表
        JsonArrayRequest avatarListRequest = new JsonArrayRequest(Constants.API_URL + "notelikes?note_id=" +note_id + "&page=1&per-page=5", new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                Log.d(Constants.TAG, response.toString());
                // The request asks for page 1 with per-page=5, so this row shows the first liker
                // page only.
                ArrayList<NoteCommentItem> list = (ArrayList<NoteCommentItem>) BaseJson.parser(new TypeToken<List<NoteCommentItem>>() {}, response.toString());
                // Requires a non-null parsed list; no likes hides both the avatar row and its
                // caption.
                if(list.size()>0){
                    aq.id(R.id.avatars_layout).visibility(View.VISIBLE);
                    aq.id(R.id.zan_alert_tv).visibility(View.VISIBLE);
                    avatarList.clear();
                    avatarList.addAll(list);
                    avatarGridAdapter.notifyDataSetChanged();
                }else{
                    aq.id(R.id.avatars_layout).visibility(View.GONE);
                    aq.id(R.id.zan_alert_tv).visibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The likes error listener also closes the loading dialog, like the other error
                // paths here.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Log.e(TAG, error.getMessage(), error);
                String err=null;
                Log.d(TAG, "error : "+error.toString());
                if(error.networkResponse!=null) {
                    try {
                        err = new String(error.networkResponse.data,"UTF-8");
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };
        mQueue.add(avatarListRequest);

        // Starts processing of the three requests added above.
        mQueue.start();
    }

    /**
     * Inserts the comment the thread screen returns as JSON in the "json" extra; requires that
     * extra whenever the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            String o = data.getStringExtra("json");
            NoteCommentItem noteCommentItem = BaseJson.parser(new TypeToken<NoteCommentItem>() {}, o.toString());
            // Index 0 keeps the returned comment at the top, the same as a comment posted from
            // this screen.
            commentList.add(0,noteCommentItem);
            commentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A tap on a label overlay only shows a toast.
     */
    @Override
    public void onTagViewClicked(View view, TagInfo info) {
        Toast.makeText(context,"你点击了我",Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the tapped position in a toast, then opens the same share popup as the title bar's
     * right button.
     */
    @Override
    public void onMenuItemClick(View clickedView, int position) {
        Toast.makeText(this, "Clicked on position: " + position, Toast.LENGTH_SHORT).show();
        showShareDialog();
    }

    /**
     * 分享弹出窗口
     */
    public void showShareDialog(){
        // Full-screen popup anchored at the bottom of main_layout; tapping its shade view
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.share_bottom_layout, (LinearLayout)aq.id(R.id.main_layout).getView(), false);

        //设置动画
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        RelativeLayout bt1 = (RelativeLayout) view
                .findViewById(R.id.btn1);
        RelativeLayout bt2 = (RelativeLayout) view
                .findViewById(R.id.btn2);
        RelativeLayout bt3 = (RelativeLayout) view
                .findViewById(R.id.btn3);

        RelativeLayout bt4 = (RelativeLayout) view
                .findViewById(R.id.btn4);

        RelativeLayout bt5 = (RelativeLayout) view
                .findViewById(R.id.btn5);

        Button btn_jubao = (Button)view.findViewById(R.id.btn_jubao);

        Button btn_cancel = (Button) view
                .findViewById(R.id.btn_cancel);

        // 设置弹出窗体的宽和高
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        popupWindow.setContentView(view);

        // 设置好参数之后再show，显示PopupWindow
        popupWindow.showAtLocation(aq.id(R.id.main_layout).getView(),
                Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        view.findViewById(R.id.shadeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The share, report and cancel buttons are wired only once the note has loaded; before
        // that they do nothing.
        if(noteItem != null){
            int endLength;
            // The description is capped at 100 characters: a 250-character note gives its first
            // 100, while a 40-character note gives all 40; the title reuses the same text.
            if(noteItem.getContent().length()>100){
                endLength=100;
            }else{
                endLength=noteItem.getContent().length();
            }
            final String url= noteItem.getUrl();
            final String description=noteItem.getContent().substring(0,endLength);
            final String title=description;

            final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener(){
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                    // eCode 200 counts as success; -101 adds the not-authorized text, and any
                    // other code shows just the number.
                    if (eCode == 200) {
                        Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();
                    } else {
                        String eMsg = "";
                        if (eCode == -101){
                            eMsg = "没有授权";
                        }
                        Toast.makeText(context, "分享失败["+ eCode +"] " +eMsg,Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // bt1 and bt2 both share through shareToWx and differ only in the boolean argument.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWx(url,title,description,true,listener);
                    popupWindow.dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWx(url,title,description,false,listener);
                    popupWindow.dismiss();
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToQQ(url,title,description);
                    popupWindow.dismiss();
                }
            });

            bt4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToWeibo(url,title,description);
                    popupWindow.dismiss();
                }
            });
            // The fifth share target is always hidden on this screen.
            bt5.setVisibility(View.GONE);

            // Reports the loaded note with object type "note", then closes the popup.
            btn_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //举报
                    reportQuestion(noteItem.getId(),"note");
                    popupWindow.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

    }

    /**
     * 举报
     */
    private void reportQuestion(String id,String type) {

        // Builds the report body with the current user, type "1", the object id and type, and an
        // empty message, then POSTs it with the same headers as the other requests.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Constants.userInfo.getId());
            jsonObject.put("type","1");
            jsonObject.put("object_id",id);
            jsonObject.put("object_type",type);
            jsonObject.put("message","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "reports", jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // Success only shows a toast; the server reply is logged and not otherwise used.
                showToast("举报成功");
                Log.d(TAG, "response : "+o.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                String err=null;
                Log.d(TAG, "error : "+error.toString());
                if(error.networkResponse!=null) {
                    try {
                        err = new String(error.networkResponse.data,"UTF-8");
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Long clicks on menu items only show a toast with the position.
     */
    @Override
    public void onMenuItemLongClick(View clickedView, int position) {
        Toast.makeText(this, "Long clicked on position: " + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips each overlay on its own isShow flag, so every view that shares a state moves together
     * on each tap of the main image.
     */
    private void showOrHideTagView(){
        for(int i=0;i<tagViews.size();i++){
            TagView tagView = tagViews.get(i);
            if(tagView.isShow){
                tagView.setVisibility(View.GONE);
                tagView.isShow = false;
                tagViews.set(i,tagView);
            }else{
                tagView.setVisibility(View.VISIBLE);
                tagView.isShow = true;
                tagViews.set(i,tagView);
            }
        }
    }

    /**
     * Turns each TagInfo into a TagView and positions it with margins inside the image container.
     * Coordinates are fractions of a 300-unit base width times Constants.scale; for example, pic_x
     * 0.5 at scale 2 gives point_x 300.
     */
    private void addTagView(RelativeLayout mImageRootLayout) {

        for (TagInfo bd : tagInfoList) {
            TagView tagView = null;
            int left = 0, top = 0, right = 0, bottom = 0;
            double point_x = bd.pic_x * IMAGEDISPLAYWIDTH * Constants.scale;
            double point_y = bd.pic_y * IMAGEDISPLAYWIDTH * Constants.scale;
            switch (bd.direct) {
                case Left:
                    tagView = new TagViewLeft(context,null);
                    // Left branch: the left margin puts the view's start 15 scaled units before
                    // the point, so pic_x 0.5 at scale 2 gives 300 − 30 = 270.
                    left = (int)(point_x - 15 * Constants.scale);
                    top = (int)(point_y - 15 * Constants.scale);
                    right = 0;
                    bottom = 0;
                    bd.leftMargin = left;
                    bd.topMargin = top;
                    bd.rightMargin = right;
                    bd.bottomMargin = bottom;
                    break;
                case Right:
                    tagView = new TagViewRight(context,null);
                    left = 0;
                    top = (int)(point_y - 15 * Constants.scale);
                    // Right branch: the view is anchored from the right, so the right margin is
                    // base width minus point minus offset; at scale 2 and pic_x 0.5 this is 600 −
                    // 300 − 30 = 270.
                    right = (int) (IMAGEDISPLAYWIDTH * Constants.scale) - (int) point_x - (int) (15 * Constants.scale);
                    bottom = 0;
                    bd.leftMargin = left;
                    bd.topMargin = top;
                    bd.rightMargin = right;
                    bd.bottomMargin = bottom;
                    break;
                default:
                    break;
            }

            // The margins are stored on the TagInfo before setData receives it, and the same
            // values are reused for the layout params below.
            tagView.setData(bd);
            tagView.setTagViewListener(this);
            // 设置参数
            RelativeLayout.LayoutParams mParaChild = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The WRAP_CONTENT params plus the margins place the view inside st_image_layout's
            // square coordinate space.
            mParaChild.setMargins(bd.leftMargin,bd.topMargin,bd.rightMargin,bd.bottomMargin);
            //addView
            mImageRootLayout.addView(tagView, mParaChild);
            // Registered so showOrHideTagView can toggle this overlay later.
            tagViews.add(tagView);

        }
    }

    /**
     * Cancelling every queued request stops Volley from delivering replies to listeners of this
     * closed screen, and stop then halts the queue's dispatchers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.cancelAll(request -> true);
            mQueue.stop();
        }
    }

}
