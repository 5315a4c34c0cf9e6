/*
 * Gson-mapped, read-only description of where an upload unit is stored: store, bucket, key and
 * sid, each filled from the JSON field of the same name.
 */
package com.velberia.kim.core.upload.model;

import com.google.gson.annotations.SerializedName;

/**
 * 上传单元的存储信息
 */
public final class StorageInfo {

  @SerializedName("store")
  private String store;
  @SerializedName("key")
  private String key;
  @SerializedName("bucket")
  private String bucket;
  @SerializedName("sid")
  private String sid;


  public String getKey() {
    return key;
  }

  public String getStore() {
    return store;
  }

  public String getSid() {
    return sid;
  }

  public String getBucket() {
    return bucket;
  }
}
