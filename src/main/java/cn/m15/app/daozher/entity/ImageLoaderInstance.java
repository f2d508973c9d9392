/*
 * Provides one ImageLoader, created at class load and backed by the same preferences file that
 * GeneralUtil uses.
 */
package cn.m15.app.daozher.entity;

import android.content.Context;

import cn.m15.app.daozher.DaozherApp;
import cn.m15.lib.imageloader.ImageLoader;

public class ImageLoaderInstance {
  private static final String PREF_NAME = "daozher_pref";
  private static ImageLoader instance = new ImageLoader(DaozherApp.getApplication()
      .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));

  private ImageLoaderInstance() {
  }

  public static ImageLoader getInstance() {
    return instance;
  }

}
