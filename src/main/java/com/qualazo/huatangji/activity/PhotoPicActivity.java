/*
 * Builds one post picture. The image comes from the "path" extra, the camera or the album queue,
 * and is decoded at a power-of-two sample size close to the screen width. Filters run on a
 * background thread, and a tap on the picture adds a tag. srcBitmap holds the decoded image,
 * showBitmap holds the filtered one that submit() saves, and tagInfos holds the tag data matching
 * tagViews on screen. Loading a new image drops both the filter and the tags. The album route goes
 * through Bimp.picQueue, which onResume reads. submit() writes a JPEG and hands it to
 * PicSubmitActivity.
 */
package com.qualazo.huatangji.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualazo.huatangji.ImageFilter.HslModifyFilter;
import com.qualazo.huatangji.ImageFilter.PaintBorderFilter;
import com.qualazo.huatangji.ImageFilter.SceneFilter;
import com.qualazo.huatangji.R;
import com.qualazo.huatangji.activity.base.BaseActivity;
import com.qualazo.huatangji.activity.ui.tag.AddLableActivity;
import com.qualazo.huatangji.activity.ui.tag.TagInfo;
import com.qualazo.huatangji.activity.ui.tag.TagView;
import com.qualazo.huatangji.activity.ui.tag.TagViewLeft;
import com.qualazo.huatangji.activity.ui.tag.TagViewRight;
import com.qualazo.huatangji.activity.ui.tag.picture.SoftGlowFilter;
import com.qualazo.huatangji.model.lable.FilterInfoBean;
import com.qualazo.huatangji.picTools.Bimp;
import com.qualazo.huatangji.picTools.TestPicActivity;
import com.qualazo.huatangji.util.StringUtil;
import com.qualazo.huatangji.util.lable.CalculateUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import HaoRan.ImageFilter.Gradient;
import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;

/**
 * 拍照/选图: 取一张图片 (拍照, 相册, 或 "path"), 加滤镜, 点图片加标签, 保存后把
 * path, tabInfoArray, event_id 交给 PicSubmitActivity.
 * from = "main": 新的发布页; from = "up": 回到已打开的发布页 (onNewIntent).
 */
public class PhotoPicActivity extends BaseActivity {

    /**
     * The two request codes tell the camera result from the tag-name result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_LABLE = 2;

    private AQuery aq;
    private String from;
    /**
     * event_id is never read here except to pass it on to PicSubmitActivity, and may be null.
     */
    private String event_id;
    /**
     * Set on each camera tap and read when that camera result arrives; the camera writes its
     * picture into this MediaStore entry.
     */
    private Uri cameraUri;
    /** 打开了相册: 回来时取 Bimp.picQueue 的队首 */
    private boolean albumOpened = false;

    /** 读入的图片 (按屏幕宽度缩小) 和加了滤镜的图片 */
    private Bitmap srcBitmap;
    private Bitmap showBitmap;
    /** 图片显示的宽度, 标签位置按它算比例 */
    private int picWidth;

