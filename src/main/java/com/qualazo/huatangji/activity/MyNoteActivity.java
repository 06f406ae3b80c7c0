/*
 * Shows the signed-in user's notes in two interchangeable views, a grid and a pinned-header list,
 * and both draw from the single note_list. getNoteList fetches one page from the notes endpoint.
 * It either replaces the list (event "down", on first load or pull-down refresh) or appends to it
 * (event "up", when scrolling nears the end). pageNum, event and is_loading are shared by the
 * scroll listeners, the refresh listeners and the response callbacks. is_loading keeps a second
 * scroll-triggered page request from starting while one is pending. Tapping a note in either view
 * opens IndexDetailActivity with that note's id.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.CollectGridAdapter;
import com.qualazo.huatangji.adapter.TestSectionedAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.qualazo.huatangji.view.pinnedheaderlistview.PinnedHeaderListView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNoteActivity extends BaseActivity {
    private AQuery aq;
    /**
     * One backing list is handed to both adapters, so a change followed by notifyDataSetChanged on
     * each keeps the grid and the list showing the same notes.
     */
    private ArrayList<NoteItem> note_list = new ArrayList<NoteItem>();
    private CollectGridAdapter gridAdapter;
    private TestSectionedAdapter listAdapter;
    private PinnedHeaderListView listView;
    /**
     * The page of the last request, counting from 1; page 1 is requested without a page parameter.
     */
    private int pageNum = 1;
    /**
     * "up" makes the next response append to note_list; any other value, in practice "down", makes
     * it replace the list.
     */
    private String event = "down";
    private PullToRefreshView gridPullToRefreshView;
    private PullToRefreshView listPullToRefreshView;
    /**
     * Set once a scroll-triggered page load is queued and cleared by either response callback, so
     * repeated idle scroll events at the end do not advance pageNum and fetch again before the
     * pending page arrives.
     */
    private boolean is_loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        aq = new AQuery(this);
        // getNoteList only queues the request, but its callbacks touch the adapters and refresh
        // views created in initView. That works because Volley delivers responses on the main
        // thread, after onCreate has returned.
        getNoteList();
        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        aq.id(R.id.top_title).text("笔记");
        aq.id(R.id.btn_left).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Switches to grid mode by swapping the highlighted icon and container visibility; nothing
        // is reloaded because both views share note_list.
        aq.id(R.id.grid_btn_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aq.id(R.id.list_btn_img).image(R.drawable.icon_collect_list);
                aq.id(R.id.grid_btn_img).image(R.drawable.icon_collect_grid_h);
                aq.id(R.id.list_pull_refresh_view).visibility(View.GONE);
                aq.id(R.id.grid_pull_refresh_view).visibility(View.VISIBLE);
            }
        });

        // Mirror of the grid button: shows the list container and highlights the list icon.
        aq.id(R.id.list_btn_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aq.id(R.id.list_btn_img).image(R.drawable.icon_collect_list_h);
                aq.id(R.id.grid_btn_img).image(R.drawable.icon_collect_grid);
                aq.id(R.id.list_pull_refresh_view).visibility(View.VISIBLE);
                aq.id(R.id.grid_pull_refresh_view).visibility(View.GONE);
            }
        });

        listAdapter = new TestSectionedAdapter(context,note_list);
        listView = (PinnedHeaderListView)aq.id(R.id.listView).getView();
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部

                        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {//当前为最后一个list
                            // The next page loads only when the last row is visible and no load is
                            // pending. pageNum is advanced before the call so the URL carries the
                            // new page.
                            if(!is_loading){
                                event = "up";
                                pageNum++;
                                getNoteList();
                                is_loading = true;
                            }
                        }
                        //判断滚动到顶部
                        if(listView.getFirstVisiblePosition() == 0){
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        listView.setOnScrollListener(onScrollListener);

        final GridView gridView = aq.id(R.id.gridView).getGridView();
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滚动过一半时加载下一页
                        if (gridView.getLastVisiblePosition() >= (gridView.getCount() / 2 + 1)) {
                            // Unlike the list, the grid prefetches once the last visible position
                            // reaches half the count plus one. With 20 notes that is 20 / 2 + 1 =
                            // 11, so the next page is requested when item 11 is on screen; with 21
                            // notes, integer division gives the same 11.
                            if(!is_loading){
                                event = "up";
                                pageNum++;
                                getNoteList();
                                is_loading = true;
                            }
                        }
                        //判断滚动到顶部
                        if(gridView.getFirstVisiblePosition() == 0){
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridAdapter = new CollectGridAdapter(context,note_list);
        aq.id(R.id.gridView).adapter(gridAdapter).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(context,IndexDetailActivity.class);
                // position indexes note_list directly because CollectGridAdapter is built on the
                // same list.
                intent.putExtra("note_id",note_list.get(position).getId());
                startActivity(intent);
            }
        });

        aq.id(R.id.listView).adapter(listAdapter).itemClicked(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {

                Intent intent = new Intent(context,IndexDetailActivity.class);
                // The note is looked up by section rather than by position inside the section, so
                // each section corresponds to one entry of note_list.
                intent.putExtra("note_id",note_list.get(section).getId());
                startActivity(intent);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }
        });
        gridPullToRefreshView = (PullToRefreshView) findViewById(R.id.grid_pull_refresh_view);
        gridPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull only ends its animation; further pages come from the scroll
                // listeners instead.
                gridPullToRefreshView.onFooterRefreshComplete();
            }
        });

        gridPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull-down restarts from page 1 and marks the response to replace note_list
                // rather than extend it.
                event = "down";
                pageNum = 1;
                getNoteList();
            }
        });

        listPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_pull_refresh_view);
        listPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                listPullToRefreshView.onFooterRefreshComplete();
            }
        });

        listPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                event = "down";
                pageNum = 1;
                getNoteList();
            }
        });
    }

    /**
     * Requests one page of the current user's notes, ordered by descending id, and merges it into
     * note_list according to event. Without a logged-in user it opens LoginActivity instead.
     */
    public void getNoteList(){
        if(Constants.userInfo != null){
            String url = Constants.API_URL + "notes?orderby=id+desc&user_id=" + Constants.userInfo.getId();
            // For example, pageNum 3 appends "&page=3", while page 1 leaves the parameter off.
            if(pageNum > 1){
                String page = "&page=" + pageNum;
                url += page;
            }
            JsonArrayRequest request = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Both header spinners are stopped whichever view started the refresh,
                            // since either container may be the visible one.
                            gridPullToRefreshView.onHeaderRefreshComplete();
                            listPullToRefreshView.onHeaderRefreshComplete();
                            // The raw array is turned back into a string and parsed into NoteItem
                            // objects through a Gson type token for List<NoteItem>.
                            ArrayList<NoteItem> itemArrayList = (ArrayList<NoteItem>) BaseJson.parser(new TypeToken<List<NoteItem>>() {},response.toString());
                            // A null or empty result leaves note_list and both adapters untouched,
                            // even on a "down" refresh, so the notes already shown stay on screen.
                            if(itemArrayList != null && itemArrayList.size() > 0){
                                if(event.equals("up")){
                                    note_list.addAll(itemArrayList);
                                }else{
                                    note_list.clear();
                                    note_list.addAll(itemArrayList);
                                }
                                gridAdapter.notifyDataSetChanged();
                                listAdapter.notifyDataSetChanged();
                            }
                            // Cleared whether or not the page had items, so the next scroll to the
                            // end can try again.
                            is_loading = false;
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    gridPullToRefreshView.onHeaderRefreshComplete();
                    listPullToRefreshView.onHeaderRefreshComplete();
                    // Resetting here as well lets a later scroll retry after a failed page.
                    is_loading = false;
                    String errStr = null;
                    Log.e(TAG, error.getMessage(), error);
                    Log.d(TAG, "error : " + error.toString());
                    // Only errors that carry an HTTP response show a toast, with the body decoded
                    // as UTF-8; failures without a response are only logged.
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
                    // The Authorization value is the stored token type and token joined by one
                    // space, read from preferences each time the headers are built.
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
            // The activity stays open behind LoginActivity, and nothing here reloads the notes
            // after login.
            showToast("用户信息失效,请重新登录.");
            startActivity(new Intent(context,LoginActivity.class));
        }
    }

}
