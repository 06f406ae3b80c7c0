/*
 * Shows the app name and the installed version name, read from the package manager, under a 关于
 * title with a back button.
 */
package com.qualazo.huatangji.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;

/**
 * 关于: the app's name and its version.
 */
public class AboutActivity extends BaseActivity {

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		aq = new AQuery(this);
		aq.id(R.id.top_title).text("关于");
		aq.id(R.id.btn_left).clicked(finishOnClick());
		// Stays empty if the package lookup fails, so the label then reads "版本 " with nothing
		// after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aq.id(R.id.app_name_tv).text(getString(R.string.app_name));
		aq.id(R.id.version_tv).text("版本 " + version);
	}
}
