/*
 * Holds log file limits and a collect switch read from JSON. @SerializedName maps snake_case keys
 * such as max_file_size onto these fields, and missing keys leave 0, null or false. toString
 * writes the object back out as JSON under those same key names.
 */
package cn.norvavio.yun.meetingbase.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogConfig {

    @Expose
    @SerializedName("max_file_size")
    public int maxFileSize;

    @Expose
    @SerializedName("max_file_count")
    public int maxFileCount;

    @Expose
    @SerializedName("max_file_age")
    public int maxFileAge;

    @Expose
    @SerializedName("file_path")
    public String filePath;

    @Expose
    @SerializedName("should_collect")
    public boolean shouldCollect;

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public int getMaxFileAge() {
        return maxFileAge;
    }

    public void setMaxFileAge(int maxFileAge) {
        this.maxFileAge = maxFileAge;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isShouldCollect() {
        return shouldCollect;
    }

    public void setShouldCollect(boolean shouldCollect) {
        this.shouldCollect = shouldCollect;
    }

    @Override
    public String toString() {
        // A default Gson ignores @Expose, so every field is written; a fresh object gives
        // {"max_file_size":0,"max_file_count":0,"max_file_age":0,"should_collect":false}, and the
        // null filePath is left out because Gson skips nulls by default.
        return new Gson().toJson(LogConfig.this);
    }
}
