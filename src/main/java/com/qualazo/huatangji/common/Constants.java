package com.qualazo.huatangji.common;

import android.app.Activity;

import com.qualazo.huatangji.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与运行时共享数据
 */
public class Constants {

    public static final String TAG = "huatangji";

    /**
     * The base URL of the API server; every request URL is API_URL + "path?query". Ends with "/".
     */
    public static String API_URL = "https://api.notes.example/";

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static UserInfo userInfo;

    /** 屏幕宽度、高度(像素) */
    public static int displayWidth;
    public static int displayHeight;
    /** 屏幕密度 */
    public static float scale;

    /**
     * Set when the logged-in user changes; MainActivity.onResume clears it after switching tabs.
     */
    public static boolean changeUser = false;

    /**
     * The open activities that extend BaseActivity, in the order they were created.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * The image disk cache folder (set by MyApplication); Settings → clear cache deletes it.
     */
    public static String imageCachePath;
}
