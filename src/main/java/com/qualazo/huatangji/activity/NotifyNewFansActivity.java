/*
 * Lists the user's new-follower notices in one pull-to-refresh list, fetched page by page from the
 * notices endpoint with type=0. getNewFans builds the URL from pageNum and sends an authorized
 * Volley request. On reply it either replaces or appends to list, depending on event, before
 * refreshing the adapter. A pull-down resets to page 1; stopping a scroll at the last row requests
 * the next page unless a load is pending.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.NotifyZanAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NotifyCommentItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.qualazo.huatangji.view.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新粉丝消息界面
 * 
 */
public class NotifyNewFansActivity extends BaseActivity {
	
	private PullToRefreshView pullToRefreshView;
	private NotifyZanAdapter adapter;
	private List<NotifyCommentItem> list = new ArrayList<NotifyCommentItem>();
	/**
	 * Either "down", meaning the next response replaces list, or "up", meaning it appends.
	 */
	private String event = "down";
	/**
	 * Set when a request is queued and cleared by its response or error; it keeps scrolling from
	 * starting overlapping page loads.
	 */
	private boolean is_loading = false;
	private AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_zan);
		aq = new AQuery(this);
		// The request is queued before initView creates the adapter; Volley delivers on the main
		// thread, so the callback runs only after onCreate returns.
		initData();
		initView();
	}

	private int pageNum = 1;
	private void initData() {
		getNewFans();
	}
	
	private void initView() {
		aq.id(R.id.top_title).text("新的粉丝");
		aq.id(R.id.btn_left).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		pullToRefreshView.setFootStop(false, "");
		pullToRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A pull-down restarts at page 1 in replace mode.
						event = "down";
						pageNum = 1;
						getNewFans();
					};
				});
		
		final ListView listView = aq.id(R.id.listView).getListView();
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					int lastItem = listView.getLastVisiblePosition();
					// Loads more only when scrolling stops with the last row visible. pageNum
					// rises before the request and the error handler lowers it again, so a failed
					// page 2 leaves pageNum at 1.
					if (lastItem == (listView.getCount() - 1) && !is_loading) {
						event = "up";
						pageNum++;
						getNewFans();
						is_loading = true;
					}
					if (listView.getFirstVisiblePosition() == 0) {
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		adapter = new NotifyZanAdapter(context, list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Opens the login screen instead when no user is signed in; page 1 is requested without a page
	 * parameter, while page 2 adds "&page=2".
	 */
	public void getNewFans() {
		if (Constants.userInfo != null) {
			String url = Constants.API_URL + "notices?user_id="
					+ Constants.userInfo.getId() + "&type=0&orderby=id+desc";
			if (pageNum > 1) {
				String mUrl = "&page=" + pageNum;
				url += mUrl;
			}

			JsonArrayRequest jsArrayRequest = new JsonArrayRequest(url,
					new Response.Listener() {

						@Override
						public void onResponse(Object response) {
							// Ends the header animation for pull-down and scroll loads alike.
							pullToRefreshView.onHeaderRefreshComplete();
							// 解析返回的JSON
							ArrayList<NotifyCommentItem> mList = BaseJson.parser(
									new TypeToken<ArrayList<NotifyCommentItem>>() {
									}, response.toString());

							// A null or empty result leaves both the list and pageNum unchanged.
							if (mList != null && mList.size() > 0) {
								if (event == "down") {
									list.clear();
									list.addAll(mList);
								} else {
									list.addAll(mList);
								}
								adapter.notifyDataSetChanged();
							}
							is_loading = false;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pullToRefreshView.onHeaderRefreshComplete();
							Log.e(TAG, error.getMessage(), error);
							is_loading = false;
							if (pageNum > 1) {
								pageNum--;
							}
							String err = null;
							Log.d(TAG, "error : " + error.toString());
							// Only errors that carry a server response show a toast of its UTF-8
							// body; others are only logged.
							if (error.networkResponse != null) {
								try {
									err = new String(
											error.networkResponse.data, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								BaseActivity.showToast(err);
							}
						}
					}) {
				@Override
				public byte[] getBody() {
					return super.getBody();
				}

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					// Authorization is rebuilt on every send from the stored token type and token,
					// joined by a space.
					headers.put("Authorization", preferencesUtils.getString(
							"token_type", "")
							+ " "
							+ preferencesUtils.getString("token", ""));
					return headers;
				}
			};

			mQueue.add(jsArrayRequest);
			mQueue.start();
			// Set here as well as in the scroll listener, so a pull-down also blocks scroll loads
			// until it finishes.
			is_loading = true;
		} else {
			startActivity(new Intent(context, LoginActivity.class));
		}
	}
	
}
