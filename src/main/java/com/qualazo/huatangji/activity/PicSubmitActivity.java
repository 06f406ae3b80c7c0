/*
 * Composes and publishes a picture note made of a cover picture, extra pictures in a grid, text,
 * tags and one optional share target. Sending first uploads every picture in one multipart request
 * and writes the returned picture ids onto uploadNoteDatas' images by position. It then posts the
 * note as JSON, shares to WeChat or Weibo and opens MainActivity. The images list, picArrayList
 * and tag_Arr are shared state, changed by the intent handlers, the grid viewer result and the
 * upload callback. Back shows a dialog that can save the note as a draft, and an intent with flag
 * "draft" reopens it.
 */
package com.qualazo.huatangji.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.MainActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.draft.DraftBean;
import com.qualazo.huatangji.activity.draft.DraftDao;
import com.qualazo.huatangji.activity.ui.tag.FindAndEditTagActivity;
import com.qualazo.huatangji.activity.ui.tag.TagInfo;
import com.qualazo.huatangji.adapter.PicAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.common.MyApplication;
import com.qualazo.huatangji.entity.Image;
import com.qualazo.huatangji.entity.Label;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.PicEntity;
import com.qualazo.huatangji.entity.UploadNoteDatas;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.AccessTokenKeeper;
import com.qualazo.huatangji.util.Logger;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.ToastUtil;
import com.qualazo.huatangji.util.volley.MultiPartStack;
import com.qualazo.huatangji.util.volley.MultiPartStringRequest;
import com.qualazo.huatangji.view.NoMoveGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片发布
 *
 */
public class PicSubmitActivity extends BaseActivity {

    /**
     * Request code for opening LookPhotoActivity from the grid; onActivityResult does not check it
     * and acts on any RESULT_OK result that carries a picList.
     */
    protected static final int CHANGE_PIC_KEY = 4;
    protected String todo = "6";
    /**
     * Path of the first picture. It is shown in pic_img, uploaded as part "pic0" and kept out of
     * picArrayList; onActivityResult never removes its Image.
     */
    private String cover_path;

    /**
     * Payload serialised with Gson, both for the drafts table and for the POST to notes; after a
     * successful upload its images carry picture ids.
     */
    private UploadNoteDatas uploadNoteDatas = new UploadNoteDatas();
    /**
     * One Image per picture, cover first, then grid pictures in the order they were added. The
     * upload callback pairs returned ids with these entries by index, so this order must match the
     * pic0..picN order built in sendPic.
     */
    private ArrayList<Image> images = new ArrayList<Image>();

    /**
     * Plain Volley queue used for the JSON note POST.
     */
    private RequestQueue mQueue;
    /**
     * Second queue built on MultiPartStack, used only for the multipart picture upload.
     */
    private RequestQueue mSingleQueue;

    private ProgressDialog mProgressDialog;

    private AQuery aq;
    /**
     * Draft dialog, shown by the left title button and by a back key-down in dispatchKeyEvent.
     */
    AlertDialog.Builder builder;

