package cn.norvavio.yun.meetingbase.net.http.bean;

import java.io.File;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings of the shared OkHttp client; a null cacheDir means the app's cache folder.
 */
public class HttpInItParams {
    public long connectTimeout = 15;
    public long readTimeout = 30;
    public long writeTimeout = 30;
    public File cacheDir;
    public long cacheSize = 10L * 1024 * 1024;
    public List<Interceptor> interceptors;
}
