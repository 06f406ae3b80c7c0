/*
 * Shows the signed-in user's liked notes, fetched page by page from the API, in a sectioned
 * pinned-header list and a grid that share one note list, with two buttons switching which of them
 * is visible. getNoteList builds the request URL from records, the user id and pageNum, then
 * parses each returned record and pulls out its note. Scrolling near the end sets event to "up"
 * and asks for the next page, whose notes are appended; a pull on either header sets event to
 * "down" and reloads page 1, whose notes replace the list. is_loading blocks further scroll-driven
 * requests until a response or error arrives.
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
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.CollectGridAdapter;
import com.qualazo.huatangji.adapter.TestSectionedAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.CollectNoteItem;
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

public class ZanedNoteActivity extends BaseActivity {

	// The list's title and its records (CollectActivity lists favourites the same way).
	protected String title = "赞过的笔记", records = "notelikes";
	/**
	 * AQuery wrapper used to look up views by id and set their text, images, visibility, adapters
	 * and click handlers.
	 */
	private AQuery aq;
	private TestSectionedAdapter listAdapter;
	private CollectGridAdapter gridAdapter;
	/**
	 * One list shared by both adapters; the response callback changes it in place and then
	 * notifies both, so list and grid always show the same notes.
	 */
	private ArrayList<NoteItem> note_list = new ArrayList<NoteItem>();
	/**
	 * Page to fetch next; page 1 is requested without a page parameter, and a failed page above 1
	 * is stepped back by the error callback.
	 */
	private int pageNum = 1;
	/**
	 * "up" makes the next response append to note_list, any other value makes it replace the list.
	 */
	private String event = "down";
	/**
	 * Keeps the scroll listeners from starting a page request while any load is still in flight;
	 * set by getNoteList and reset in both response callbacks.
	 */
	private boolean is_loading = false;
	private PullToRefreshView gridPullToRefreshView;
	private PullToRefreshView listPullToRefreshView;
	private PinnedHeaderListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		aq = new AQuery(this);

		// The request goes out before initView, but Volley delivers responses later on the main
		// thread, so the refresh views and adapters the callback uses are assigned by then.
		getNoteList();

		initView();
		initData();

	}

	private void initView() {
		aq.id(R.id.top_title).text(title);
		aq.id(R.id.btn_left).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.grid_btn_img)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Shows the grid container and hides the list container, swapping the
						// icons to their highlighted variants; both views already hold the same
						// data, so nothing is reloaded.
						aq.id(R.id.list_btn_img)
								.image(R.drawable.icon_collect_list);
						aq.id(R.id.grid_btn_img)
								.image(R.drawable.icon_collect_grid_h);
						aq.id(R.id.list_pull_refresh_view)
								.visibility(View.GONE);
						aq.id(R.id.grid_pull_refresh_view)
								.visibility(View.VISIBLE);
					}
				});
		aq.id(R.id.list_btn_img)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						aq.id(R.id.list_btn_img)
								.image(R.drawable.icon_collect_list_h);
						aq.id(R.id.grid_btn_img)
								.image(R.drawable.icon_collect_grid);
						aq.id(R.id.list_pull_refresh_view)
								.visibility(View.VISIBLE);
						aq.id(R.id.grid_pull_refresh_view)
								.visibility(View.GONE);
					}
				});

		AbsListView.OnScrollListener listListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1) && !is_loading) {
						event = "up";
						pageNum++;

						getNoteList();
						is_loading = true;

					}
					// 判断滚动到顶部
					if (listView.getFirstVisiblePosition() == 0) {

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		};

		// Both adapters receive the same note_list reference, so filling it updates list and grid
		// alike.
		listAdapter = new TestSectionedAdapter(context, note_list);
		listView = (PinnedHeaderListView) aq.id(R.id.listView).getView();
		listView.setOnScrollListener(listListener);
		aq.id(R.id.listView).adapter(listAdapter)
				.itemClicked(new PinnedHeaderListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int section, int position, long id) {
						// The section index picks the note, so a tap on a row and a tap on its
						// header open the same note's detail page.
						Intent i = new Intent(context, IndexDetailActivity.class);
						i.putExtra("note_id",
								note_list.get(section).getId());
						startActivity(i);
					}

					@Override
					public void onSectionClick(AdapterView<?> parent,
							View view, int section, long id) {
						Intent i = new Intent(context, IndexDetailActivity.class);
						i.putExtra("note_id", note_list.get(section).getId());
						startActivity(i);
					}
				});

		final GridView gridView = aq.id(R.id.gridView).getGridView();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (gridView.getLastVisiblePosition() >= gridView
							.getCount() / 2 + 1
							&& !is_loading) {
						event = "up";
						pageNum++;

						getNoteList();
						is_loading = true;
					}
					// 判断滚动到顶部
					if (gridView.getFirstVisiblePosition() == 0) {

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		gridAdapter = new CollectGridAdapter(context, note_list);
		aq.id(R.id.gridView).adapter(gridAdapter)
				.itemClicked(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long l) {
						Intent i = new Intent(context, IndexDetailActivity.class);
						i.putExtra("note_id",
								note_list.get(position).getId());
						startActivity(i);
					}
				});

		gridPullToRefreshView = (PullToRefreshView) findViewById(R.id.grid_pull_refresh_view);
		gridPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The footer pull is closed at once; paging is driven only by the scroll
						// listeners.
						gridPullToRefreshView.onFooterRefreshComplete();
					}
				});
		gridPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Back to page 1 with "down", so the response replaces note_list instead
						// of appending to it.
						event = "down";
						pageNum = 1;
						getNoteList();
					}
				});
		listPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_pull_refresh_view);
		listPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						listPullToRefreshView.onFooterRefreshComplete();
					}
				});
		listPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						event = "down";
						pageNum = 1;
						getNoteList();
					}
				});
	}

	private void initData() {
	}

	public void getNoteList() {
		// With records "notelikes" and pageNum 3 the URL ends in
		// "notelikes?expand=note&user_id=<id>&page=3"; page 1 has no page parameter.
		String url = Constants.API_URL + records + "?expand=note&user_id="
				+ Constants.userInfo.getId();
		if (pageNum > 1) {
			String tail_url = "&page=" + pageNum;
			url += tail_url;
		}
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// Both header spinners are stopped whichever container is visible, because
						// either one may have started the refresh.
						gridPullToRefreshView.onHeaderRefreshComplete();
						listPullToRefreshView.onHeaderRefreshComplete();
						// Each parsed record wraps a note; only the wrapped NoteItem objects are
						// kept for display.
						ArrayList<CollectNoteItem> list = (ArrayList<CollectNoteItem>) BaseJson
								.parser(new TypeToken<List<CollectNoteItem>>() {
								}, response.toString());
						// A null or empty page leaves note_list and the adapters untouched, but
						// is_loading is still cleared below.
						if (list != null && list.size() > 0) {
							ArrayList<NoteItem> mList = new ArrayList<NoteItem>();
							for (int i = 0; i < list.size(); i++) {
								mList.add(list.get(i).getNote());
							}
							if (event.equals("up")) {
								note_list.addAll(mList);
							} else {
								note_list.clear();
								note_list.addAll(mList);
							}
							gridAdapter.notifyDataSetChanged();
							listAdapter.notifyDataSetChanged();
						}
						is_loading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						gridPullToRefreshView.onHeaderRefreshComplete();
						listPullToRefreshView.onHeaderRefreshComplete();
						Log.e(TAG, error.getMessage(), error);
						is_loading = false;
						// The failed page is asked for again by the next scroll.
						if (pageNum > 1) {
							pageNum--;
						}
						String err = null;
						Log.d(TAG, "error : " + error.toString());
						// Only errors that carry an HTTP response have a body to show; that body
						// is decoded as UTF-8 and toasted, while other errors are only logged.
						if (error.networkResponse != null) {
							try {
								err = new String(error.networkResponse.data,
										"UTF-8");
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

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() {
				// Authorization is built as the stored token type, a space, then the stored token,
				// read from preferences on every request.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization", preferencesUtils.getString(
						"token_type", "")
						+ " "
						+ preferencesUtils.getString("token", ""));
				return headers;
			}
		};
		// Adds the request to the shared queue and starts the queue so it is dispatched.
		mQueue.add(jsonArrayRequest);
		mQueue.start();
		// Set here so that every path that requests a page, including the initial load and header
		// pulls, blocks scroll-triggered loads until a callback clears it.
		is_loading = true;
	}

}
