/*
 * Shows the signed-in user's like notices in a pull-to-refresh list and opens the liked note when
 * a row is tapped. Pull-down and a scroll to the bottom both go through getNotifyZan, steered by
 * the shared fields event and pageNum: "down" with page 1 replaces the rows, while "up" with the
 * next page appends them. is_loading keeps the scroll listener from sending another page request
 * while one is pending. initData sends the first request before initView builds the adapter and
 * the refresh view. This works because Volley delivers the reply on the main thread only after
 * onCreate has returned.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.qualazo.huatangji.entity.Ext;
import com.qualazo.huatangji.entity.NotifyCommentItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyZanActivity extends BaseActivity {
	private AQuery aq;
	/**
	 * Holds "down" for a first-page reload that replaces the rows, or "up" for a next-page load
	 * that appends. It is read when a reply arrives, so it reflects the latest trigger.
	 */
	private String event = "down";
	private PullToRefreshView pullToRefreshView;
	/**
	 * Changed only in place with clear and addAll, each time followed by notifyDataSetChanged on
	 * the adapter built over it.
	 */
	private List<NotifyCommentItem> list = new ArrayList<NotifyCommentItem>();
	private NotifyZanAdapter adapter;
	/**
	 * Only the scroll path sets this, so a pull-down neither checks it nor blocks later scroll
	 * loads.
	 */
	private boolean is_loading = false;
	/**
	 * Page numbers start at 1. Page 1 is requested without a page parameter.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_zan);
		aq = new AQuery(this);
		initData();
		initView();
	}

	private void initData() {
		getNotifyZan();
	}

	private void initView() {
		aq.id(R.id.top_title).text("新的赞");
		aq.id(R.id.btn_left).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pull_refresh_view);
		pullToRefreshView.setFootStop(false, "");
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				event = "down";
				pageNum = 1;
				getNotifyZan();
			}
		});
		final ListView listView = aq.id(R.id.listView).getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires when scrolling stops with the last row visible. For example, with 20
					// rows loaded, last position 19 == 20 - 1, so the next page is requested.
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						if (!is_loading) {
							event = "up";
							pageNum++;
							getNotifyZan();
							// Set after the call because the request is only queued here. The
							// reply or error listener clears it later.
							is_loading = true;
						}
					}

					if (listView.getFirstVisiblePosition() == 0) {
					}
					break;
				}
			}

		});
		adapter = new NotifyZanAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, IndexDetailActivity.class);
				// position indexes the list directly, which holds while the list view has no header
				// rows. The liked note's id is in the notice's ext.
				intent.putExtra("note_id", BaseJson.parser(new TypeToken<Ext>() {}, list.get(position).getExt()).getNote_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Asks the notices endpoint for type 1 notices of the current user, ordered by id descending,
	 * and adds &page=N only past page 1 (pageNum 3 gives ...orderby=id+desc&page=3). With no
	 * logged-in user it opens LoginActivity and sends nothing. mQueue, context and
	 * preferencesUtils come from BaseActivity.
	 */
	public void getNotifyZan() {
		if (Constants.userInfo != null) {
			String query = Constants.API_URL + "notices?" +
			"user_id=" + Constants.userInfo.getId() + "&type=1&orderby=id+desc";
			if (pageNum > 1) {
				String page = "&page=" + pageNum;
				query += page;
			}
			JsonArrayRequest req = new JsonArrayRequest(query, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					pullToRefreshView.onHeaderRefreshComplete();
					ArrayList<NotifyCommentItem> noticeList = BaseJson.parser(
							new TypeToken<ArrayList<NotifyCommentItem>>() {
							}, response.toString());
					// An empty or unparsable page leaves the rows as they are, so a pull-down that
					// returns nothing keeps the old rows on screen.
					if (noticeList != null && noticeList.size() > 0) {
						if (event == "down") {
							list.clear();
							list.addAll(noticeList);
						} else {
							list.addAll(noticeList);
						}
						adapter.notifyDataSetChanged();
					}
					// Cleared for every reply, empty ones included, while pageNum stays advanced,
					// so the next bottom scroll asks for the page after it.
					is_loading = false;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pullToRefreshView.onHeaderRefreshComplete();
					Log.e(TAG, error.getMessage(), error);
					is_loading = false;
					String err = null;
					Log.d(TAG, "error : " + error.toString());

					// Only replies with an HTTP response carry a body to show. Timeouts and
					// connection failures are only logged.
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
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// Joins the stored token_type and token with a space. With neither stored, the
					// header value is a single space.
					headers.put("Authorization", preferencesUtils.getString("token_type", "") + " "
							+ preferencesUtils.getString("token", ""));
					return headers;
				};
			};
			mQueue.add(req);
			mQueue.start();
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	}
}