    private RelativeLayout picLayout;
    /**
     * tagInfos and tagViews are added to together in addTag and cleared together in setPicture, so
     * index i in one matches index i in the other.
     */
    private ArrayList<TagInfo> tagInfos = new ArrayList<TagInfo>();
    private ArrayList<TagView> tagViews = new ArrayList<TagView>();
    /**
     * touchX/touchY hold the last ACTION_DOWN point. The click copies them to tagX/tagY, so the
     * point the tag is placed at cannot be changed by touches while AddLableActivity is open.
     */
    private int touchX, touchY;
    private int tagX, tagY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pic);
        aq = new AQuery(this);
        from = getIntent().getStringExtra("from");
        event_id = getIntent().getStringExtra("event_id");
        // 新的一条发布: 丢掉上一次剩在队列里的图片
        if ("main".equals(from)) {
            Bimp.picQueue.clear();
        }
        initView();
        String path = getIntent().getStringExtra("path");
        // With no path, the onResume that follows shows the head of Bimp.picQueue if the queue
        // holds anything; otherwise the screen waits for the camera or the album.
        if (path != null) {
            setPicture(path);
        }
    }

    private void initView() {
        aq.id(R.id.photo_back_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        aq.id(R.id.photo_next_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        aq.id(R.id.photo_camera_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 相机写进媒体库的一条新记录, 回来后复制成本地文件
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        aq.id(R.id.photo_album_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On return, this flag makes onResume take the queue's head even when an image is
                // already shown.
                albumOpened = true;
                startActivity(new Intent(context, TestPicActivity.class));
            }
        });

        ArrayList<FilterInfoBean> filterList = new ArrayList<FilterInfoBean>();
        // The first entry's null filter makes its chip restore srcBitmap, undoing any filter.
        filterList.add(new FilterInfoBean(R.string.filter_original, null));
        filterList.add(new FilterInfoBean(R.string.filter_hsl, new HslModifyFilter(30f)));
        filterList.add(new FilterInfoBean(R.string.filter_border, new PaintBorderFilter(0xFF609E)));
        filterList.add(new FilterInfoBean(R.string.filter_scene, new SceneFilter(5f, new Gradient(0x000000, 0x604020))));
        filterList.add(new FilterInfoBean(R.string.filter_soft_glow, new SoftGlowFilter(10, 0.1f, 0.1f)));
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.photo_filter_layout);
        for (int i = 0; i < filterList.size(); i++) {
            // A final copy per iteration gives each chip's listener its own bean.
            final FilterInfoBean bean = filterList.get(i);
            TextView filterView = new TextView(context);
            filterView.setText(bean.filterID);
            filterView.setGravity(Gravity.CENTER);
            // The padding values are pixels, not dp.
            filterView.setPadding(30, 0, 30, 0);
            filterView.setTextColor(0xFFFF609E);
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyFilter(bean.filter);
                }
            });
            filterLayout.addView(filterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // 点图片: 记下位置, 到 AddLableActivity 取标签名
        picLayout = (RelativeLayout) findViewById(R.id.photo_pic_layout);
        picLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN is recorded, and returning false lets the view go on to its own
                // touch handling, which fires the click listener below.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                return false;
            }
        });
        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags need an image, so a tap before one is loaded does nothing.
                if (srcBitmap == null) {
                    return;
                }
                tagX = touchX;
                tagY = touchY;
                startActivityForResult(new Intent(context, AddLableActivity.class), REQUEST_LABLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 相册选中的图片在 Bimp.picQueue 里排队, 每次取走队首一张
        if (Bimp.picQueue.size() > 0 && (albumOpened || srcBitmap == null)) {
            setPicture(Bimp.picQueue.remove(0).getImgUrl());
        }
        // Reset on every resume, so only the resume straight after the album counts as an album
        // return.
        albumOpened = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or tag screen leaves the picture and tags unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The time-stamped name in the app's own pictures directory keeps a later shot from
            // overwriting an earlier one.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                // The camera's output is read back from cameraUri and copied to the file 8192
                // bytes at a time before setPicture decodes it.
                InputStream in = getContentResolver().openInputStream(cameraUri);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                setPicture(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片读取失败.");
            }
        } else if (requestCode == REQUEST_LABLE && data != null) {
            String name = data.getStringExtra("name");
            // An empty or missing name adds no tag.
            if (StringUtil.isNotEmpty(name)) {
                addTag(name, tagX, tagY);
            }
        }
    }

    /**
     * 读入图片 (按屏幕宽度缩小), 以屏幕宽度显示, 去掉原有的标签
     */
    private void setPicture(String path) {
        picWidth = getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth without allocating pixels, so the sample size can be
        // chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still leave the image at least
        // screen-wide. For example, a 4000 px wide photo on a 1080 px screen: 4000/2 = 2000 ≥ 1080
        // gives 2, then 4000/4 = 1000 < 1080 stops, so it decodes 2000 px wide.
        while (options.outWidth / (options.inSampleSize * 2) >= picWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // When decoding fails, the previous image, filter and tags are all kept.
        if (bitmap == null) {
            showToast("图片读取失败.");
            return;
        }
        srcBitmap = bitmap;
        // Both bitmaps get the new image, so any filter chosen earlier is dropped.
        showBitmap = bitmap;
        ImageView imageView = (ImageView) findViewById(R.id.photo_pic_img);
        // The height keeps the aspect ratio: a 2000×1500 decode on a 1080 px screen shows at
        // 1080×810.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(picWidth, picWidth * bitmap.getHeight() / bitmap.getWidth()));
        imageView.setImageBitmap(bitmap);
        for (int i = 0; i < tagViews.size(); i++) {
            picLayout.removeView(tagViews.get(i));
        }
        tagViews.clear();
        tagInfos.clear();
    }

    /**
     * 在原图上跑滤镜 (null 为原图)
     */
    private void applyFilter(final IImageFilter filter) {
        if (srcBitmap == null) {
            return;
        }
        if (filter == null) {
            showBitmap = srcBitmap;
            aq.id(R.id.photo_pic_img).image(showBitmap);
            return;
        }
        showLoadingDialog();
        // The source is captured before the thread starts. The result is applied only if srcBitmap
        // is still that bitmap, so a filter that finishes after a new image was loaded is
        // discarded.
        final Bitmap bitmap = srcBitmap;
        new Thread() {
            @Override
            public void run() {
                // The filter runs off the main thread, and the view is touched only inside
                // runOnUiThread.
                final Bitmap result = filter.process(new Image(bitmap)).getImage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == srcBitmap) {
                            showBitmap = result;
                            aq.id(R.id.photo_pic_img).image(showBitmap);
                        }
                        // The loading dialog is closed whether the result was applied or
                        // discarded.
                        dismissLoadingDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * 在点的位置放一个标签: 左半边圆点在左 (TagViewLeft), 右半边圆点在右 (TagViewRight)
     */
    private void addTag(String name, int x, int y) {
        TagInfo tagInfo = new TagInfo();
        tagInfo.bname = name;
        // The stored position goes through CalculateUtils.setScaleValue, with picWidth as the
        // scale for both coordinates, while the view margins below stay in pixels.
        tagInfo.pic_x = CalculateUtils.setScaleValue(3, x, picWidth);
        tagInfo.pic_y = CalculateUtils.setScaleValue(3, y, picWidth);
        // The offset is 15 dp in pixels, for example 45 px at density 3.
        int offset = (int) (15 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TagView tagView;
        // On a 1080 px screen, a tap at x = 300 gives a left tag with leftMargin 255. A tap at x =
        // 800 gives a right tag aligned to the parent's right edge, with rightMargin 1080 - 800 -
        // 45 = 235.
        if (x < picWidth / 2) {
            tagInfo.direct = TagInfo.Direction.Left;
            tagInfo.leftMargin = x - offset;
            tagView = new TagViewLeft(context, null);
        } else {
            tagInfo.direct = TagInfo.Direction.Right;
            tagInfo.rightMargin = picWidth - x - offset;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tagView = new TagViewRight(context, null);
        }
        tagInfo.topMargin = y - offset;
        params.setMargins(tagInfo.leftMargin, tagInfo.topMargin, tagInfo.rightMargin, tagInfo.bottomMargin);
        tagView.setData(tagInfo);
        picLayout.addView(tagView, params);
        tagViews.add(tagView);
        tagInfos.add(tagInfo);
    }

    /**
     * 保存加了滤镜的图片, 把 path, tabInfoArray, event_id 交给发布页
     */
    private void submit() {
        // setPicture sets showBitmap together with srcBitmap, so a null here means no image has
        // been loaded yet.
        if (showBitmap == null) {
            showToast("请选择一张图片.");
            return;
        }
        // Each submit writes a new time-stamped file, and the file saved is the filtered
        // showBitmap, not the source.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pic_" + System.currentTimeMillis() + ".jpg");
        JSONArray tabInfoArray = new JSONArray();
        try {
            FileOutputStream out = new FileOutputStream(file);
            showBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The tags are serialised in the same try block, so a failed save returns before any
            // intent is built.
            for (int i = 0; i < tagInfos.size(); i++) {
                tabInfoArray.put(tagInfos.get(i).toJSONObject());
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片保存失败.");
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, PicSubmitActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("tabInfoArray", tabInfoArray.toString());
        intent.putExtra("event_id", event_id);
        if ("up".equals(from)) {
            // For "up", CLEAR_TOP with SINGLE_TOP sends these extras to the PicSubmitActivity
            // already in the stack through onNewIntent, instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        // Finishing here means Back from the submit page does not return to this editor.
        finish();
    }
}
