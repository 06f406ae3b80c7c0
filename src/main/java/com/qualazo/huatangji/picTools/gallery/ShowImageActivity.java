/*
 * Shows a grid of the image paths passed in the "data" extra and queues the user's selection for
 * upload. Tapping a cell opens that file in an external viewer. The confirm button appends the
 * selected paths to the shared Bimp.picQueue, capped at five. Once the queue is non-empty, it
 * closes every MainPicActivity recorded in Constants.activityList.
 */
package com.qualazo.huatangji.picTools.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.MainPicActivity;
import com.qualazo.huatangji.activity.PicSubmitActivity;
import com.qualazo.huatangji.common.Constants;
import com.qualazo.huatangji.model.PicQueueItem;
import com.qualazo.huatangji.picTools.Bimp;
import com.qualazo.huatangji.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册图片显示类
 * */
public class ShowImageActivity extends Activity {

	private List<String> list;
	private GridView mGridView;
	private ChildAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		mGridView = (GridView) findViewById(R.id.child_grid);
		Intent intent = getIntent();
		list = intent.getStringArrayListExtra("data");
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = new File(list.get(position));
				if (file == null || !file.isFile()) {
					return;
				}
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			}
		});
		AQuery aq = new AQuery(this);
		aq.id(R.id.back_btn).visibility(View.VISIBLE)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
		aq.id(R.id.top_title).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		aq.id(R.id.bt).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selectsArray = new ArrayList<String>();
				List<Integer> selectItems = adapter.getSelectItems();
				for (int i = 0; i < selectItems.size(); i++) {
					selectsArray.add(list.get(selectItems.get(i)));
				}
				// Both branches run before the new selections are queued below; act_bool is
				// cleared so the broadcast is sent once for each time the flag is set.
				if (Bimp.act_bool) {
					Bimp.act_bool = false;
					sendBroadcast(new Intent(PicSubmitActivity.GRID_REFRESH_FILTER));
				} else {
					// Without the flag, a broadcast and close happen only when the queue already
					// holds one to five items.
					if (Bimp.picQueue.size() <= 5 && Bimp.picQueue.size() > 0) {
						sendBroadcast(new Intent(PicSubmitActivity.GRID_REFRESH_FILTER));
						closeTopActivity();
					}
				}
				// 选择完图片后添加到相应队列
				for (int i = 0; i < selectsArray.size(); i++) {
					// Items beyond five are dropped silently; for example, with three already
					// queued and four selected, only the first two selections are added.
					if (Bimp.picQueue.size() < 5) {
						PicQueueItem item = new PicQueueItem(selectsArray.get(i));
						Bimp.picQueue.add(item);
					}
				}
				// An empty queue after adding, for example with nothing selected and nothing
				// queued before, keeps the screen open and shows a toast.
				if (Bimp.picQueue.size() > 0) {
					closeTopActivity();
					finish();
				} else {
					ToastUtil.show(ShowImageActivity.this, "必须选择一张图片.");
				}
			}
		});
	}

	public static void closeTopActivity() {
		// Removing the current element and stepping i back keeps the loop from skipping the entry
		// that shifts into its slot.
		for (int i = 0; i < Constants.activityList.size(); i++) {
			Activity act = Constants.activityList.get(i);
			if (act instanceof MainPicActivity) {
				Constants.activityList.remove(act);
				i--;
				act.finish();
			}
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
