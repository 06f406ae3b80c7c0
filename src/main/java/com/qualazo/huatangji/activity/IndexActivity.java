/*
 * Runs the home screen: three note feeds (recommended, followed users, same age), each a
 * PinnedHeaderListView inside a PullToRefreshView and backed by its own ArrayList and
 * TestSectionedAdapter. The tab buttons set flag and show one feed at a time; the shared scroll
 * listener and the refresh receiver read flag to decide which feed to load. Each getXxx method
 * queues a Volley GET with the saved token in the Authorization header. Its listener replaces the
 * list when the feed's event is "down" or appends when it is "up", then notifies the adapter.
 * onCreate registers the receiver and sends the first requests; onDestroy cancels all requests and
 * unregisters the receiver.
 */
package com.qualazo.huatangji.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.qualazo.huatangji.LoginActivity;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.setting.AddChildActivity;
import com.qualazo.huatangji.adapter.TestSectionedAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.UserInfo;
import com.qualazo.huatangji.json.simple.JSONObject;
import com.qualazo.huatangji.json.simple.JSONParser;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.json.simple.parse.ParseException;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.ToastUtil;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.qualazo.huatangji.view.pinnedheaderlistview.PinnedHeaderListView;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

///首页

public class IndexActivity extends BaseActivity {
	private AQuery aq;
	public PinnedHeaderListView tuijian_listView;
	private PinnedHeaderListView follow_listView;
	private PinnedHeaderListView same_listView;
	/**
	 * The three adapters are built in initView over the list fields below, and the response
	 * listeners change those lists in place with clear and addAll before calling
	 * notifyDataSetChanged.
	 */
	private TestSectionedAdapter recommendNoteAdapter;///推荐笔记
	private TestSectionedAdapter followNoteAdapter;///关注
	private TestSectionedAdapter sameAgeNoteAdapter;///同龄（相同年龄）
    /**
     * Notes of the recommended feed; onItemClick and onSectionClick index it by section, and the
     * scroll listener takes its last id as the paging cursor.
     */
    private ArrayList<NoteItem> note_list = new ArrayList<NoteItem>();
    /**
     * One of "tuijian", "guanzhu" or "tongling", set by the tab buttons; any other value would
     * make the scroll listener and the refresh receiver do nothing.
     */
    private String flag = "tuijian";	///	默认是推荐

	/**
	 * Header row showing the recommended user; it is added only to tuijian_listView, so that
	 * list's section 0 is this user rather than a note.
	 */
	private LinearLayout header2;
    /**
     * Set by recommendUserListener and passed to AccountActivity when section 0 of the recommended
     * list is tapped; it is null until that response arrives.
     */
    private String tuijian_user_id;///推荐用户ID
    
    private PullToRefreshView tuijianPullToRefreshView;
    private PullToRefreshView followPullToRefreshView;
    private PullToRefreshView samePullToRefreshView;
    
    ///volley
    private RequestQueue mQueue;
    
    ///////关注
    private ArrayList<NoteItem> follow_note_list = new ArrayList<NoteItem>();
    private ArrayList<NoteItem> same_note_list = new ArrayList<NoteItem>();
    
    private int t_pageNum = 1;		//页数
    /**
     * "down" tells recommendNotesListener to replace note_list, and "up" tells it to append the
     * page; the f_ and s_ fields below do the same for the other two feeds.
     */
    private String t_event = "down";
    /**
     * Set before a scroll-triggered request and cleared by both the response and error listeners,
     * so a second idle-at-bottom event cannot send a duplicate page request while one is pending.
     */
    private boolean t_is_loading = false;	//是否滚动加载
    
    private int f_pageNum = 1;		//页数
    private String f_event = "down";
    private boolean f_is_loading = false;	//是否滚动加载
    
    private int s_pageNum = 1;		//页数
    private String s_event = "down";
    private boolean s_is_loading = false;	//是否滚动加载
    
    private IndexRefreshReceiver indexRefreshReceiver;
    /**
     * Action string of the broadcast that IndexRefreshReceiver reacts to; a sender must use
     * exactly this action.
     */
    public static final String INDEX_REFRESH_FILTER = "index_refresh_filter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        aq = new AQuery(this);
        
