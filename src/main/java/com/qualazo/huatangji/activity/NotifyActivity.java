/*
 * Shows the signed-in user's notifications as two switchable tabs: a system-notice list and a
 * comment list. Both are paged from the same notices endpoint with a different type parameter.
 * getNotify and getComment build the URL from the current page and send an authorized Volley
 * request. On reply they either replace or extend the backing list, depending on the event flag,
 * and refresh its adapter. A pull-down, scrolling to the end, or a NOTIFY_REFRESH_FILTER broadcast
 * sets those flags and page counters before calling the loaders.
 */
package com.qualazo.huatangji.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.NotifyCommentListAdapter;
import com.qualazo.huatangji.adapter.NotifySystemListAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NotifyCommentItem;
import com.qualazo.huatangji.entity.SysyemNoteItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.qualazo.huatangji.view.PullToRefreshView.OnFooterRefreshListener;
import com.qualazo.huatangji.view.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息界面
 * 
 */
public class NotifyActivity extends BaseActivity {

	/**
	 * Broadcast action the receiver below listens for; sending it reloads both tabs from page one.
	 */
	public static final String NOTIFY_REFRESH_FILTER = "notify_refresh_filter"; // 刷新界面
	
	private PullToRefreshView notePullToRefreshView;
	/**
	 * Either "down", which makes the next system-notice response replace nlist, or "up", which
	 * makes it append.
	 */
	private String event = "down";
	private String commentEvent = "down"; // the comment list's own event and page
	/**
	 * Set when a request is queued and cleared by every response or error. One flag serves both
	 * lists, so while either list is loading, scrolling to the end of the other does not fetch
	 * another page.
	 */
	private boolean is_loading = false;
	private AQuery aq;
	private RequestQueue mQueue;
	private NotifyRefreshReceiver notifyRefreshReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		mQueue = Volley.newRequestQueue(this);
		aq = new AQuery(this);
		notifyRefreshReceiver = new NotifyRefreshReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(notifyRefreshReceiver, new IntentFilter(NOTIFY_REFRESH_FILTER));
		// Requests are queued before initView creates the adapters. Volley delivers responses on
		// the main thread, so no callback can run before onCreate returns and the adapters exist.
		initData();
		initView();
	}

	private NotifySystemListAdapter notify_Adapter;
	private NotifyCommentListAdapter comment_Adapter;
	private PullToRefreshView commentPullToRefreshView;
	@SuppressWarnings("deprecation")
	private void initView() {

		aq.id(R.id.top_title).text("消息");
		aq.id(R.id.btn_left).visibility(View.GONE);
		// Header with the fans and likes entries; it is added to the system list, which shifts
		// that list's item positions by one.
		View headView = LayoutInflater.from(context).inflate(R.layout.msg_notify_top_view, null);
		// 好友关注信息
		headView.findViewById(R.id.fans_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, NotifyNewFansActivity.class));
			}
		});
		// 点赞信息
		headView.findViewById(R.id.zan_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, NotifyZanActivity.class));
			}
		});
		// 消息上拉下拉监听
		notePullToRefreshView = (PullToRefreshView) findViewById(R.id.notify_pull_refresh_view);
		notePullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A footer pull only ends its animation; further pages load through the scroll
				// listener below.
				notePullToRefreshView.onFooterRefreshComplete();
			};
		});
		notePullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull-down restarts at page 1 in replace mode.
				event = "down";
				pageNum = 1;
				getNotify();
			};
		});
		// 评论上拉下拉监听
		commentPullToRefreshView = (PullToRefreshView) findViewById(R.id.comment_pull_refresh_view);
		commentPullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				commentPullToRefreshView.onFooterRefreshComplete();
			};
		});
		commentPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				commentEvent = "down";
				commentPageNum = 1;
				getComment();
			};
		});
		aq.id(R.id.notify_listView).getListView().addHeaderView(headView);
		
		final ListView notify_listView = aq.id(R.id.notify_listView).getListView();
		notify_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					int lastItem = notify_listView.getLastVisiblePosition();
					// Fires once scrolling stops with the last row visible; getCount includes the
					// header view, so the comparison is against the full row count.
					if (lastItem == (notify_listView.getCount() - 1) && !is_loading) {
						event = "up";
						// The page is raised before the request, and the error handler or an empty
						// response lowers it again, so a failed fetch of page 3 leaves pageNum at
						// 2.
						pageNum++;
						getNotify();
						is_loading = true;
					}
					if (notify_listView.getFirstVisiblePosition() == 0) {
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
		
		final ListView comment_listView = aq.id(R.id.comment_listView).getListView();
		comment_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					int lastItem = comment_listView.getLastVisiblePosition();
					// Same rule as the system list, but it moves the comment list's own page and
					// event while sharing is_loading.
					if (lastItem == (comment_listView.getCount() - 1) && !is_loading) {
						commentEvent = "up";
						commentPageNum++;
						getComment();
						is_loading = true;
					}
					if (comment_listView.getFirstVisiblePosition() == 0) {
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
		
		notify_Adapter = new NotifySystemListAdapter(context, nlist);
		aq.id(R.id.notify_listView).adapter(notify_Adapter)
		.itemClicked(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表顶部有头部视图，位置需减去头部数量
				int index = position - notify_listView.getHeaderViewsCount();
				// Taps on the header give a negative index and are ignored; with the one header
				// added above, position 1 maps to nlist index 0.
				if (index < 0 || index >= nlist.size()) {
					return;
				}
				SysyemNoteItem entry = nlist.get(index);
				// Only entries whose object type is "note" open the detail screen, passing the
				// object id as note_id; other types do nothing.
				if (entry.getObject_type().equals("note")) {
					Intent intent = new Intent(context, IndexDetailActivity.class);
					intent.putExtra("note_id", entry.getObject_id());
					startActivity(intent);
				}
			}
		});
		
		comment_Adapter = new NotifyCommentListAdapter(context, clist);
		aq.id(R.id.comment_listView).adapter(comment_Adapter);
		
		// 按钮点击事件
        aq.id(R.id.notify_btn_tv).textColor(getResources().getColor(R.color.pink4))
        .clicked(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The system tab starts selected. Each tab button recolors both labels and shows
        		// only its own pull-to-refresh container, leaving list contents and paging
        		// untouched.
        		aq.id(R.id.notify_btn_tv).textColor(getResources().getColor(R.color.pink4));
        		aq.id(R.id.comment_btn_tv).textColor(getResources().getColor(R.color.text_gray1));
        		aq.id(R.id.notify_pull_refresh_view).visibility(View.VISIBLE);
        		aq.id(R.id.comment_pull_refresh_view).visibility(View.GONE);
        	}
		});
		aq.id(R.id.comment_btn_tv).clicked(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		aq.id(R.id.notify_btn_tv).textColor(getResources().getColor(R.color.text_gray1));
        		aq.id(R.id.comment_btn_tv).textColor(getResources().getColor(R.color.pink4));
        		aq.id(R.id.notify_pull_refresh_view).visibility(View.GONE);
        		aq.id(R.id.comment_pull_refresh_view).visibility(View.VISIBLE);
        	}
		});
	}

	// 系统消息列表
	private ArrayList<SysyemNoteItem> nlist = new ArrayList<SysyemNoteItem>();
	/**
	 * One-based page of system notices; page 1 is requested without a page parameter.
	 */
	private int pageNum = 1;
	private int commentPageNum = 1;
	
	// 评论消息列表
	private ArrayList<NotifyCommentItem> clist = new ArrayList<NotifyCommentItem>();
	private void initData() {
		// 系统消息
		getNotify();
		// 评论系统
		getComment();
	}
	
	/**
	 * Loads one page of system notices, or opens the login screen when no user is signed in.
	 * Example: pageNum 3 appends "&page=3" to the URL, while pageNum 1 adds nothing.
	 */
	public void getNotify() {
		if (Constants.userInfo != null) {
			String nlist_url = Constants.API_URL + "notices?user_id=" + Constants.userInfo.getId()
					+ "&type=4&orderby=id+desc";
			if (pageNum > 1) {
				String mUrl = "&page=" + pageNum;
				nlist_url += mUrl;
			}
			
			JsonArrayRequest jsArrayRequest = new JsonArrayRequest(nlist_url,
					new Response.Listener() {

						@Override
						public void onResponse(Object response) {
							// The header animation is ended for pull-down and scroll loads alike.
							notePullToRefreshView.onHeaderRefreshComplete();
							// 解析返回的JSON
							ArrayList<NotifyCommentItem> notices = BaseJson.parser(new TypeToken<ArrayList<NotifyCommentItem>>() {
							}, response.toString());
							ArrayList<SysyemNoteItem> mList = new ArrayList<SysyemNoteItem>();
							if (notices != null) {
								for (int i = 0; i < notices.size(); i++) {
									// Each notice carries its content as a JSON string in ext,
									// which is parsed a second time into a SysyemNoteItem.
									String ext = notices.get(i).getExt();
									SysyemNoteItem sysyem_note_item = BaseJson.parser(new TypeToken<SysyemNoteItem>() {
									}, ext.toString());
									mList.add(sysyem_note_item);
								}
							}
							if (mList != null && mList.size() > 0) {
								// A pull-down or broadcast refresh replaces the list; a scroll
								// load appends to it.
								if (event.equals("down")) {
									nlist.clear();
									nlist.addAll(mList);
								} else {
									nlist.addAll(mList);
								}
								notify_Adapter.notifyDataSetChanged();
							} else if (pageNum > 1) {
								// An empty page past the first undoes the scroll listener's
								// increment, so the next scroll asks for the same page again.
								pageNum--;
							}
							is_loading = false;
							// The raw response is stored under "notify_list" after every
							// successful reply, empty ones included.
							preferencesUtils.putString("notify_list", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							notePullToRefreshView.onHeaderRefreshComplete();
							Log.e(TAG, error.getMessage(), error);
							is_loading = false;
							// Undoes the increment made before a scroll load; page 1 is never
							// lowered.
							if (pageNum > 1) {
								pageNum--;
							}
							String err = null;
							Log.d(TAG, "error : " + error.toString());
							// Only errors that carry a server response show a toast, built from
							// its body decoded as UTF-8; other errors are only logged.
							if (error.networkResponse != null) {
								try {
									err = new String(error.networkResponse.data, "UTF-8");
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
					headers.put("Content-Type", "application/json; charset=UTF-8");
					// Authorization is rebuilt on every send from the stored token type and token,
					// joined by a space.
					headers.put("Authorization", preferencesUtils.getString("token_type", "") + " " + preferencesUtils.getString("token", ""));
					return headers;
				}
			};

			mQueue.add(jsArrayRequest);
			mQueue.start();
			is_loading = true;
		} else {
			startActivity(new Intent(context, LoginActivity.class));
		}
	}
		
	/**
	 * Same flow as getNotify for the comment tab, but with type=2, no second parse of ext, and its
	 * own event and page counter.
	 */
	public void getComment() {
		if (Constants.userInfo != null) {
			String clist_url = Constants.API_URL + "notices?user_id="
					+ Constants.userInfo.getId() + "&type=2&orderby=id+desc";
			if (commentPageNum > 1) {
				String mUrl = "&page=" + commentPageNum;
				clist_url += mUrl;
			}

			JsonArrayRequest jsArrayRequest = new JsonArrayRequest(clist_url,
					new Response.Listener() {

						@Override
						public void onResponse(Object response) {
							commentPullToRefreshView.onHeaderRefreshComplete();
							// 解析返回的JSON
							ArrayList<NotifyCommentItem> mList = BaseJson.parser(
									new TypeToken<ArrayList<NotifyCommentItem>>() {
									}, response.toString());

							if (mList != null && mList.size() > 0) {
								if (commentEvent.equals("down")) {
									clist.clear();
									clist.addAll(mList);
								} else {
									clist.addAll(mList);
								}
								comment_Adapter.notifyDataSetChanged();
							} else if (commentPageNum > 1) {
								commentPageNum--;
							}
							is_loading = false;
							// The raw response is stored under "comment_list" after every
							// successful reply.
							preferencesUtils.putString("comment_list", response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							commentPullToRefreshView.onHeaderRefreshComplete();
							Log.e(TAG, error.getMessage(), error);
							is_loading = false;
							if (commentPageNum > 1) {
								commentPageNum--;
							}
							String err = null;
							Log.d(TAG, "error : " + error.toString());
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
					headers.put("Authorization", preferencesUtils.getString(
							"token_type", "")
							+ " "
							+ preferencesUtils.getString("token", ""));
					return headers;
				}
			};

			mQueue.add(jsArrayRequest);
			mQueue.start();
			is_loading = true;
		} else {
			startActivity(new Intent(context, LoginActivity.class));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Cancelling every pending request stops Volley from delivering callbacks that would
			// touch this activity's views after it is destroyed.
			mQueue.cancelAll(request -> true);
			mQueue.stop();
		}
		unregisterReceiver(notifyRefreshReceiver);
	}
	
	class NotifyRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (NOTIFY_REFRESH_FILTER.equals(action)) {
            	// Resets both tabs to page 1 in replace mode before reloading, so each list is
            	// rebuilt from its first page.
            	pageNum = 1;
    			event = "down";
    			commentPageNum = 1;
    			commentEvent = "down";
    			getNotify();
    			getComment();
            }
		}
	}
	
}
