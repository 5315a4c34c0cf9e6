/*
 * Gson model of an upload response. It holds a list of units, each with a ukey, its StorageInfo
 * and an UploadEntry. The UploadEntry tells the client how to send the bytes: HTTP method, URL,
 * headers, extra values and store.
 */
package com.velberia.kim.core.upload.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class UploadResponse {

  /**
   * Null when the JSON has no units field, since Gson leaves absent fields unset.
   */
  @SerializedName("units")
  private List<UploadUnit> units;

  public static final class UploadUnit {

    @SerializedName("ukey")
    private String ukey;

    @SerializedName("storage")
    private StorageInfo storage;

    @SerializedName("upload_entry")
    private UploadEntry uploadEntry;

    public static final class UploadEntry {

      @SerializedName("method")
      private String method;

      @SerializedName("url")
      private String url;

      /**
       * Free-form string pairs from the ext object. Like headers, this is null when the field is
       * absent.
       */
      @SerializedName("ext")
      private Map<String, String> ext;

      @SerializedName("headers")
      private Map<String, String> headers;

      @SerializedName("store")
      private String store;


      public Map<String, String> getExt() {
        return ext;
      }

      public Map<String, String> getHeaders() {
        return headers;
      }

      public String getMethod() {
        return method;
      }

      public String getUrl() {
        return url;
      }
    }

    public StorageInfo getStorage() {
      return storage;
    }

    public String getUkey() {
      return ukey;
    }

    public UploadEntry getUploadEntry() {
      return uploadEntry;
    }
  }


  public List<UploadUnit> getUnits() {
    return units;
  }
}