        //VOLLEY
        mQueue = Volley.newRequestQueue(this);    //1.创建RequestQueue对象
        // Registered here and unregistered in onDestroy, so the two calls must stay paired across
        // the activity's lifetime.
        indexRefreshReceiver = new IndexRefreshReceiver();
        IntentFilter filter = new IntentFilter(INDEX_REFRESH_FILTER);
        registerReceiver(indexRefreshReceiver, filter);
        
        // initView must run first: the request methods below use the adapters, the pull-to-refresh
        // views and header2 that it creates.
        initView();
        getRecommend();
    	// "0" is the cursor for a first page and "new" its type; scroll paging passes the last
    	// note id and "old" instead.
    	getTuiJianNoteList("0","new");	///这个是初始获取数据的方法
    }
    
    private void initView() {
        tuijianPullToRefreshView = (PullToRefreshView) findViewById(R.id.tuijian_list_pull_refresh_view);
        tuijianPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pulling the footer only dismisses its indicator; loading older notes is driven
				// by the idle-at-bottom check in setListScrollListener.
				tuijianPullToRefreshView.onFooterRefreshComplete();
			}

			
        });
        tuijianPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull resets this feed to "down" and page 1 so the response replaces the
				// list, and it also refetches the recommended user shown in header2.
				t_event = "down";
				t_pageNum = 1;
				getRecommend();
            	getTuiJianNoteList("0","new");	///这个是初始获取数据的方法
			}
		});
        
        followPullToRefreshView = (PullToRefreshView) findViewById(R.id.follow_list_pull_refresh_view);
        followPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				
				followPullToRefreshView.onFooterRefreshComplete();
			}
		});
        followPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				f_event = "down";
				f_pageNum = 1;
				getFollowNoteList("0","new");
			}
		});
        
        samePullToRefreshView = (PullToRefreshView) findViewById(R.id.same_list_pull_refresh_view);
        samePullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				samePullToRefreshView.onFooterRefreshComplete();
			}
        });
        samePullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				s_event = "down";
				s_pageNum = 1;
				getSameAgeNoteList("0","new");
			}
		});
        
        aq.id(R.id.btn_tuijian).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab button sets flag, makes only its own feed visible and gives its own
				// label the highlight colour while the other two get the plain one.
				flag = "tuijian";
				aq.id(R.id.tuijian_list_pull_refresh_view).visibility(View.VISIBLE);
				aq.id(R.id.follow_list_pull_refresh_view).visibility(View.GONE);
				aq.id(R.id.same_list_pull_refresh_view).visibility(View.GONE);
				aq.id(R.id.btn_tuijian).getTextView().setTextColor(0xFFFF609E);
				aq.id(R.id.btn_guanzhu).getTextView().setTextColor(0xFF494447);
				aq.id(R.id.btn_tongling).getTextView().setTextColor(0xFF494447);
			}
		});
        aq.id(R.id.btn_guanzhu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = "guanzhu";
				aq.id(R.id.tuijian_list_pull_refresh_view).visibility(View.GONE);
				aq.id(R.id.follow_list_pull_refresh_view).visibility(View.VISIBLE);
				aq.id(R.id.same_list_pull_refresh_view).visibility(View.GONE);
				aq.id(R.id.btn_tuijian).getTextView().setTextColor(0xFF494447);
				aq.id(R.id.btn_guanzhu).getTextView().setTextColor(0xFFFF609E);
				aq.id(R.id.btn_tongling).getTextView().setTextColor(0xFF494447);
				
				// Constants.userInfo is the only check made before loading the followed feed;
				// without it the user is sent to LoginActivity and no request is made.
				if (Constants.userInfo != null) {
					String num_of_following = Constants.userInfo.getNum_of_following();
					if (num_of_following != null) {
						// The parsed value is discarded, so this line has no effect on what
						// follows.
						Integer.valueOf(num_of_following);
					}
					f_event = "down";
					f_pageNum = 1;
					getFollowNoteList("0","new");///获取数据
				}else{
					ToastUtil.show(context, "用户信息失效,请重新登录.");
					startActivity(new Intent(context,LoginActivity.class));
				}
				
				
			}
		});
        aq.id(R.id.btn_tongling).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = "tongling";
				aq.id(R.id.tuijian_list_pull_refresh_view).visibility(View.GONE);
				aq.id(R.id.follow_list_pull_refresh_view).visibility(View.GONE);
				aq.id(R.id.same_list_pull_refresh_view).visibility(View.VISIBLE);
				aq.id(R.id.btn_tuijian).getTextView().setTextColor(0xFF494447);
				aq.id(R.id.btn_guanzhu).getTextView().setTextColor(0xFF494447);
				aq.id(R.id.btn_tongling).getTextView().setTextColor(0xFFFF609E);
				
				// Each switch to this tab reloads its first page, which replaces the list.
				s_event = "down";
				s_pageNum = 1;
				getSameAgeNoteList("0","new");///获取数据
			}
		});
        
        ///推荐/position=[section][Position]
        tuijian_listView = (PinnedHeaderListView)findViewById(R.id.tuijian_pinnedListView);
        follow_listView = (PinnedHeaderListView)findViewById(R.id.follow_pinnedListView);
        same_listView = (PinnedHeaderListView)findViewById(R.id.same_pinnedListView);
        // One scroll listener serves all three lists and picks the feed by flag, which works
        // because only the visible list can be scrolled.
        setListScrollListener(tuijian_listView,follow_listView,same_listView);
        
    	///设置一个头部
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent so addHeaderView can place it; it must be added before
        // setAdapter on the next lines.
        header2 = (LinearLayout) inflater.inflate(R.layout.tuijian_user_layout2, null);
        tuijian_listView.addHeaderView(header2);
    	
    	recommendNoteAdapter = new TestSectionedAdapter(context,note_list);
    	followNoteAdapter = new TestSectionedAdapter(context,follow_note_list);
    	sameAgeNoteAdapter = new TestSectionedAdapter(context,same_note_list);
    	
    	tuijian_listView.setAdapter(recommendNoteAdapter);
    	follow_listView.setAdapter(followNoteAdapter);
    	same_listView.setAdapter(sameAgeNoteAdapter);
    	
    	tuijian_listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int section, int position, long id) {
				Intent intent = new Intent(IndexActivity.this,IndexDetailActivity.class);
    			// Sections are counted with the recommended-user header as a row, so an item of
    			// section n is the author row of note n, in the first section as in later ones.
    			intent.putExtra("note_id", note_list.get(section).getId());
    			startActivity(intent);
			}
			
			@Override
			public void onSectionClick(AdapterView<?> parent, View view,
					int section, long id) {
				Intent intent = new Intent(IndexActivity.this,IndexDetailActivity.class);
				// Section 0 is header2, so note n sits at section n + 1 and the note index is
				// section - 1; for example section 3 opens note_list.get(2).
				if(section > 0) {
					intent.putExtra("note_id", note_list.get(section - 1).getId());
				    startActivity(intent);
				}else if (section == 0) {
					// Tapping the header section opens the recommended user's account, using the
					// id stored by recommendUserListener.
					Intent intent1 = new Intent(context,AccountActivity.class);
					intent1.putExtra("user_id", tuijian_user_id);
					startActivity(intent1);
				}
			}
		});
    	follow_listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int section, int position, long id) {
				Intent intent = new Intent(IndexActivity.this,IndexDetailActivity.class);
				intent.putExtra("note_id", follow_note_list.get(section).getId());
				startActivity(intent);
			}
			
			@Override
			public void onSectionClick(AdapterView<?> parent, View view,
					int section, long id) {
			}
		});
    	same_listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int section, int position, long id) {
				Intent intent = new Intent(IndexActivity.this,IndexDetailActivity.class);
				intent.putExtra("note_id", same_note_list.get(section).getId());
				startActivity(intent);
			}
			
			@Override
			public void onSectionClick(AdapterView<?> parent, View view,
					int section, long id) {
				
			}
		});
    	
    	// When the preference is missing the default never equals "phone", so getToken runs for
    	// every login type except one saved as "phone".
    	if(!preferencesUtils.getString("user_login_weibo", "").equals("phone")) {
    		getToken();
    	}
    }
    
    /**
     * 设置数据滚动加载
     * @param tuijian_listView
     * @param follow_listView
     * @param same_listView
     */
    private void setListScrollListener(PinnedHeaderListView tuijian_listView,
			PinnedHeaderListView follow_listView,
			PinnedHeaderListView same_listView) {
		// Paging works only in the idle state: once scrolling stops with the last row visible, the
		// feed selected by flag requests the page after its last note.
		AbsListView.OnScrollListener scroll_listener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
					// getCount includes header rows, so the last row is index count - 1; with
					// header2 plus 20 notes, count is 21 and position 20 triggers loading.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {// 加载更多
						String start_id = null;
						if(flag.equals("tuijian")){
							// The loading flag stays set until the response or error listener
							// clears it, which keeps repeated idle events from sending overlapping
							// requests.
							if(!t_is_loading) {
								t_event = "up";
								t_pageNum++;
								t_is_loading = true;
								
								// With an empty list start_id stays null, and getTuiJianNoteList
								// then sends nothing because it only queues a request for a
								// non-empty start_id.
								if(note_list.size() > 0){
									start_id = note_list.get(note_list.size() - 1).getId();
								}
								getTuiJianNoteList(start_id,"old");
							}
						}else if(flag.equals("guanzhu")){
							if(!f_is_loading) {
								f_event = "up";
								f_pageNum++;
								f_is_loading = true;
								
								if(follow_note_list.size() > 0){
									start_id = follow_note_list.get(follow_note_list.size() - 1).getId();
								}
								getFollowNoteList(start_id,"old");
								
							}
						}else if(flag.equals("tongling")){
							if(!s_is_loading) {
								s_event = "up";
								s_pageNum++;
								s_is_loading = true;
								
								if(same_note_list.size() > 0){
									start_id = same_note_list.get(same_note_list.size() - 1).getId();
								}
								getSameAgeNoteList(start_id,"old");
								
							}
						}
						
					}
					if (view.getFirstVisiblePosition() == 0) {
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		};
		tuijian_listView.setOnScrollListener(scroll_listener);
        follow_listView.setOnScrollListener(scroll_listener);
        same_listView.setOnScrollListener(scroll_listener);
	}

    /**
     * 获取推荐用户
     */
	public void getRecommend() {
		{
			// GET with a null body; the response goes to recommendUserListener and failures go to
			// recommendUserErrorListener, both fields that are set when the instance is
			// constructed, before onCreate runs.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.API_URL + "user/recommendation", null, 
					recommendUserListener, recommendUserErrorListener){

				@Override
				public byte[] getBody() {
					return super.getBody();
				}
	            /**
	             * Passing some request headers
	             * */
	            @Override
	            public Map<String, String> getHeaders() {
	                HashMap<String, String> headers = new HashMap<String, String>();
	                headers.put("Accept","application/json");
	                headers.put("Content-Type", "application/json; charset=UTF-8");
	                // The value is the saved token_type, a space and the saved token; with neither
	                // saved it is a single space.
	                headers.put("Authorization", preferencesUtils.getString("token_type", "")+" "+preferencesUtils.getString("token", ""));
	                return headers;
	            }
				
			};
			mQueue.add(jsonObjectRequest);
			mQueue.start();
		}
		
	}
	
	// 推荐用户
    private Response.Listener recommendUserListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			// Parses the response JSON into a UserInfo through BaseJson with a Gson TypeToken,
			// then fills header2 with its name, avatar and follow button.
			TypeToken<UserInfo> token = new TypeToken<UserInfo>() {};
			UserInfo userInfo = (UserInfo) BaseJson.parser(token, response.toString());

			///替换头部...
			tuijian_user_id = userInfo.getId();
			
			// The AQuery is rooted at header2, so the ids below resolve inside the header and not
			// in the activity layout.
			AQuery headerAq = new AQuery(header2);
			headerAq.id(R.id.main_layout).visibility(View.VISIBLE);
			headerAq.id(R.id.userName_tv).text(userInfo.getUsername());
			headerAq.id(R.id.user_avatar_img).image(userInfo.getAvatar()).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AccountActivity.class);
					intent.putExtra("user_id", userInfo.getId());
					startActivity(intent);
				}
			});
			
			 TextView follow_btn_tv = headerAq.id(R.id.follow_btn_tv).getTextView();
			 // Every response resets the button to the unfollowed label and icon, whatever state
			 // followUser may have put it in earlier.
			 follow_btn_tv.setText("关注");
		     Drawable top = context.getResources().getDrawable(R.drawable.icon_add);
		     // setCompoundDrawables draws a drawable using its own bounds, so these are set first
		     // from its minimum size; without them the icon would not appear.
		     top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		     follow_btn_tv.setCompoundDrawables(top, null, null, null);
			headerAq.id(R.id.follow_btn_tv).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the tapped TextView so followUser can change this button after the
					// request.
					followUser(userInfo.getId(),(TextView)v,userInfo);
				}
			});
			
		}
	};
    private Response.ErrorListener recommendUserErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure header2 keeps whatever it showed before; the server body is shown as a
			// toast only when there is an HTTP response to decode.
			Log.e(TAG, error.getMessage(), error);
			// 处理请求失败
			String err = null;
			Log.d(TAG, "error : " + error.toString());
			if (error.networkResponse != null) {

				try {
					// UTF-8 is a charset every Java runtime must support, so this catch is not
					// reached in practice.
					err = new String(error.networkResponse.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				showToast(err);
			}
		}
	};
	
	
	/**
	 * Queues a GET for note/best with start_id and type in the query string, or sends nothing when
	 * start_id is null or empty.
	 */
	public void getTuiJianNoteList(String start_id,String type){
		if(StringUtil.isNotEmpty(start_id)) {
			{
				JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constants.API_URL + "note/best?start_id="+start_id+"&type="+type,recommendNotesListener,recommendNotesErrorListener){
					
					@Override
					public byte[] getBody() {
						return super.getBody();
					}
					/**
					 * Passing some request headers
					 * */
					@Override
					public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept","application/json");
						 headers.put("Content-Type", "application/json; charset=UTF-8");
						 headers.put("Authorization", preferencesUtils.getString("token_type", "")+" "+preferencesUtils.getString("token", ""));
						return headers;
					}
					
					
				};
				mQueue.add(jsonArrayRequest);
				mQueue.start();
			}
		}
		
	}
	
    ///推荐笔记
	private Response.Listener recommendNotesListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			// The header indicator is closed on every response, including empty pages.
			tuijianPullToRefreshView.onHeaderRefreshComplete();
			TypeToken<List<NoteItem>> token = new TypeToken<List<NoteItem>>() {};
			// Parses the JSON array into NoteItems; a null or empty result leaves note_list
			// unchanged, so a "down" refresh with no notes keeps the old ones.
			ArrayList<NoteItem> list = (ArrayList<NoteItem>) BaseJson.parser(token, response.toString());
			if (list != null && list.size() > 0) {
				// "down" replaces the list and anything else appends; for example 10 notes on
				// screen plus a page of 10 gives 20 after an "up" load, but only 10 after a pull.
				if(t_event.equals("down")){
					if(note_list.size() > 0){
						note_list.clear();
						note_list.addAll(list);
					}else{
						note_list.addAll(list);
					}
				}else{
					note_list.addAll(list);
				}
				
			}
			// Cleared even when the page was empty, so the next idle-at-bottom event can request
			// again.
			t_is_loading = false;
			recommendNoteAdapter.notifyDataSetChanged();
			// Stores the raw response text under "recommend_note_list" each time, so it holds only
			// the latest page received, not the whole list.
			preferencesUtils.putString("recommend_note_list", response.toString());
		}
	};
	// 推荐笔记列表接口 GET /note/best
    private Response.ErrorListener recommendNotesErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Clears the loading flag and closes the indicator, then removes header2 from the
			// list.
			t_is_loading = false;
			tuijianPullToRefreshView.onHeaderRefreshComplete();
			tuijian_listView.removeHeaderView(header2);
			// With header2 gone, section n is note n, so this listener indexes note_list by
			// section directly for both callbacks instead of the section - 1 the original section
			// handler used.
			tuijian_listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int section, int position, long id) {
					Intent intent = new Intent(IndexActivity.this,IndexDetailActivity.class);
					intent.putExtra("note_id", note_list.get(section).getId());
					startActivity(intent);
				}
				
				@Override
				public void onSectionClick(AdapterView<?> parent, View view,
						int section, long id) {
					Intent intent = new Intent(IndexActivity.this,IndexDetailActivity.class);
					intent.putExtra("note_id", note_list.get(section).getId());
					startActivity(intent);
				}
			});
			Log.e(TAG, error.getMessage(), error);
			// 处理请求失败
			String err = null;
			Log.d(TAG, "error : " + error.toString());
			if (error.networkResponse != null) {

				try {
					err = new String(error.networkResponse.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				showToast(err);
			}
		}
	};
	
	
	
	/**
	 * Same flow as getTuiJianNoteList for the note/following endpoint, feeding followNotesListener
	 * or followNotesErrorListener.
	 */
	public void getFollowNoteList(String start_id,String type){
		if(StringUtil.isNotEmpty(start_id)) {
			// 关注的人的笔记信息流列表接口 GET /note/following
			{
				JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Constants.API_URL + "note/following?start_id="+start_id+"&type="+type,followNotesListener,followNotesErrorListener){
					
					@Override
					public byte[] getBody() {
						return super.getBody();
					}
					/**
					 * Passing some request headers
					 * */
					@Override
					public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept","application/json");
						 headers.put("Content-Type", "application/json; charset=UTF-8");
						 headers.put("Authorization", preferencesUtils.getString("token_type", "")+" "+preferencesUtils.getString("token", ""));
						return headers;
					}
					
					
				};
				mQueue.add(jsonArrayRequest);
				mQueue.start();
			}
		}
	}
	
	//我关注的人
	private Response.Listener followNotesListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			// Parses the followed-users page the same way as the recommended feed; "down" replaces
			// follow_note_list and "up" appends.
			followPullToRefreshView.onHeaderRefreshComplete();
			TypeToken<List<NoteItem>> token = new TypeToken<List<NoteItem>>() {};
			ArrayList<NoteItem> list = (ArrayList<NoteItem>) BaseJson.parser(token, response.toString());
			if (list != null && list.size() > 0) {
				if(f_event.equals("down")){
					follow_note_list.clear();
					follow_note_list.addAll(list);
				}else{
					follow_note_list.addAll(list);
				}
				// The adapter is notified only when the page has notes, since an empty page
				// changes nothing.
				followNoteAdapter.notifyDataSetChanged();
			}
			
			f_is_loading = false;
			// Cached under "follow_note_list" on every response, empty pages included.
			preferencesUtils.putString("follow_note_list", response.toString());
		}
	};
	// 我关注的人 接口 GET /note/following
    private Response.ErrorListener followNotesErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the indicator and clears f_is_loading before logging, so the feed can be
			// pulled or paged again after a failure.
			followPullToRefreshView.onHeaderRefreshComplete();
			Log.e(TAG, error.getMessage(), error);
			f_is_loading = false;
			// 处理请求失败
			String err = null;
			Log.d(TAG, "error : " + error.toString());
			if (error.networkResponse != null) {

				try {
					err = new String(error.networkResponse.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				showToast(err);
			}
		}
	};
	
	
	//同龄的笔记
	public void getSameAgeNoteList(String start_id,String type){
		// Unlike the other two feeds this endpoint returns an object rather than an array, so it
		// uses a JsonObjectRequest and a hand-parsed listener.
		if(StringUtil.isNotEmpty(start_id)) {
			{
				// Adds orderby=id+desc to the query string alongside start_id and type.
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constants.API_URL + "note/sameage?start_id="+start_id+"&type="+type+"&orderby=id+desc", null, 
						sameAgeNotesListener, sameAgeNotesErrorListener){
					
					@Override
					public byte[] getBody() {
						return super.getBody();
					}
					/**
					 * Passing some request headers
					 * */
					@Override
					public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Accept","application/json");
						headers.put("Content-Type", "application/json; charset=UTF-8");
						headers.put("Authorization", preferencesUtils.getString("token_type", "")+" "+preferencesUtils.getString("token", ""));
						return headers;
					}
					
				};
				mQueue.add(jsonObjectRequest);
				mQueue.start();
			}
		}
		
	}
	
	// 同龄的笔记接口 /note/sameage
    private Response.Listener sameAgeNotesListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			// The body is parsed with the bundled simple JSON parser: "has_baby" gates a redirect
			// and "notes" holds the array of notes.
			samePullToRefreshView.onHeaderRefreshComplete();
			
			JSONParser parser=new JSONParser();
	        try {
	            JSONObject jsonObject = (JSONObject) parser.parse(response.toString());
	            
	            if(jsonObject.containsKey("has_baby")) {
	            	// Concatenating with "" turns a JSON null into "null", so this string is never
	            	// null and a null flag also differs from "1".
	            	String has_baby = ""+jsonObject.get("has_baby");
	            	// Any has_baby value other than "1" opens AddChildActivity with flag "new",
	            	// and the notes in the same response are still applied below.
	            	if(has_baby != null && !has_baby.equals("1")) {
	            		Intent intent = new Intent(context,AddChildActivity.class);
	            		intent.putExtra("flag", "new");
	            		startActivity(intent);
	            	}
	            }
	            
	            if(jsonObject.containsKey("notes")) {
	            	String notes = ""+jsonObject.get("notes");
	            	TypeToken<List<NoteItem>> token = new TypeToken<List<NoteItem>>() {};
					// The "notes" value is turned back into JSON text and parsed with the same
					// TypeToken as the array feeds.
					ArrayList<NoteItem> list = (ArrayList<NoteItem>) BaseJson.parser(token, notes);
					if (list != null && list.size() > 0) {
						if(s_event.equals("down")){
							same_note_list.clear();
							same_note_list.addAll(list);
						}else{
							same_note_list.addAll(list);
						}
						sameAgeNoteAdapter.notifyDataSetChanged();
						
						// Unlike the other feeds, the cache is written only when the page had
						// notes.
						preferencesUtils.putString("same_note_list", response.toString());
					}
	            }
				
	            
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Reset after the try block, so it runs after a ParseException as well as after a good
			// response.
			s_is_loading = false;
		}
	};
	// 同龄的笔记 接口 /note/sameage
    private Response.ErrorListener sameAgeNotesErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Same failure handling as the other feeds: clear the loading flag, close the
			// indicator and toast the server body when there is one.
			Log.e(TAG, error.getMessage(), error);
			s_is_loading = false;
			samePullToRefreshView.onHeaderRefreshComplete();
			// 处理请求失败
			String err = null;
			Log.d(TAG, "error : " + error.toString());
			if (error.networkResponse != null) {

				try {
					err = new String(error.networkResponse.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				showToast(err);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mQueue != null){
			// The filter accepts every request, so all pending ones are cancelled; Volley does not
			// deliver responses for cancelled requests, so no listener touches the views after
			// destroy.
			mQueue.cancelAll(request -> true);
			mQueue.stop();
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(indexRefreshReceiver);
	}
	/**
	 * Reloads on an INDEX_REFRESH_FILTER broadcast: the recommended user is fetched again whatever
	 * tab is shown, and then only the first page of the feed selected by flag.
	 */
	class IndexRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter already limits deliveries to this
			// action.
			if (INDEX_REFRESH_FILTER.equals(intent.getAction())) {
				getRecommend();
				if(flag.equals("tuijian")){
					t_event = "down";
					t_pageNum = 1;
					getTuiJianNoteList("0","new");	///这个是初始获取数据的方法
				}else if(flag.equals("guanzhu")) {
					f_event = "down";
					f_pageNum = 1;
					getFollowNoteList("0","new");///获取数据
				}else if(flag.equals("tongling")){
					s_event = "down";
					s_pageNum = 1;
					getSameAgeNoteList("0","new");///获取数据
				}
			}
		}
		
	}
    
}
