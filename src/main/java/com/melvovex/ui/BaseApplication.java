/*
 * Application subclass whose startup initialises the shared ImageLoader with its default
 * configuration, before any screen can display an image.
 */
package com.melvovex.ui;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 界面用 ImageLoader 显示图片, 使用前要初始化一次
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
