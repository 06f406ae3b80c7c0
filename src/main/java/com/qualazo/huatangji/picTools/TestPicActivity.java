package com.qualazo.huatangji.picTools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qualazo.huatangji.R;
import com.qualazo.huatangji.dialog.CustomLoadingDialog;
import com.qualazo.huatangji.model.ImageBucket;
import com.qualazo.huatangji.util.DeviceUtil;
import com.qualazo.huatangji.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestPicActivity extends Activity {
	ImageBucketAdapter adapter;
	AlbumHelper helper;
	GridView gridView;
	/**
	 * Static, so it outlives this instance; it is set to the camera-add icon only when storage is
	 * present and is otherwise left as it was.
	 */
	public static Bitmap bimap;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	List<ImageBucket> dataList = new ArrayList<ImageBucket>();
	private String type = "";
	private String title = "";
	private String content = "";
	private String todo = "";
	private String tab = "";
	private CustomLoadingDialog loadingDialog;// 加载提示对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		helper = AlbumHelper.getHelper();
		// Initialization has to come before initView, which reads the bucket list from this
		// helper.
		helper.init(getApplicationContext());
		initData();
		initView();
	}

	private void initData() {
		if (!DeviceUtil.checkSDCard()) {
			ToastUtil.show(getBaseContext(), "无法找到外存设备，请检查内存卡状态。");
		} else {
			tab = getIntent().getStringExtra("tab");
			type = getIntent().getStringExtra("type");
			title = getIntent().getStringExtra("title");
			todo = getIntent().getStringExtra("todo");
			content = getIntent().getStringExtra("content");
			bimap = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_camera_add);
		}
	}

	private void initView() {
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		gridView = (GridView) findViewById(R.id.gridview);
		dataList = helper.getImagesBucketList(false);
		// An empty list leaves the grid without an adapter or click handler and only shows a
		// failure toast.
		if (dataList.size() > 0) {
			adapter = new ImageBucketAdapter(this, dataList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(TestPicActivity.this,
							ImageGridActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					intent.putExtra("tab", tab);
					intent.putExtra("todo", todo);
					intent.putExtra("content", content);
					// The album's ImageItem list is sent as Serializable; ImageItem implements it,
					// and the cast also requires the list object itself to be serializable.
					intent.putExtra(EXTRA_IMAGE_LIST,
							(Serializable) dataList.get(position).imageList);

					startActivity(intent);
					finish();
				}
			});
		} else {
			ToastUtil.show(getBaseContext(), "获取相册数据失败，请重试。");
		}
	}

	/**
	 * The loading dialog is only created here; show and dismiss do nothing until this has run.
	 */
	protected void initLoadingDialog() {
		loadingDialog = new CustomLoadingDialog(this,
				R.string.loading_dialog_content, true);
	}

	protected void showLoadingDialog() {
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
