/*
 * Lets the user pick a label name and hands it back to the caller through setResult under the
 * extra "name", either from typed text when the keyboard action fires or from a tapped list row. A
 * Volley queue created in onCreate carries the tag request from getLableList, and onDestroy
 * cancels and stops it. The tag request parses the server's JSON array and keeps the raw text in
 * preferences under "party_list".
 */
package com.qualazo.huatangji.activity.ui.tag;

import com.qualazo.huatangji.common.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.entity.PartyItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddLableActivity extends BaseActivity {

    /**
     * Per-activity queue; created in onCreate and torn down in onDestroy, so requests never
     * outlive this screen.
     */
    private RequestQueue mQueue;
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lable);
        // Volley.newRequestQueue returns a queue whose dispatchers are already running.
        mQueue=Volley.newRequestQueue(this);
        aq=new AQuery(this);
        initData();
        initView();
    }

    private void initView() {
        EditText lable_edit=aq.id(R.id.lable_edit).getEditText();
        lable_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action, whatever its id or key event, sends the request, then returns
                // the typed text and finishes.
                getLableList();
                // Same "name" key as the list tap, so the caller reads one extra whichever path
                // the user took.
                setResult(RESULT_OK, new Intent().putExtra("name", textView.getText().toString()));
                finish();
                return false;
            }
        });

        lable_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                final String str = charSequence.toString();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Rows shown are the ten strings item0 through item9.
        ArrayList<String> list=new ArrayList<String>();
        for(int i=0;i<10;i++){
            list.add("item"+i);
        }

        aq.id(R.id.listView).adapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, list)).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast holds because the adapter is built from a list of String.
                setResult(RESULT_OK, new Intent().putExtra("name", (String) adapterView.getItemAtPosition(position)));
                finish();
            }
        });

    }

    private void initData() {

    }

    public void getLableList(){

        // The "+" in the query string is a URL-encoded space, so the server sees "num_of_followers
        // desc", most-followed tags first.
        JsonArrayRequest request=new JsonArrayRequest(Constants.API_URL + "tags?orderby=num_of_followers+desc", new Response.Listener() {
            @Override
            public void onResponse(Object o) {

                // Gson's TypeToken keeps the generic element type so the array parses into
                // PartyItem objects; the raw response text is stored unchanged under "party_list".
                ArrayList<PartyItem> seminarList=BaseJson.parser(new TypeToken<ArrayList<PartyItem>>(){}, o.toString());
                preferencesUtils.putString("party_list", o.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(AddLableActivity.this.TAG, volleyError.getMessage(), volleyError);

                Log.d(TAG, "error : "+ volleyError.toString());
                // networkResponse is null when no HTTP reply arrived, such as a timeout or no
                // connection; then only the logs record the error and no toast appears.
                NetworkResponse networkResponse = volleyError.networkResponse;
                String err = null;
                if (networkResponse != null) {
                    try {
                        // The error body is decoded as UTF-8 and shown as-is.
                        err = new String(networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    showToast(err);
                }

            }
        }){
            @Override
            public byte[] getBody() {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Joins the stored "token_type" and "token" with one space; with neither stored,
                // the header is just " ".
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };


        mQueue.add(request);
        // Volley's start stops any running dispatchers before starting new ones, so calling it on
        // the already running queue does not add threads.
        mQueue.start();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mQueue!=null){
            // The always-true filter cancels every pending request, and Volley delivers nothing
            // for cancelled requests, so no listener touches this destroyed activity; stop then
            // ends the dispatcher threads.
            mQueue.cancelAll(request -> true);
            mQueue.stop();
        }
    }
}
