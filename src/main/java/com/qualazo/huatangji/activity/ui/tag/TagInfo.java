/*
 * Holds one tag placed on a picture and converts it to and from JSON. getInstance fills the
 * receiver from an object, and toJSONObject writes the same four keys back, so a round trip keeps
 * bname, position and direction. The four margin fields are never written to JSON and are lost on
 * a round trip.
 */
package com.qualazo.huatangji.activity.ui.tag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上的一个标签：位置(pic_x, pic_y)都是图片宽度的比例，bname为标签名，
 * direct为标签朝向；四个margin是放到图片上时算出的布局边距。
 * JSON形式（拍照页写入tabInfoArray、发布页读取）：
 * {"bname":"…","pic_x":0.352,"pic_y":0.5,"direct":"Left"}
 */
public class TagInfo {

    public enum Direction {
        Left, Right
    }

    public double pic_x;
    public double pic_y;
    public String bname;
    public Direction direct = Direction.Left;

    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;

    /**
     * 从JSON读入本对象并返回它
     */
    public TagInfo getInstance(JSONObject jsonObject) throws JSONException {
        // getDouble also accepts numeric strings such as "0.352". A missing key throws
        // JSONException, and any fields read before it stay changed.
        pic_x = jsonObject.getDouble("pic_x");
        pic_y = jsonObject.getDouble("pic_y");
        bname = jsonObject.getString("bname");
        // A missing "direct" falls back to Left. Any value other than "Left" or "Right" makes
        // valueOf throw IllegalArgumentException, not JSONException.
        direct = Direction.valueOf(jsonObject.optString("direct", Direction.Left.name()));
        return this;
    }

    /**
     * 写成getInstance能读回的JSON
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bname", bname);
        jsonObject.put("pic_x", pic_x);
        jsonObject.put("pic_y", pic_y);
        jsonObject.put("direct", direct.name());
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TagInfo{bname=" + bname + ", pic_x=" + pic_x + ", pic_y=" + pic_y + ", direct=" + direct + "}";
    }
}
