/*
 * Lists events, requested ordered by end_at descending, in a pull-to-refresh list, loads further
 * pages as the list is scrolled to the bottom, and opens PartyDetailActivity for a tapped row.
 * Three triggers reload the first page: onCreate itself, a pull-down and a PARTY_REFRESH_FILTER
 * broadcast. A bottom scroll fetches the next page. All of them go through getPartyList, steered
 * by the shared fields event and pageNum, while is_loading holds off scroll loads during a pending
 * request. The activity sets up its own Volley queue and broadcast receiver in onCreate and
 * releases both in onDestroy.
 */
package com.qualazo.huatangji.activity;

import com.qualazo.huatangji.common.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.PartyAdapter;
import com.qualazo.huatangji.entity.PartyItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PartyActivity extends BaseActivity {

	/**
	 * Broadcasting an Intent with this action makes a live instance reload its first page. The
	 * action is matched by the IntentFilter and again in onReceive.
	 */
	public static final String PARTY_REFRESH_FILTER = "party_refresh_filter";
	private PullToRefreshView pullToRefreshView;
	private PartyAdapter adapter;
	private String event = "down";
	private AQuery aq;
	private int pageNum = 1;
	private boolean is_loading = false;
	private ArrayList<PartyItem> mPartyList = new ArrayList<PartyItem>();
	/**
	 * This activity's own queue, created in onCreate and cancelled and stopped in onDestroy.
	 * getPartyList adds its requests here.
	 */
	private RequestQueue mQueue;
	private PartyRefreshReceiver partyRefreshReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);
		// Created before the receiver is registered and before the first getPartyList call at the
		// end of onCreate, since both use it.
		mQueue = Volley.newRequestQueue(this);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("活动");
		aq.id(R.id.btn_left).visibility(View.GONE);
		
		partyRefreshReceiver = new PartyRefreshReceiver();
		// The receiver reloads the first page and replaces the list, as a pull-down does.
		registerReceiver(partyRefreshReceiver, new IntentFilter(PARTY_REFRESH_FILTER));
		
		pullToRefreshView = (PullToRefreshView)this.findViewById(R.id.pull_refresh_view);

		pullToRefreshView.setFootStop(false, "");
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				event = "down";
				pageNum = 1;
				getPartyList("images");
			}
		});
		final ListView listView = aq.id(R.id.listView).getListView();
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// For example, with 10 rows shown, last position 9 == 10 - 1, so page pageNum
					// + 1 is requested.
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						if (!is_loading) {
							event = "up";
							pageNum++;
							getPartyList("images");
							is_loading = true;
						}
					}

					if (listView.getFirstVisiblePosition() == 0) {
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		};
		listView.setOnScrollListener(onScrollListener);
		
		adapter = new PartyAdapter(context, mPartyList);
		aq.id(R.id.listView).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, PartyDetailActivity.class);
				// position indexes mPartyList directly, which holds while the list view has no header
				// rows.
				intent.putExtra("party_id", mPartyList.get(position).getId());
				intent.putExtra("title", mPartyList.get(position).getTitle());
				startActivity(intent);
			}
		});
		// First load with event "down" and pageNum 1. It runs after the adapter is set, and its
		// reply cannot arrive before onCreate returns.
		getPartyList("images");
	}

	/**
	 * Requests one page of events with the given expand value and adds &page=N only past page 1
	 * (pageNum 2 gives ...&expand=images&page=2). No login check is made. The Authorization header
	 * carries whatever token_type and token are stored.
	 */
	public void getPartyList(String expand) {
		String query = Constants.API_URL + "events?" + "orderby=end_at+desc&expand="+expand;
		if (pageNum > 1) {
			String page = "&page=" + pageNum;
			query += page;
		}
		JsonArrayRequest req = new JsonArrayRequest(query, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				pullToRefreshView.onHeaderRefreshComplete();
				ArrayList<PartyItem> partyList = BaseJson.parser(new TypeToken<ArrayList<PartyItem>>() {}, response.toString());
				// An empty or unparsable reply leaves the rows unchanged, but pageNum stays
				// advanced; a failed one rolls it back.
				if (partyList != null && partyList.size() > 0) {
					if (event == "down") {
						mPartyList.clear();
						mPartyList.addAll(partyList);
					} else {
						mPartyList.addAll(partyList);
					}
					adapter.notifyDataSetChanged();
				}
				is_loading = false;
				// Saves the raw reply of every successful request, including later pages and empty
				// replies. The stored value is therefore the most recent page fetched, not the
				// whole list.
				preferencesUtils.putString("party_list", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pullToRefreshView.onHeaderRefreshComplete();
				Log.e(TAG, error.getMessage(), error);
				is_loading = false;
				// For example, a failed page 3 load returns pageNum to 2, so the next bottom
				// scroll asks for page 3 again. Page 1 is never lowered.
				if (pageNum > 1) {
					pageNum--;
				}
				
				String err = null;
				Log.d(TAG, "error : " + error.toString());

				// The error body is decoded as UTF-8 and shown. Failures with no HTTP response
				// show nothing.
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
				// Stored token_type and token are joined by a space. With neither stored, the
				// value is a single space.
				headers.put("Authorization", preferencesUtils.getString("token_type", "") + " "
						+ preferencesUtils.getString("token", ""));
				return headers;
			};
		};
		mQueue.add(req);
		mQueue.start();
		// Set for every request, first-page reloads included, so a pull-down, broadcast or initial
		// load also holds off bottom-scroll loads until its reply or error clears the flag.
		is_loading = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Cancelling every pending request means no listener runs after the activity is gone.
			// The unregister below pairs with the registerReceiver call in onCreate.
			mQueue.cancelAll(request -> true);
			mQueue.stop();
		}
		unregisterReceiver(partyRefreshReceiver);
	}
	
	/**
	 * As an inner class it changes the activity's event and pageNum directly. onReceive runs on
	 * the main thread, like the scroll and reply callbacks that share those fields.
	 */
	class PartyRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(PARTY_REFRESH_FILTER.equals(intent.getAction())){
				event = "down";
				pageNum = 1;
				getPartyList("images");
			}
		}
		
	}

}
