/*
 * Lets the user build a set of at most three tags, shown as tappable chips in tag_layout and
 * seeded from the "tags" extra, by choosing from server-fetched tag names that are filtered as the
 * user types. Three pieces of state must stay in step: list holds every fetched name and backs the
 * full adapter, tag_Arr holds the chosen names in chip order, and the children of tag_layout are
 * the chips. Adding always creates a chip and appends to tag_Arr together, and deleting a chip
 * removes one matching entry. The done button sends tag_Arr to PicSubmitActivity.
 */
package com.qualazo.huatangji.activity.ui.tag;

import com.qualazo.huatangji.common.Constants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.PicSubmitActivity;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.entity.TagItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindAndEditTagActivity extends BaseActivity {

    /**
     * Filled only by the tag response and appended to, never cleared, so the full adapter shows
     * whatever has arrived so far.
     */
    private ArrayList<String> list=new ArrayList<String>();
    /**
     * Chosen names in the order their chips were added; this is the list sent on done.
     */
    private ArrayList<String> tag_Arr=new ArrayList<String>();
    AQuery aq;
    EditText editText;
    ArrayAdapter adapter;
    LinearLayout tag_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_and_edit_tag);
        aq=new AQuery(this);
        tag_layout=(LinearLayout)aq.id(R.id.tag_layout).getView();

        // The request is sent before adapter is assigned below; Volley delivers responses on the
        // main thread after onCreate returns, so adapter is set by the time the response handler
        // calls notifyDataSetChanged.
        getLableList();

        ArrayList<String> tags=this.getIntent().getStringArrayListExtra("tags");
        // Incoming tags skip the three-tag cap; if five arrive, all five chips appear and every
        // later pick is refused.
        if(tags!=null&&tags.size()>0){
            tag_Arr.addAll(tags);
            for(int i=0;i<tag_Arr.size();i++){
                addView(""+tag_Arr.get(i));
            }
        }

        adapter=new ArrayAdapter<String>(context, R.layout.simple_list_text_item, R.id.text, list);
        aq.id(R.id.listView).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The cap counts chips, not tag_Arr entries; nothing blocks picking the same name
                // twice, which gives two chips and two entries.
                if(tag_layout.getChildCount()<3){
                    addView(""+list.get(i));
                    tag_Arr.add(""+list.get(i));

                }else{

                    showToast("最多只能添加3个标签");
                }


            }
        });

        aq.id(R.id.done_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens PicSubmitActivity instead of returning a result, so this screen stays on
                // the back stack beneath it.
                Intent intent=new Intent(context,PicSubmitActivity.class);
                intent.putExtra("type","tag");
                intent.putExtra("tags",tag_Arr);
                startActivity(intent);
            }
        });
        editText=aq.id(R.id.editText).getEditText();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For non-empty text, keeps the names containing it as a case-sensitive substring:
                // with list ["cat","Catalog"], typing "cat" keeps only "cat". With no match, the
                // typed text itself is offered as the single row, which is how a name not on the
                // server becomes a tag.
                if(editable!=null&&editable.length()>0){

                    final ArrayList<String> temp=new ArrayList<String>();

                    for(int i=0;i<list.size();i++){
                        if(checkStringContains(list.get(i), editable.toString())){
                            temp.add(list.get(i));
                        }
                    }
                    if(temp.size()==0){
                        temp.add(editable.toString());
                    }

                    // A fresh adapter and listener are built on each edit; the listener indexes
                    // temp, so a tap maps to the filtered row rather than to list.
                    ArrayAdapter mAdapter=new ArrayAdapter<String>(context, R.layout.simple_list_text_item, R.id.text, temp);
                    aq.id(R.id.listView).adapter(mAdapter).itemClicked(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            if(tag_layout.getChildCount()<3){
                                addView(""+temp.get(i));
                                tag_Arr.add(""+temp.get(i));

                            }else{

                                showToast("最多只能添加3个标签");
                            }
                        }
                    });
                }else{

                    // Clearing the text restores the full adapter together with a listener that
                    // indexes list again, since the previous listener pointed at a filtered list.
                    aq.id(R.id.listView).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            if(tag_layout.getChildCount()<3){
                                addView(""+list.get(i));
                                tag_Arr.add(""+list.get(i));
                            }else{

                                showToast("最多只能添加3个标签");
                            }
                        }
                    });
                }
            }

            // Returns true when indexOf finds needle1 anywhere in haystack, and prints the outcome
            // to standard output on every call.
            public  boolean checkStringContains(String haystack, String needle1 ) {
                boolean contains;
                int index = haystack.indexOf( needle1 );
                if( index != -1 ) {
                    System.out.println("The string contains the substring "+needle1);
                    contains = true;
                } else {
                    System.out.println("The string does not contain the substring "+needle1);
                    contains = false;
                }
                return contains;
            }
        });

    }

    public void addView(String text){

        // Each chip is a plain TextView; deleting the view is the only record of removal besides
        // tag_Arr.
        final TextView textView=new TextView(context);
        textView.setText(text);
        textView.setPadding(20,10,20,10);
        textView.setTextColor(0xFFFF609E);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirmation runs before removal so a stray tap does not delete a tag.
                new AlertDialog.Builder(context)
                        .setMessage("是否删除该标签")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              // 点击“是”后删除该标签

                                tag_layout.removeView(textView);
                                // The chip's own text is the key for finding its entry in tag_Arr.
                                String s=textView.getText().toString();
                                for(int i=0;i<tag_Arr.size();i++){
                                    String item=tag_Arr.get(i);
                                    if(item.equals(s)){
                                        // One chip is one entry: a tag added twice keeps its other entry.
                                        tag_Arr.remove(i);
                                        break;
                                    }
                                }

                            }

                        })

                        .setNegativeButton("否", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              // 点击“否”后不做任何操作

                            }

                        }).show();




            }
        });
        // Appending at the end keeps chip order equal to tag_Arr order.
        tag_layout.addView(textView);
    }



    public void getLableList(){

        JsonArrayRequest request=new JsonArrayRequest(Constants.API_URL + "tags?orderby=num_of_followers+desc", new Response.Listener() {
            @Override
            public void onResponse(Object o) {

                // A null parse result means nothing is added; names are taken in server order,
                // most-followed first.
                ArrayList<TagItem> mList=BaseJson.parser(new TypeToken<ArrayList<TagItem>>(){}, o.toString());

                if(mList!=null){
                    ArrayList<String> templist=new ArrayList<String>();
                    for(int i=0;i<mList.size();i++){
                        TagItem tagItem=mList.get(i);
                        templist.add(tagItem.getName());
                    }
                    // Only a non-empty result is appended and cached under "hot_tag_list";
                    // notifyDataSetChanged is needed because adapter wraps this same list object,
                    // so it must be told the rows changed.
                    if(mList.size()>0){

                        list.addAll(templist);
                        adapter.notifyDataSetChanged();
                        preferencesUtils.putString("hot_tag_list", o.toString());
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(FindAndEditTagActivity.this.TAG, volleyError.getMessage(), volleyError);

                Log.d(TAG, "error : "+ volleyError.toString());
                // As in the other tag screen: with no HTTP reply only the logs record the error;
                // otherwise the body is decoded as UTF-8 and toasted.
                NetworkResponse networkResponse = volleyError.networkResponse;
                String err = null;
                if (networkResponse != null) {
                    try {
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
                // Authorization joins the stored "token_type" and "token" with one space, so the
                // request carries whatever login the preferences hold.
                headers.put("Authorization", preferencesUtils.getString("token_type","")+" "+preferencesUtils.getString("token",""));
                return headers;
            }
        };


        mQueue.add(request);
        mQueue.start();

    }
}
