/*
 * Lists the accounts the logged-in user follows, or the user's followers, chosen by the "flag"
 * extra and loaded page by page from the follows endpoint. Pulling the header reloads page 1 and
 * replaces the list. An idle scroll that ends on the last row requests the next page and appends
 * it. The fields event, pageNum and is_loading carry this state from the listeners to the response
 * callbacks. The adapter reads the shared list directly, so the callbacks only change the list and
 * notify the adapter.
 */
package com.qualazo.huatangji.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.FollowAndFansAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.FansItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The logged-in user's followings (extra "flag" = "follow") or followers ("fans"). The rows follow
 * and unfollow through BaseActivity and open AccountActivity (FollowAndFansAdapter).
 */
public class FollowAndFansActivity extends BaseActivity {

	private PullToRefreshView pullToRefreshView;
	private FollowAndFansAdapter adapter;
	private ArrayList<FansItem> list = new ArrayList<FansItem>();
	private String flag;
	/**
	 * "down" marks a reload whose result replaces list; "up" marks a next page whose result is
	 * appended.
	 */
	private String event = "down";
	private int pageNum = 1;
	/**
	 * Set when a next-page load starts and cleared by both the success and the error callback, so
	 * repeated idle scrolls at the end send one such request at a time.
	 */
	private boolean is_loading = false;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_and_fans);
		aq = new AQuery(this);
		flag = getIntent().getStringExtra("flag");
		// Any flag other than "fans", including a missing one, gives the followings title here and
		// the followings query in getList.
		aq.id(R.id.top_title).text("fans".equals(flag) ? "粉丝" : "关注");
		aq.id(R.id.btn_left).clicked(finishOnClick());

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		pullToRefreshView.setFootStop(false, "");
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				event = "down";
				pageNum = 1;
				getList();
			}
		});
		final ListView listView = aq.id(R.id.listView).getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE
						&& listView.getLastVisiblePosition() == (listView.getCount() - 1) && !is_loading) {
					// For example, with page 2 already shown, reaching the last row sets pageNum
					// to 3 and requests &page=3.
					event = "up";
					pageNum++;
					getList();
					is_loading = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		adapter = new FollowAndFansAdapter(context, list, flag);
		listView.setAdapter(adapter);
		getList();
	}

	/**
	 * "follow": GET follows?user_id=U (whom U follows); "fans": GET follows?following_user_id=U.
	 */
	public void getList() {
		String url = Constants.API_URL + ("fans".equals(flag) ? "follows?following_user_id=" : "follows?user_id=")
				+ Constants.userInfo.getId();
		// Page 1 is requested with no page parameter.
		if (pageNum > 1) {
			url += "&page=" + pageNum;
		}
		JsonArrayRequest request = apiArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The header's refreshing state is ended on both success and error, whichever kind
				// of load it was.
				pullToRefreshView.onHeaderRefreshComplete();
				ArrayList<FansItem> mList = BaseJson.parser(new TypeToken<ArrayList<FansItem>>() {
				}, response.toString());
				// An empty or unparsable page leaves the rows as they were, so a reload that
				// returns nothing keeps the old list on screen.
				if (mList != null && mList.size() > 0) {
					if (event.equals("down")) {
						list.clear();
					}
					list.addAll(mList);
					adapter.notifyDataSetChanged();
				}
				is_loading = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pullToRefreshView.onHeaderRefreshComplete();
				is_loading = false;
				showError(error);
			}
		});
		mQueue.add(request);
		mQueue.start();
	}
}
