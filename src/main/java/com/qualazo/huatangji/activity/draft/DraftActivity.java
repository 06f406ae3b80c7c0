/*
 * Lists the locally stored note drafts in a grid, reading rows of type "note" through DraftDao and
 * parsing each row's JSON content to get its text, image count and first image path. Tapping a
 * draft offers edit, which opens PicSubmitActivity with flag "draft" and the raw JSON, or delete,
 * which removes the row and rebuilds the grid. Clicking the title writes the type and name of
 * every stored draft, of any type, into the title view.
 */
package com.qualazo.huatangji.activity.draft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.PicSubmitActivity;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.adapter.DraftAdapter;
import com.qualazo.huatangji.entity.UploadNoteDatas;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends BaseActivity {

	private DraftDao dao;

	 /**
	  * Rows from the latest getData call, in the same order as list, so a grid position also
	  * indexes the matching row here.
	  */
	 List<DraftBean> query = null;

	/**
	 * Owned by the adapter; getData clears and refills this same instance so the adapter keeps
	 * seeing it.
	 */
	ArrayList<DraftGridItem> list = new ArrayList<DraftGridItem>();
	private AQuery aq;
	private DraftAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft);

		dao = new DraftDao(this);

		aq = new AQuery(this);

		// Lists every draft regardless of type, unlike the grid, which shows only notes.
		aq.id(R.id.top_title).text("草稿箱")
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							List<DraftBean> draftBeans = dao.getDraftDaoOpe()
									.queryForAll();
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < draftBeans.size(); i++) {

								String type = draftBeans.get(i).getType();
								String name = draftBeans.get(i).getName();
								sb.append("type:" + type + "\n name:" + name
										+ "\n");
							}
							((TextView) v).setText(sb);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				});

		// Fills list before the adapter is created so the grid starts populated.
		getData();

		aq.id(R.id.btn_left).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new DraftAdapter(context, list);
		aq.id(R.id.gridView).adapter(adapter)
				.itemClicked(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						new AlertDialog.Builder(context).setItems(
								new String[] { "编辑", "删除", "取消" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(context, PicSubmitActivity.class);
											intent.putExtra("flag", "draft");
											// Passes the stored JSON string unparsed, so the
											// editor gets the draft exactly as it was saved.
											intent.putExtra("content", query.get(position).getContent());
											startActivity(intent);
											break;
										case 1:
											try {
												dao.getDraftDaoOpe().delete(query.get(position));
											} catch (SQLException e) {
												e.printStackTrace();
											}
											// Re-queries after the delete and then notifies, so
											// the grid drops the removed draft.
											getData();
											adapter.notifyDataSetChanged();

											break;
										case 2:

											break;

										default:
											break;
										}
									}
								}).show();
					}
				});
	}

	private void getData() {
		list.clear();
		try {
			// Only rows whose type column is "note"; if the query throws, query keeps its previous
			// value.
			query = dao.getDraftDaoOpe().queryBuilder().where().eq("type", "note").query();
			
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if(query!=null){
			for (int i = 0; i < query.size(); i++) {
				DraftBean draftBean = query.get(i);
				String json = draftBean.getContent();
				UploadNoteDatas noteDatas = BaseJson.parser(new TypeToken<UploadNoteDatas>() {
				}, json);
				// The first image is used as the grid cover, so each note draft is expected to
				// contain at least one image.
				String path = noteDatas.getImages().get(0).getPath();
				DraftGridItem item = new DraftGridItem();
				// Image count is stored as text, e.g. three images give "3".
				item.setImgCount(noteDatas.getImages().size() + "");
				item.setTitle(noteDatas.getContent());
				item.setImgPath(path);
				list.add(item);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_draft, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
