package com.qualazo.huatangji.activity;

/**
 * 拍照/选图页的另一个名字. ShowImageActivity 选完图后会关闭所有打开的 MainPicActivity;
 * 发布流程用的是 PhotoPicActivity (它不是 MainPicActivity, 选图后留下来接收 Bimp.picQueue 中的图片).
 */
public class MainPicActivity extends PhotoPicActivity {
}
