package com.qualazo.huatangji.activity.setting;

import android.content.Intent;
import android.os.Bundle;

import com.qualazo.huatangji.MainActivity;

/**
 * The profile screen right after BindPhoneActivity registered a new user: the same screen as
 * ChangeUserInfoActivity, which first gets the new user's token (the binding reply has none) and
 * after the save opens MainActivity.
 */
public class EditUserInfoActivity extends ChangeUserInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getToken();
	}

	@Override
	protected void onSaved() {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
