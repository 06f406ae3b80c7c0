/*
 * Shows one event's details above a paged grid of its notes and offers a share popup. onCreate
 * builds the AQuery helper and a Volley queue, then initView reads the party_id extra, queues the
 * detail and note-list requests and wires the views. The fields event, pageNum and is_loading are
 * shared by the pull-down refresh, the scroll listener and the note-list callbacks, and together
 * decide whether a page replaces or extends note_list, which the grid adapter reads directly.
 * partyItem, filled by the detail response, feeds both the top views and the share popup.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.qualazo.huatangji.adapter.NoteGridAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.NoteItem;
import com.qualazo.huatangji.entity.PartyItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.util.DateUtil;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.view.GridViewWithHeaderAndFooter;
import com.qualazo.huatangji.view.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 活动详情
public class PartyDetailActivity extends BaseActivity {

	private PullToRefreshView pullToRefreshView;
	private NoteGridAdapter gridAdapter;
	private String event_id;

	private AQuery aq;
	private RequestQueue mQueue;
	private PartyItem partyItem;
	/**
	 * Either "down", whose non-empty response replaces note_list, or "up", whose response is
	 * appended to it.
	 */
	private String event = "down";
	/**
	 * 1-based page of the note list; page 1 is requested without a page parameter.
	 */
	private int pageNum = 1;
	/**
	 * True while a note-list request is pending, so the scroll listener starts at most one page
	 * request at a time.
	 */
	private boolean is_loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_party_detail);
		aq = new AQuery(this);
		// The queue belongs to this activity and is cancelled and stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView() {
		event_id = getIntent().getStringExtra("party_id");
		// Both requests are queued before the views below are wired. Volley delivers responses on
		// the main thread after initView has returned, so the callbacks find pullToRefreshView and
		// gridAdapter already assigned.
		getEventDetail(event_id);
		getEventNoteList(event_id);
		String title = getIntent().getStringExtra("title");
		if (StringUtil.isNotEmpty(title)) {
			aq.id(R.id.top_title).text(title);
		}
		aq.id(R.id.btn_left)
				.clicked(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		aq.id(R.id.btn_right).visibility(
				android.view.View.VISIBLE)
				.image(R.drawable.btn_share_right_top_selector)
				.clicked(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showShareDialog();
					}
				});

		aq.id(R.id.joined_activity_img)
				.clicked(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The photo screen receives the event id, so whatever it does is tied to
						// this event.
						Intent intent = new Intent(context,
								PhotoPicActivity.class);
						intent.putExtra("from", "main");
						intent.putExtra("event_id", event_id);
						startActivity(intent);
					}
				});
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The footer pull only closes its indicator; more pages come from the
						// grid's scroll listener instead.
						pullToRefreshView.onFooterRefreshComplete();
					}
				});
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Resetting to page 1 in "down" mode makes a non-empty response replace
						// note_list rather than append to it.
						event = "down";
						pageNum = 1;
						getEventNoteList(event_id);
					}
				});

		final GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loads the next page once the last visible position passes half the grid. For
					// example, with getCount() of 20 the threshold is 11. is_loading blocks a
					// second request, and both listeners of getEventNoteList clear it.
					if (gridView.getLastVisiblePosition() >= gridView.getCount() / 2 + 1
							&& !is_loading) {
						event = "up";
						pageNum = pageNum + 1;
						getEventNoteList(event_id);
						is_loading = true;
					}
					if (gridView.getFirstVisiblePosition() == 0) {

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		final View headerView = LayoutInflater.from(this).inflate(
				R.layout.party_detail_topview, null);
		TextView title_tv = (TextView) headerView.findViewById(R.id.title_tv);
		title_tv.setText(title);
		// The two header tabs only swap text colours, the tapped one taking 0xFFFF609E; neither
		// starts a request.
		headerView.findViewById(R.id.btn_new).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) headerView.findViewById(R.id.btn_new))
								.setTextColor(0xFFFF609E);
						((TextView) headerView.findViewById(R.id.btn_all))
								.setTextColor(0xFF494447);
					}
				});
		headerView.findViewById(R.id.btn_all).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) headerView.findViewById(R.id.btn_new))
								.setTextColor(0xFF494447);
						((TextView) headerView.findViewById(R.id.btn_all))
								.setTextColor(0xFFFF609E);
					}
				});

		gridView.addHeaderView(headerView);
		// The adapter holds the same note_list instance, so the callbacks mutate that list and
		// then call notifyDataSetChanged.
		gridAdapter = new NoteGridAdapter(context, note_list);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(context, IndexDetailActivity.class);
				// skip the header row
				if (position >= 2) {
					// For example, position 2 opens note_list.get(0) and position 7 opens
					// note_list.get(5); positions 0 and 1 start nothing.
					position = position - 2;
				} else {
					return;
				}
				intent.putExtra("note_id", note_list.get(position).getId());
				startActivity(intent);
			}
		});

	}

	// 活动推荐
	private ArrayList<NoteItem> note_list = new ArrayList<NoteItem>();

	public void getEventDetail(String party_id) {
		// GETs events/<party_id> with a Bearer token, parses the body into a PartyItem through
		// BaseJson and a Gson TypeToken, then fills the content text, cover image and
		// remaining-time text.
		mQueue.add(new JsonObjectRequest(Request.Method.GET,
				Constants.API_URL + "events/" + party_id, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Either the detail response or the note-list response can close the
						// pull-down indicator, whichever arrives.
						pullToRefreshView.onHeaderRefreshComplete();
						partyItem = BaseJson.parser(
								new TypeToken<PartyItem>() {
								}, response.toString());
						// When parsing yields null, the views keep their old values, and the share
						// popup later gets no button listeners.
						if (partyItem != null) {
							aq.id(R.id.content_tv).text(partyItem
									.getContent());
							aq.id(R.id.cover_img)
									.animate(R.anim.abc_fade_in).image(partyItem
									.getCover().getPic_url_real());
							// The concatenation appends three zeros to end_at as a string; for
							// example, an end_at of 1234 becomes "1234000", which
							// getLastTime2String then parses.
							aq.id(R.id.timeLast_tv).text(DateUtil
									.getLastDay(DateUtil
											.getLastTime2String(partyItem
													.getEnd_at() + "" + "000")));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pullToRefreshView.onHeaderRefreshComplete();
						Log.e(TAG, error.getMessage(), error);
						Log.d(TAG, "error : " + error.toString());
						String err = null;
						// Only a failure that carries an HTTP response shows a toast, built from
						// its body decoded as UTF-8; other failures are only logged.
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
				byte[] body = super.getBody();
				return body;
			}

			@Override
			public Map<String, String> getHeaders() {
				// Volley calls getHeaders when it sends the request, so the token is read then and
				// a token saved after queueing is still used.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Authorization",
						"Bearer " + preferencesUtils.getString("token", ""));
				return headers;
			}
		});
		mQueue.start();
	}

	public void getEventNoteList(String event_id) {
		if (Constants.userInfo != null) {
			// Ordered newest first by id; without Constants.userInfo nothing is queued and the
			// login screen opens instead.
			String url = Constants.API_URL + "notes?event_id=" + event_id
					+ "&orderby=id+desc";

			// 分页
			if (pageNum > 1) {
				String page = "&page=" + pageNum;
				// For example, a pageNum of 3 appends "&page=3".
				url += page;
			}
			mQueue.add(new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							pullToRefreshView.onHeaderRefreshComplete();
							ArrayList<NoteItem> list = (ArrayList<NoteItem>) BaseJson
									.parser(
											new TypeToken<List<NoteItem>>() {
											}, response.toString());
							// An empty or unparsable page leaves note_list and the grid unchanged,
							// while pageNum stays advanced.
							if (list != null && list.size() > 0) {
								if (event == "down") {
									note_list.clear();
									note_list.addAll(list);
								} else {
									note_list.addAll(list);
								}
								gridAdapter.notifyDataSetChanged();
							}
							is_loading = false;
							// Stores the raw JSON of the most recent page, whichever page it was,
							// under this key.
							preferencesUtils.putString("recommend_note_list",
									response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pullToRefreshView.onHeaderRefreshComplete();
							is_loading = false;
							// The failed page is asked for again by the next scroll.
							if (pageNum > 1) {
								pageNum = pageNum - 1;
							}
							Log.e(TAG, error.getMessage(), error);
							Log.d(TAG, "error : " + error.toString());
							String err = null;
							if (error.networkResponse != null) {
								try {
									err = new String(
											error.networkResponse.data, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								showToast(err);
							}
						}
					}) {
				@Override
				public byte[] getBody() {
					byte[] body = super.getBody();
					return body;
				}

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					// The scheme comes from the saved token_type, unlike the detail request, which
					// always sends "Bearer".
					headers.put("Authorization",
							preferencesUtils.getString("token_type", "") + " "
									+ preferencesUtils.getString("token", ""));
					return headers;
				}
			});
			mQueue.start();
			// Setting the flag after add is enough, because the callbacks run on the main thread
			// and cannot run before this method returns.
			is_loading = true;

		} else {
			showToast("用户信息失效,请重新登录.");
			startActivity(new Intent(context, LoginActivity.class));
		}
	}

	// 分享部分
	public void showShareDialog() {
		// The popup fills the screen and is anchored at the bottom of main_layout. Giving it a
		// background drawable while it is focusable and outside-touchable lets outside touches and
		// the back key dismiss it; the shade view dismisses it on tap.
		final PopupWindow popupWindow = new PopupWindow(context);
		View view = LayoutInflater
				.from(context)
				.inflate(R.layout.share_bottom_layout,
						(RelativeLayout) aq.id(R.id.main_layout).getView(),
						false);
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_ins));

		RelativeLayout bt1 = (RelativeLayout) view.findViewById(R.id.btn1);
		RelativeLayout bt2 = (RelativeLayout) view.findViewById(R.id.btn2);
		RelativeLayout bt3 = (RelativeLayout) view.findViewById(R.id.btn3);
		RelativeLayout bt4 = (RelativeLayout) view.findViewById(R.id.btn4);
		RelativeLayout bt5 = (RelativeLayout) view.findViewById(R.id.btn5);

		Button btn_jubao = (Button) view.findViewById(R.id.btn_jubao);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		popupWindow.showAtLocation(aq.id(R.id.main_layout).getView(),
				Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		view.findViewById(R.id.shadeView).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();

					}
				});

		// Until the detail request has set partyItem, the popup appears but its share and cancel
		// buttons get no listeners; only the shade closes it.
		if (null != partyItem) {
			final String url = partyItem.getUrl();
			// Title and description are the same prefix of the content, at most 100 characters;
			// 250 characters give the first 100, and 40 give all 40.
			int endLength = 100;
			if (partyItem.getContent().length() > 100) {
				endLength = 100;
			} else {
				endLength = partyItem.getContent().length();
			}
			final String title = partyItem.getContent()
					.substring(0, endLength);
			final String description = partyItem.getContent().substring(0,
					endLength);
			// Reports the share result as a toast: code 200 counts as success, -101 adds an
			// explanatory text, and any other code is shown as a number.
			final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (eCode == 200) {
						Toast.makeText(PartyDetailActivity.this.context,
								"分享成功.", Toast.LENGTH_SHORT).show();
					} else {
						String eMsg = "";
						if (eCode == -101) {
							eMsg = "没有授权";
						}
						Toast.makeText(
								PartyDetailActivity.this.context,
								"分享失败[" + eCode + "] " + eMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			};

			bt1.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// bt1 and bt2 both call shareToWx and differ only in the boolean passed.
					PartyDetailActivity.this.shareToWx(url, title,
							description, true, listener);
					popupWindow.dismiss();

				}
			});
			bt2.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PartyDetailActivity.this.shareToWx(url, title,
							description, false, listener);
					popupWindow.dismiss();
				}
			});

			bt3.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PartyDetailActivity.this.shareToQQ(url, title,
							description);
					popupWindow.dismiss();
				}
			});

			preferencesUtils.getString("user_login_weibo", "qq");
			// bt5 is hidden, so its listener below fires only if something makes the view visible
			// again.
			bt5.setVisibility(View.GONE);
			bt4.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PartyDetailActivity.this.shareToWeibo(url, title,
							description);
					popupWindow.dismiss();
				}
			});
			bt5.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PartyDetailActivity.this.shareToQzone(url, title,
							description, null);
					popupWindow.dismiss();
				}
			});

			// btn_jubao is hidden and gets no listener here.
			btn_jubao.setVisibility(View.GONE);

			btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// The predicate matches every request. Volley delivers no callback for a cancelled
			// request, so pending responses cannot touch views after the activity is destroyed.
			mQueue.cancelAll(request -> true);
			mQueue.stop();
		}
	}
}
