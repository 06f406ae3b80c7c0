/*
 * Shows the PAGES texts one at a time in guide_tv, moving forward on each tap of next_btn and
 * relabelling that button on the last page; a tap there starts LoginActivity and finishes this
 * screen, so Back does not come back to the guide.
 */
package com.qualazo.huatangji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.qualazo.huatangji.activity.base.BaseActivity;

/**
 * The first run's guide: a few pages of text, then the login screen.
 */
public class FirstGuideActivity extends BaseActivity {

	private static final String[] PAGES = {
			"记录宝宝成长的每一刻\n拍照、加滤镜、贴标签，发一篇笔记",
			"看看同龄宝宝的爸爸妈妈在记录什么\n关注、点赞、收藏喜欢的笔记",
			"参加活动，和大家一起分享育儿心得"};
	private AQuery aq;
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_guide);
		aq = new AQuery(this);
		showPage();
		aq.id(R.id.next_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page stops at PAGES.length - 1. With three pages, the first two taps show pages
				// 1 and 2, and the third tap opens the login.
				if (page < PAGES.length - 1) {
					page++;
					showPage();
				} else {
					startActivity(new Intent(context, LoginActivity.class));
					finish();
				}
			}
		});
	}

	private void showPage() {
		aq.id(R.id.guide_tv).text(PAGES[page]);
		aq.id(R.id.next_btn).text(page < PAGES.length - 1 ? "下一步" : "开始使用");
	}
}
