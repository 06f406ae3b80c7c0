/*
 * Loads the logged-in user's events from the events endpoint, filtered by user_id and one page per
 * request, into mPartyList, which PartyAdapter displays. Pulling down sets event to "down" and
 * pageNum to 1, so the response replaces the list. An idle scroll that reaches the last row sets
 * "up", advances pageNum and appends the result. is_loading blocks further next-page requests
 * until a success or error callback clears it. A row opens PartyDetailActivity with its id and
 * title.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.PartyAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.PartyItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 参加的活动: the events the logged-in user posted a note to, paged, reloaded by pull-down and
 * extended by scrolling to the end.
 */
public class JoinedPartyActivity extends BaseActivity {

	private PullToRefreshView pullToRefreshView;
	private PartyAdapter adapter;
	private String event = "down";
	private AQuery aq;
	private int pageNum = 1;
	private boolean is_loading = false;
	private ArrayList<PartyItem> mPartyList = new ArrayList<PartyItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joined_party);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("参加的活动");
		aq.id(R.id.btn_left).clicked(finishOnClick());

		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pull_refresh_view);
		pullToRefreshView.setFootStop(false, "");
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				event = "down";
				pageNum = 1;
				getPartyList();
			}
		});
		final ListView listView = aq.id(R.id.listView).getListView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only SCROLL_STATE_IDLE is handled, so a next page is asked for once a drag or
				// fling has come to rest on the last row, not while the list is still moving.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						if (!is_loading) {
							event = "up";
							pageNum++;
							getPartyList();
							// Setting is_loading after getPartyList() returns is still early
							// enough, because Volley delivers responses later on the main thread,
							// never during this call.
							is_loading = true;
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		adapter = new PartyAdapter(context, mPartyList);
		aq.id(R.id.listView).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, PartyDetailActivity.class);
				// The adapter was built over mPartyList itself, so the tapped position indexes
				// that list directly.
				intent.putExtra("party_id", mPartyList.get(position).getId());
				intent.putExtra("title", mPartyList.get(position).getTitle());
				startActivity(intent);
			}
		});
		getPartyList();
	}

	public void getPartyList() {
		String query = Constants.API_URL + "events?user_id=" + Constants.userInfo.getId();
		// For example, pageNum 3 gives "events?user_id=U&page=3", while page 1 is sent with no
		// page parameter.
		if (pageNum > 1) {
			query += "&page=" + pageNum;
		}
		JsonArrayRequest req = apiArrayRequest(query, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				pullToRefreshView.onHeaderRefreshComplete();
				ArrayList<PartyItem> partyList = BaseJson.parser(new TypeToken<ArrayList<PartyItem>>() {}, response.toString());
				// An empty page is ignored, so a pull-down that returns no events keeps the rows
				// already shown.
				if (partyList != null && partyList.size() > 0) {
					if (event.equals("down")) {
						mPartyList.clear();
					}
					mPartyList.addAll(partyList);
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
		mQueue.add(req);
		mQueue.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// cancelAll(this) cancels queued requests whose tag is this activity, and Volley
			// delivers no callback for a cancelled request.
			mQueue.cancelAll(this);
		}
	}
}
