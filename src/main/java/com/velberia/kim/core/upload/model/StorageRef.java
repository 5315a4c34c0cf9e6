/*
 * Immutable, Gson-serializable reference to a stored object, with the same four JSON fields as
 * StorageInfo, all set once by the constructor.
 */
package com.velberia.kim.core.upload.model;

import com.google.gson.annotations.SerializedName;

public final class StorageRef {

  @SerializedName("key")
  private final String key;
  @SerializedName("store")
  private final String store;
  @SerializedName("sid")
  private final String sid;
  @SerializedName("bucket")
  private final String bucket;

  /**
   * The argument order is sid, store, bucket, key.
   */
  public StorageRef(String sid, String store, String bucket, String key) {
    this.key = key;
    this.store = store;
    this.sid = sid;
    this.bucket = bucket;
  }
}
