package com.qualazo.huatangji.activity;

/**
 * 我的收藏: the user's favourite notes, shown as ZanedNoteActivity shows liked ones.
 */
public class CollectActivity extends ZanedNoteActivity {

	{
		title = "我的收藏";
		records = "favorites";
	}
}
