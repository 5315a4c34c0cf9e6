/*
 * Gson model of an upload token carrying a key, a store and an uploadId.
 */
package com.velberia.kim.core.upload.model;

import com.google.gson.annotations.SerializedName;

public final class UploadToken {

  @SerializedName("key")
  private String key;

  @SerializedName("store")
  private String store;

  @SerializedName("uploadId")
  private String uploadId;

  public String getKey() {
    return key;
  }

  public String getUploadId() {
    return uploadId;
  }

}
