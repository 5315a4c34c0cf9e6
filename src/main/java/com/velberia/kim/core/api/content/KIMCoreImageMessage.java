/*
 * Holds an image message's content for Gson serialization, either as a local file still to be
 * uploaded or as an image already stored under a store key. The two create factories fill the
 * fields that match each case, and plain getters and setters expose them. equals, hashCode and
 * toString work over the payload fields. The content_type value is fixed when the object is built,
 * from the MessageType that type() returns.
 */
package com.velberia.kim.core.api.content;

import com.google.gson.annotations.SerializedName;
import com.velberia.kim.core.model.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @Description 图片消息类型
 **/
public class KIMCoreImageMessage extends KIMCoreMediaMessageContent {

    /**
     * 图片仓库存储key
     */
    @SerializedName("storeKey")
    private String storeKey;

    /**
     * Preview URL of the image; the second create factory stores its previewUrl argument here.
     */
    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * 上传是否是用户自定义的
     */
    @SerializedName("uploadIsCustom")
    private boolean uploadIsCustom;

    /**
     * 图片大小
     */
    @SerializedName("size")
    private long size;

    /**
     * 图片格式
     */
    @SerializedName("format")
    private String format;

    /**
     * 图片宽
     */
    @SerializedName("width")
    private int width;

    /**
     * 图片高
     */
    @SerializedName("height")
    private int height;

    /**
     * 消息类型 固定值
     */
    @SerializedName("content_type")
    private final int contentType = type().ordinal();

    /**
     * 扩展字段
     */
    @SerializedName("extra")
    private String extra;

    /**
     * 消息tag
     */
    @SerializedName("tag")
    private String tag;

    /**
     * Builds an image that lives on local storage: only the path and dimensions are set, and
     * uploadIsCustom is false. storeKey, thumbnail, format, size, extra and tag are left at null
     * or 0.
     */
    public static KIMCoreImageMessage create(String localPath, int width, int height) {
        KIMCoreImageMessage content = new KIMCoreImageMessage();
        content.setUploadIsCustom(false);
        content.setWidth(width);
        content.setHeight(height);
        content.setLocalPath(localPath);
        return content;
    }

    /**
     * Builds an image that is already uploaded: it records the store key, size, format and
     * dimensions, and keeps previewUrl as the thumbnail. localPath is not set here, and extra and
     * tag stay null.
     */
    public static KIMCoreImageMessage create(
            boolean uploadIsCustom,
            String storeKey,
            String previewUrl,
            long size,
            String format,
            int width,
            int height) {
        KIMCoreImageMessage content = new KIMCoreImageMessage();
        content.setFormat(format);
        content.setUploadIsCustom(uploadIsCustom);
        content.setStoreKey(storeKey);
        content.setWidth(width);
        content.setHeight(height);
        content.setSize(size);
        content.setThumbnail(previewUrl);
        return content;
    }

    /**
     * Returns the ordinal of MessageType.TYPE_IMAGE, so the serialized number changes if constants
     * are inserted before TYPE_IMAGE in that enum.
     */
    public int getContentType() {
        return contentType;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * A null format reads as "" here. equals and hashCode use the raw field, so a message with a
     * null format and one with "" look the same through this getter but compare unequal.
     */
    public String getFormat() {
        return format == null ? "" : format;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public String getStoreKey() {
        return storeKey;
    }

    public String getTag() {
        return tag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public boolean isUploadIsCustom() {
        return uploadIsCustom;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStoreKey(String storeKey) {
        this.storeKey = storeKey;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUploadIsCustom(boolean uploadIsCustom) {
        this.uploadIsCustom = uploadIsCustom;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Includes localPath, which equals and hashCode leave out.
        return "KIMCoreImageMessage{" +
                "storeKey='" + storeKey + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", localPath='" + localPath + '\'' +
                ", uploadIsCustom=" + uploadIsCustom +
                ", size=" + size +
                ", format='" + format + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", contentType=" + contentType +
                ", extra='" + extra + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }

    @Override
    public MessageType type() {
        return MessageType.TYPE_IMAGE;
    }

    @Override
    public List<String> userIds() {
        // Returns a new empty list on every call, because an image names no users.
        return new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KIMCoreImageMessage that = (KIMCoreImageMessage) o;
        // localPath is not compared, so two images with the same stored fields but different local
        // files are equal. hashCode uses the same field set as equals, which keeps the two
        // consistent.
        return uploadIsCustom == that.uploadIsCustom
                && size == that.size
                && width == that.width
                && height == that.height
                && Objects.equals(storeKey, that.storeKey)
                && Objects.equals(thumbnail, that.thumbnail)
                && Objects.equals(format, that.format)
                && Objects.equals(extra, that.extra)
                && Objects.equals(tag, that.tag)
                && contentType == that.getContentType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(storeKey, thumbnail, uploadIsCustom, size, format, width, height,contentType, extra, tag);
    }
}
