/*
 * Keeps two tag lists that this activity owns, the tags the user follows and the tags ordered by
 * follower count, each shown through its own HotLableAdapter. The adapters are built once in
 * onCreate over these list objects. onResume then asks getTagList to refill both lists in place,
 * which is why the adapters stay valid across reloads. Item clicks on either list go through
 * openTag, which passes the tag's name, id and following state to TagDetailActivity.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.HotLableAdapter;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.entity.TagItem;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 关注的标签: the tags the logged-in user follows (HotLableAdapter "follow") above the hot tags to
 * follow ("hot"). Both lists load again each time the screen comes back, so a tag followed or
 * unfollowed meanwhile moves to its list. A tag opens TagDetailActivity.
 */
public class FollowLableActivity extends BaseActivity {

	private AQuery aq;
	private ArrayList<TagItem> follow_list = new ArrayList<TagItem>();
	private ArrayList<TagItem> hot_list = new ArrayList<TagItem>();
	private HotLableAdapter followAdapter;
	private HotLableAdapter hotAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_lable);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("关注的标签");
		aq.id(R.id.btn_left).clicked(finishOnClick());
		// The adapters hold these same list objects, which is why getTagList clears and refills a
		// list instead of assigning a new one.
		followAdapter = new HotLableAdapter(context, follow_list, "follow");
		aq.id(R.id.follow_listView).adapter(followAdapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter shows, so the tag opened is the row
				// tapped.
				openTag(follow_list.get(position));
			}
		});
		hotAdapter = new HotLableAdapter(context, hot_list, "hot");
		aq.id(R.id.hot_listView).adapter(hotAdapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openTag(hot_list.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The two requests are independent and may finish in either order; each callback fills
		// only the list and adapter it was given.
		getTagList(Constants.API_URL + "tagfollows?user_id=" + Constants.userInfo.getId(), follow_list, followAdapter);
		// In URL query encoding + stands for a space, so the ordering sent is "num_of_followers
		// desc".
		getTagList(Constants.API_URL + "tags?orderby=num_of_followers+desc", hot_list, hotAdapter);
	}

	private void openTag(TagItem tagItem) {
		Intent intent = new Intent(context, TagDetailActivity.class);
		intent.putExtra("title", tagItem.getName());
		intent.putExtra("lable_id", tagItem.getId());
		// is_follow carries the following state as it was in the list loaded here.
		intent.putExtra("is_follow", tagItem.getIsFollowing());
		startActivity(intent);
	}

	/**
	 * Replaces list with the tags the url answers and refreshes adapter.
	 */
	public void getTagList(String url, final ArrayList<TagItem> list, final HotLableAdapter adapter) {
		JsonArrayRequest request = apiArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				ArrayList<TagItem> mList = BaseJson.parser(new TypeToken<ArrayList<TagItem>>() {
				}, response.toString());
				// The list is cleared even when parsing yields null, so a response that does not
				// parse empties the list instead of keeping the old tags.
				list.clear();
				if (mList != null) {
					list.addAll(mList);
				}
				adapter.notifyDataSetChanged();
			}
		}, errorToast());
		mQueue.add(request);
		mQueue.start();
	}
}
