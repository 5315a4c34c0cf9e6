/*
 * Turns an avatar URL into whatever ImageCompressor.compressImage returns. It uses the app cache
 * directory and pixel sizes converted from 60 dp and 200 dp. An empty URL yields null.
 */
package com.velberia.kim.core.util;

import android.text.TextUtils;

import image.ImageCompressor;

/**
 * 头像
 */
public final class AvatarUtil {


  public static int avatarSize = DensityUtil.dp2px(60.0F);
  public static int thumbSize = DensityUtil.dp2px(200.0F);

  public static String resolveAvatar(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    return ImageCompressor.compressImage(AppRuntime.getApplication(),
            url, ScreenUtil.getCacheDir(AppRuntime.getApplication()), avatarSize, thumbSize);
  }
}