    /**
     * Paths of the extra pictures after the cover. The grid adapter reads this same list, so every
     * change must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> picArrayList = new ArrayList<String>();
    private NoMoveGridView noMoveGridView;
    private PicAdapter gridAdapter;
    public static final String GRID_REFRESH_FILTER = "grid_refersh_filter";
    private GridRefreshReceiver receiver;

    private ArrayList<String> tag_Arr = new ArrayList<String>();
    /**
     * Share choice flags, starting with WeChat selected. The two click handlers only move between
     * the states (wxf 1, wb 0), (0, 0) and (0, 1): a click on the selected icon clears its flag,
     * and a click on the other icon selects it and clears the first.
     */
    private int wxf_flag = 1;
    private int wb_flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pic_submit_layout);
        mQueue = Volley.newRequestQueue(getApplicationContext());

        mSingleQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
        aq = new AQuery(this);
        // Answering yes saves a draft only when the trimmed text has at least 5 characters and at
        // least one tag exists; these are the same checks getDataForSubmit uses. The stored JSON
        // holds images whose picture_id is still null, since nothing has been uploaded.
        builder = new AlertDialog.Builder(context).setMessage("是否加入草稿箱?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (aq.id(R.id.content_et).getText() != null && aq.id(R.id.content_et).getText().toString().trim().length() >= 5) {
                            if (tag_Arr.size() > 0) {
                                uploadNoteDatas.setContent(aq.id(R.id.content_et).getText() + "");
                                uploadNoteDatas.setTags(tag_Arr);

                                uploadNoteDatas.setEvent_id(event_id);

                                Gson gson = new Gson();
                                String json = gson.toJson(uploadNoteDatas);
                                DraftDao dao = new DraftDao(context);
                                DraftBean draftBean = new DraftBean();
                                draftBean.setType("note");
                                draftBean.setContent(json);
                                dao.add(draftBean);
                                // After the draft row is added the user goes to MainActivity; this
                                // activity is not finished here.
                                startActivity(new Intent(context, MainActivity.class));
                            } else {
                                showToast("请添加标签.");
                            }
                        } else {
                            dismissLoadingDialog();
                            ToastUtil.show(context, getString(R.string.content_alert));
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Answering no leaves through BaseActivity's onBack without saving
                        // anything.
                        onBack();
                    }
                });
        // initData must run before initView, because initView shows cover_path. initView must run
        // before the draft branch, because that branch calls gridAdapter.notifyDataSetChanged.
        initData();
        initView();

        String flag = getIntent().getStringExtra("flag");
        // A draft intent carries the saved UploadNoteDatas JSON in "content". Its images must hold
        // at least one entry, because entry 0 is read as the cover.
        if (flag != null && flag.equals("draft")) {
            String json = getIntent().getStringExtra("content");
            uploadNoteDatas = BaseJson.parser(new TypeToken<UploadNoteDatas>() {
            }, json);
            images.addAll(uploadNoteDatas.getImages());
            // As in get(), uploadNoteDatas shares the images field list, so a picture deleted in
            // the viewer (onActivityResult) leaves the note's images too.
            uploadNoteDatas.setImages(images);
            String content = uploadNoteDatas.getContent();
            cover_path = images.get(0).getPath();
            aq.id(R.id.pic_img).image(cover_path);
            aq.id(R.id.content_et).text(content);
            // Starts at 1 because entry 0 is the cover, which is shown separately and never placed
            // in the grid.
            for (int i = 1; i < images.size(); i++) {
                picArrayList.add(images.get(i).getPath());
            }
            gridAdapter.notifyDataSetChanged();
            // Copies the saved tags into tag_Arr and rebuilds the tag views; a null or empty tag
            // list leaves both unchanged.
            addTag(uploadNoteDatas.getTags());
        } else {
            get(getIntent());
        }

        // Registered here and unregistered in onDestroy, so the two calls must stay paired or
        // unregisterReceiver will throw.
        receiver = new GridRefreshReceiver();
        registerReceiver(receiver, new IntentFilter(GRID_REFRESH_FILTER));
    }

    public void initView() {
        aq.id(R.id.top_title).text("发布");
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.show();
            }
        });
        // Sending catches JSONException only to print it, so a failure there shows nothing to the
        // user.
        aq.id(R.id.btn_right_btn).visibility(View.VISIBLE).text("发送").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getDataForSubmit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        aq.id(R.id.wx_friend_share_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trace from (wxf 0, wb 1): the first branch clears the Weibo flag and highlights
                // WeChat, then wxf_flag is set to 1 below. From (1, 0) the second branch turns
                // WeChat off and returns before that assignment.
                if (wb_flag == 1 && wxf_flag == 0) {
                    aq.id(R.id.wb_share_img).image(R.drawable.auto_weibo_share);
                    aq.id(R.id.wx_friend_share_img).image(R.drawable.auto_wx_share_h);
                    wb_flag = 0;
                } else if (wb_flag == 0 && wxf_flag == 1) {
                    aq.id(R.id.wx_friend_share_img).image(R.drawable.auto_wx_share);
                    wxf_flag = 0;
                    return;
                } else {
                    aq.id(R.id.wb_share_img).image(R.drawable.auto_weibo_share);
                    aq.id(R.id.wx_friend_share_img).image(R.drawable.auto_wx_share_h);
                }

                wxf_flag = 1;

            }
        });
        aq.id(R.id.wb_share_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the WeChat handler. From (wxf 1, wb 0) Weibo becomes selected and
                // WeChat is cleared. From (0, 1) Weibo is cleared and the method returns. From (0,
                // 0) the else branch selects Weibo.
                if (wb_flag == 0 && wxf_flag == 1) {
                    aq.id(R.id.wb_share_img).image(R.drawable.auto_weibo_share_h);
                    aq.id(R.id.wx_friend_share_img).image(R.drawable.auto_wx_share);
                    wxf_flag = 0;
                } else if (wb_flag == 1 && wxf_flag == 0) {
                    aq.id(R.id.wb_share_img).image(R.drawable.auto_weibo_share);
                    wb_flag = 0;
                    return;
                } else {
                    aq.id(R.id.wb_share_img).image(R.drawable.auto_weibo_share_h);
                    aq.id(R.id.wx_friend_share_img).image(R.drawable.auto_wx_share);
                }

                wb_flag = 1;

            }
        });
        aq.id(R.id.tag_layout_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FindAndEditTagActivity.class);
                // Passes the current tags to the tag editor. onNewIntent accepts an intent with
                // type "tag" whose tags list replaces tag_Arr.
                intent.putExtra("tags", tag_Arr);
                startActivity(intent);
            }
        });

        aq.id(R.id.share2wx_btn_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelable, so the user can dismiss it while the share loads.
                mProgressDialog = ProgressDialog.show(context, null, "正在加载...");
                mProgressDialog.setCancelable(true);

                String url = Constants.userInfo.getUrl();
                String content = aq.id(R.id.content_et).getText() + "";
                shareToWx(PicSubmitActivity.this, url, content, content, false);
            }
        });

        // cover_path is set from the launch intent's "path" by initData. In the draft case it is
        // still null here and is set later in onCreate.
        if (cover_path != null) {
            aq.id(R.id.pic_img).image(cover_path);
        }

        noMoveGridView = ((NoMoveGridView) findViewById(R.id.gridView));
        noMoveGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new PicAdapter(context, picArrayList);
        noMoveGridView.setAdapter(gridAdapter);
        noMoveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position equal to picArrayList.size() is the cell after the last picture and
                // opens PhotoPicActivity to add one. Any other position opens the viewer at that
                // index with the whole list, and the edited list comes back through
                // onActivityResult.
                if (position == picArrayList.size()) {
                    Intent intent = new Intent(context, PhotoPicActivity.class);
                    intent.putExtra("from", "up");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LookPhotoActivity.class);
                    intent.putExtra("ID", position);
                    intent.putExtra("picList", picArrayList);
                    startActivityForResult(intent, CHANGE_PIC_KEY);
                }
            }
        });


    }

    /**
     * Turns a JSON array string into TagInfo objects. If the string is not valid JSON the result
     * is empty; if one element fails, the entries parsed before it are returned.
     */
    private List<TagInfo> parseInfoData(String infoStr) {

        List<TagInfo> tagInfoList = new ArrayList<TagInfo>();
        try {
            JSONArray jsonArray = new JSONArray(infoStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject infoObject = jsonArray.getJSONObject(i);
                TagInfo tagInfo = new TagInfo().getInstance(infoObject);
                tagInfoList.add(tagInfo);
            }
            Logger.w(TAG, "tagInfoList.toString():" + tagInfoList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tagInfoList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private String event_id;

    /**
     * Reads the cover path and the optional event id from the launch intent. get() and the draft
     * dialog later copy event_id into uploadNoteDatas.
     */
    private void initData() {
        cover_path = getIntent().getStringExtra("path");
        event_id = getIntent().getStringExtra("event_id");

    }

    /**
     * 接收从拍照页面传到此页面的img和info字段
     *
     * @param intent
     */
    public void get(Intent intent) {
        // Both extras must be present. Without tabInfoArray no Image is added even when a path
        // exists, and the upload callback's count check will then reject the send.
        String tabInfoArray = intent.getStringExtra("tabInfoArray");
        String path = intent.getStringExtra("path");

        if (event_id != null)
            uploadNoteDatas.setEvent_id(event_id);

        if (StringUtil.isNotEmpty(path) && StringUtil.isNotEmpty(tabInfoArray)) {
            List<TagInfo> tagInfos = parseInfoData(tabInfoArray);
            Image image = new Image();
            image.setPath(path);
            // picture_id stays null until the upload response assigns one by position.
            image.setPicture_id(null);

            ArrayList<Label> labels = new ArrayList<Label>();
            for (int i = 0; i < tagInfos.size(); i++) {
                Label label = new Label();
                label.setHeight("0");
                label.setWidth("0");
                // Coordinates are written as strings with six decimals, for example pic_x 0.25
                // becomes "0.250000" and 0.1234567 becomes "0.123457". Width and height are always
                // "0", and the screen width is sent along with each label.
                label.setLeft("" + new DecimalFormat("#0.000000").format(tagInfos.get(i).pic_x));
                label.setTop("" + new DecimalFormat("#0.000000").format(tagInfos.get(i).pic_y));
                label.setText(tagInfos.get(i).bname);
                label.setScreen_width(MyApplication.screenWidth);
                labels.add(label);
            }
            image.setLabels(labels);
            images.add(image);
            // Hands the images field list itself to the payload, so later changes to images also
            // change uploadNoteDatas.
            uploadNoteDatas.setImages(images);
        }
    }

    /**
     * 发送note(图文)
     *
     * @throws JSONException
     */
    public void getDataForSubmit() throws JSONException {

        // Requires at least 5 characters after trimming: "  abcd " trims to 4 characters and is
        // rejected with the content_alert message.
        if (aq.id(R.id.content_et).getText() != null && aq.id(R.id.content_et).getText().toString().trim().length() >= 5) {
            if (tag_Arr.size() > 0) {
                uploadNoteDatas.setContent(aq.id(R.id.content_et).getText() + "");
                // The loading dialog opened here stays up across the upload and the note POST.
                // Every exit path of those callbacks has to dismiss it.
                mProgressDialog = ProgressDialog.show(context, null, "正在加载...");
                mProgressDialog.setCancelable(true);
                sendPic(picArrayList);
            } else {
                showToast("请添加标签.");
            }
        } else {
            dismissLoadingDialog();
            ToastUtil.show(context, getString(R.string.content_alert));
        }
    }

    /**
     * 动态添加生成tag
     *
     * @param tags 标签列表
     */
    public void addTag(ArrayList<String> tags) {
        // Replaces, rather than appends to, both tag_Arr and the views in tag_layout.
        if (tags != null && tags.size() > 0) {
            tag_Arr.clear();
            tag_Arr.addAll(tags);
            LinearLayout tag_layout = ((LinearLayout) aq.id(R.id.tag_layout).getView());
            tag_layout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                TextView tag = new TextView(context);
                tag.setText(tags.get(i));
                tag.setPadding(10, 10, 10, 10);
                // Opaque ARGB colour: the leading FF is full alpha.
                tag.setTextColor(0xFFFF609E);
                tag.setGravity(Gravity.CENTER_VERTICAL);
                tag_layout.addView(tag);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String type = intent.getStringExtra("type");
        // Result from the tag editor. tag_Arr is updated through addTag, and the payload's tags
        // are overwritten again from tag_Arr just before submitNote runs.
        if (type != null && type.equals("tag")) {
            ArrayList<String> tags = intent.getStringArrayListExtra("tags");
            addTag(tags);
            uploadNoteDatas.setTags(tags);
        } else {
            //从照片页返回
            String path = intent.getStringExtra("path");
            // Result from the photo picker. The path is appended to the grid, and get() appends
            // the matching Image, which keeps images and picArrayList in the same order.
            if (path != null) {
                picArrayList.add(path);
                gridAdapter.notifyDataSetChanged();
            }
            get(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && null != data) {

            // Replaces the grid list with the viewer's list. Trace: images [cover, a, b] with a
            // returned picList [b] becomes [cover, b], so three upload parts shrink to two.
            ArrayList<String> picList = (ArrayList<String>) data.getSerializableExtra("picList");
            if (picList != null) {
                picArrayList.clear();
                picArrayList.addAll(picList);
                // Pictures deleted from the grid leave the note's images too, so the upload counts match.
                images.removeIf(image -> !image.getPath().equals(cover_path) && !picList.contains(image.getPath()));
                gridAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs onBack and is reported as handled; every other key goes to the default
        // handling.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }

    public void submitNote() {
        Gson gson = new Gson();
        // The Gson string is parsed back into a JSONObject because JsonObjectRequest takes a
        // JSONObject body. The same string is kept for saving as a draft if the POST fails.
        final String json = gson.toJson(uploadNoteDatas);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.API_URL + "notes", jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Log.d(Constants.TAG, response.toString());

                // The created note comes back from the server, and its content is the text used
                // for sharing.
                NoteItem item = BaseJson.parser(new TypeToken<NoteItem>() {
                }, response.toString());

                String url = Constants.userInfo.getUrl();
                String content = item.getContent();
                final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                        // 200 counts as success; -101 is shown as missing authorisation, and any
                        // other code is shown by number alone. MainActivity opens in every case.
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

                        startActivity(new Intent(context, MainActivity.class));
                    }
                };
                // WeChat is checked first. Since the toggles never leave both flags set, at most
                // one share runs; with neither set the user goes straight to MainActivity.
                if (wxf_flag == 1) {//微信分享
                    shareToWx(PicSubmitActivity.this, url, content, content, true, listener);
                } else if (wb_flag == 1) {//微博分享
                    final WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
                        @Override
                        public void onComplete(Bundle values) {

                            // Stores the token obtained from Weibo authorisation, then moves on to
                            // MainActivity.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
                            AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);

                            startActivity(new Intent(context, MainActivity.class));
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWeiboException(WeiboException e) {

                        }
                    };
                    shareToWeibo(url, content, content, weiboAuthListener);
                } else {
                    Toast.makeText(context, "发送成功.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, MainActivity.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // On any POST error the note JSON is stored as a draft before going to
                // MainActivity, so the text, tags and uploaded picture ids are kept.
                DraftDao dao = new DraftDao(context);
                DraftBean draftBean = new DraftBean();
                draftBean.setType("note");
                draftBean.setContent(json);
                dao.add(draftBean);
                Log.e(TAG, volleyError.getMessage(), volleyError);
                Log.d(TAG, "error : " + volleyError.toString());
                NetworkResponse response = volleyError.networkResponse;
                if (response != null) {
                    try {
                        String msg = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(new Intent(context, MainActivity.class));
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
                // Built as token_type, a space, then token from preferences; for example "Bearer"
                // and "abc" give "Bearer abc".
                headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
                return headers;
            }
        };
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Builds the file parts: the cover is always "pic0" and the grid pictures follow in list
     * order, so a cover plus two pictures gives pic0, pic1 and pic2. cover_path must be set,
     * because new File(null) throws NullPointerException.
     */
    public void sendPic(List<String> picList) {
        Map<String, File> pic = new HashMap<String, File>();
        pic.put("pic0", new File(cover_path));
        for (int i = 0; i < picList.size(); i++) {
            File file = new File(picList.get(i));
            pic.put("pic" + (i + 1), file);
        }
        // No form fields are sent, only files, so the params map is empty.
        addPutUploadFileRequest(Constants.API_URL + "picture/upload", pic, new HashMap<String, String>());
        mSingleQueue.start();
    }

    public void addPutUploadFileRequest(String url, final Map<String, File> files,
                                        final Map<String, String> params) {
        if (url == null)
            return;
        // Success path: parse the reply into PicEntity objects, check the count against the
        // payload's images, write the ids in, then submit the note.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not a JSON object, such as an error page, is a failed upload.
                            mProgressDialog.dismiss();
                            showToast("上传图片失败,请检查网络.");
                            return;
                        }
                        // Keys are collected in the order the JSONObject iterates them. The ids
                        // are paired with images by that position, not by key name.
                        ArrayList<String> keys = new ArrayList<String>();
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            keys.add(it.next());
                        }
                        ArrayList<PicEntity> list = new ArrayList<PicEntity>();
                        JSONObject o;
                        // Any entry that fails to parse is skipped, which lowers the count and
                        // makes the size check below fail.
                        for (int i = 0; i < keys.size(); i++) {
                            try {
                                o = (JSONObject) jsonObject.get(keys.get(i));
                                PicEntity entity = BaseJson.parser(new TypeToken<PicEntity>() {
                                }, o.toString());
                                list.add(entity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // If no entries are parsed, nothing is submitted and the loading dialog closes.
                        if (list == null || list.size() <= 0) {
                            mProgressDialog.dismiss();
                            return;
                        }
                        //上传图片成功.
                        //将返回id写入Image
                        ArrayList<Image> images = uploadNoteDatas.getImages();
                        // The returned count must equal the images count; for example, three
                        // pictures but two returned entries stops with a mismatch message and
                        // sends nothing.
                        if (list.size() == images.size()) {
                            for (int i = 0; i < images.size(); i++) {
                                images.get(i).setPicture_id(list.get(i).getId());
                            }
                            // Tags are checked again here because the send can run long after the
                            // first check; this branch leaves the loading dialog open.
                            if (tag_Arr.size() > 0) {
                                uploadNoteDatas.setTags(tag_Arr);
                                submitNote();
                            } else {
                                showToast("请添加标签.");
                            }
                        } else {
                            mProgressDialog.dismiss();
                            ToastUtil.show(context, "上传图片数量与本地图片数量不一样。");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a generic failure message, then the server's body as a second toast when a
                // response body exists.
                Log.e(TAG, error.getMessage(), error);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                showToast("上传图片失败,请检查网络.");
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    String msg = null;
                    try {
                        msg = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    showToast(msg);
                }
            }
        }) {

            // These overrides return the maps captured from the arguments, as the files and form
            // fields of the multipart request.
            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }
        };

        // 20 second timeout with one retry, so at most two attempts. With the default backoff
        // multiplier of 1, the retry waits up to 20 + 20 × 1 = 40 seconds.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        mSingleQueue.add(multiPartRequest);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // A back key-down shows the draft dialog and is not passed to super, so the framework's
        // key handling, onKeyDown included, never receives it. HOME and all other events go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            flag = false;
            builder.show();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            flag = super.dispatchKeyEvent(event);
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Registered for GRID_REFRESH_FILTER. Its matching branch is empty, so these broadcasts change
     * nothing in the grid.
     */
    class GridRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getAction();
            if (GRID_REFRESH_FILTER.equals(type)) {
            }
        }
    }
}
