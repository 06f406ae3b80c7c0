/*
 * Shows one local image file, taken from the "picList" extra at the index in the "ID" extra and
 * scaled to the screen width. Back finishes with no result. Delete removes that entry and returns
 * the shortened list as the "picList" result with RESULT_OK.
 */
package com.qualazo.huatangji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看发布页网格中的一张图片, 可删除; 删除后以 RESULT_OK 返回改过的 picList
 */
public class LookPhotoActivity extends BaseActivity {

    private ArrayList<String> picList;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_photo);
        // "ID" defaults to 0 when absent; the index must lie within picList, or get() and remove()
        // throw.
        position = getIntent().getIntExtra("ID", 0);
        picList = (ArrayList<String>) getIntent().getSerializableExtra("picList");

        AQuery aq = new AQuery(this);
        aq.id(R.id.look_photo_img).image(new File(picList.get(position)), getResources().getDisplayMetrics().widthPixels);
        aq.id(R.id.look_back_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        aq.id(R.id.look_delete_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because position is an int, remove(int) removes by index. For example, with
                // three paths and ID 1, the result holds the first and third.
                picList.remove(position);
                Intent intent = new Intent();
                intent.putExtra("picList", picList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
