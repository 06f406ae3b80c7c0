/*
 * Lets the user write a comment on a note and posts it, together with the note id and the
 * comment_id extra sent as fid, to the comments endpoint. Both ids come from the launching Intent,
 * and the send button posts the current edit text. A successful reply goes back to the caller as
 * the "json" extra with RESULT_OK, and then the screen closes. Requests go through a queue owned
 * by this activity, created in onCreate and cancelled and stopped in onDestroy.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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
import com.qualazo.huatangji.common.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteCommentActivity extends BaseActivity {
    private AQuery aq;
    private String note_id;
    private String comment_id;
    /**
     * Created per activity so that onDestroy can cancel everything this screen queued.
     */
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_comment);
        aq = new AQuery(this);
        mQueue = Volley.newRequestQueue(this);
        note_id = getIntent().getStringExtra("note_id");
        // Either extra may be absent, which leaves the field null.
        comment_id = getIntent().getStringExtra("comment_id");
        initView();
    }

    private void initView() {
        aq.id(R.id.btn_right).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appending an empty string turns the edit text's CharSequence into a String.
                String content = aq.id(R.id.content_edit).getText()+"";
                sendNoteComment(comment_id,note_id,content);
            }
        });
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    public void sendNoteComment(String fid, String note_id, String content){
        if(Constants.userInfo != null){
            JSONObject commentJson = new JSONObject();
            try {
                // With a null value, org.json's put removes the key, so without a comment_id extra
                // the body carries no fid field at all.
                commentJson.put("fid",fid);
                commentJson.put("note_id",note_id);
                commentJson.put("user_id",Constants.userInfo.getId());
                commentJson.put("content",content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON object becomes the POST body; getHeaders adds the content type and the
            // Authorization built from stored token values.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,Constants.API_URL + "comments", commentJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The caller receives the server's reply only as a string under "json"
                            // and has to parse it itself.
                            Intent intent = new Intent();
                            intent.putExtra("json",response.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    String errStr = null;
                    Log.e(TAG, error.getMessage(), error);
                    Log.d(TAG, "error : " + error.toString());
                    // On failure the screen stays open so the text can be sent again; only HTTP
                    // errors produce a toast of the UTF-8 body.
                    if (error.networkResponse != null) {
                        try {
                            errStr = new String(error.networkResponse.data,"UTF-8");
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

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    String auth = preferencesUtils.getString("token_type","") + " " + preferencesUtils.getString("token","");
                    headers.put("Authorization",auth);
                    return headers;
                }
            };
            mQueue.add(request);
            mQueue.start();
        }else{
            // Unlike the note list screen, this redirects to login without a toast, and the typed
            // comment is not sent.
            startActivity(new Intent(context,LoginActivity.class));
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            // The filter accepts every request, so pending sends are cancelled and their listeners
            // do not call setResult or finish on a destroyed activity.
            mQueue.cancelAll(request -> true);
            mQueue.stop();
        }
    }
}
