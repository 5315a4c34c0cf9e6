/*
 * Static entry point that sends cancellation to both the OkHttp request manager and the download
 * manager singletons, and sends setup and cookie storage to the request manager. Builder asks the
 * request manager for a Request through one of get, post, put or delete, then fills fields of that
 * request's RequestParams, and build hands back that same Request. Order matters: call a method
 * verb first, because each setter writes only when requestParams is non-null, so setters called
 * before it are silently dropped. Calling a second verb replaces both the request and its params,
 * so settings made earlier are lost.
 */
package cn.norvavio.yun.meetingbase.net.http;

import cn.norvavio.yun.meetingbase.net.IRequestManager;
import cn.norvavio.yun.meetingbase.net.OKRequestManager;
import cn.norvavio.yun.meetingbase.net.http.bean.HttpInItParams;
import cn.norvavio.yun.meetingbase.net.http.download.DownloadManager;
import cn.norvavio.yun.meetingbase.net.http.okhttp.request.Request;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class HttpRequest {

    private HttpRequest() {
    }

    /**
     * For downloads this only raises a flag, so running downloads stop at their next chunk rather
     * than at once.
     */
    public static void cancelAll() {
        OKRequestManager.getInstance().cancelAll();
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * The download side records the tag and compares it per chunk against
     * MeetingHttpTag.getRequestTag of each running call's tag.
     */
    public static void cancelTag(Object tag) {
        OKRequestManager.getInstance().cancelTag(tag);
        DownloadManager.getInstance().cancelTag(tag);
    }


    public static void clearCookie() {
        OKRequestManager.getInstance().clearCookie();
    }

    public static void init(HttpInItParams httpInItParams) {
        OKRequestManager.getInstance().init(httpInItParams);
    }

    public static void putCookie(String hostTag, Cookie cookie) {
        OKRequestManager.getInstance().putCookie(hostTag, cookie);
    }

    public static void putCookie(String hostTag, Cookie cookie, boolean isCompanyLogin) {
        OKRequestManager.getInstance().putCookie(hostTag, cookie, isCompanyLogin);
    }

    public static class Builder {

        /**
         * Stored as given, but the constructor picks OKRequestManager whatever the value is.
         */
        public Type type;

        private IRequestManager requestManager;
        private RequestParams requestParams;
        private Request request;


        public Builder() {
            this(Type.OKHTTP);
        }

        public Builder(Type type) {
            this.type = type;
            requestManager = OKRequestManager.getInstance();
        }

        /**
         * Returns null when no verb method was called first.
         */
        public Request build() {
            return request;
        }

        /**
         * This and the other setters below write straight into the params of the current request,
         * so the returned Request already carries them before build.
         */
        public Builder bodyType(RequestParams.BodyType bodyType) {
            if (requestParams != null) {
                requestParams.bodyType = bodyType;
            }
            return this;
        }

        public Builder delete() {
            // Gets a fresh request from the manager and points the setters at its params.
            request = requestManager.delete();
            requestParams = request.getRequestParams();
            return this;
        }

        public Builder downloadFileSavePath(String downloadFileSavePath) {
            if (requestParams != null) {
                requestParams.downloadFileSavePath = downloadFileSavePath;
            }
            return this;
        }

        public Builder files(List<File> files) {
            if (requestParams != null) {
                requestParams.files = files;
            }
            return this;
        }

        public Builder get() {
            request = requestManager.get();
            requestParams = request.getRequestParams();
            return this;
        }

        public Builder heads(Map<String, String> heads) {
            if (requestParams != null) {
                requestParams.heads = heads;
            }
            return this;
        }

        public Builder hostTag(String hostTag) {
            if (requestParams != null) {
                requestParams.hostTag = hostTag;
            }
            return this;
        }

        public Builder jsonBody(String jsonBody) {
            if (requestParams != null) {
                requestParams.jsonBody = jsonBody;
            }
            return this;
        }

        public Builder params(Map<String, Object> params) {
            if (requestParams != null) {
                requestParams.params = params;
            }
            return this;
        }

        public Builder post() {
            request = requestManager.post();
            requestParams = request.getRequestParams();
            return this;
        }

        public Builder put() {
            request = requestManager.put();
            requestParams = request.getRequestParams();
            return this;
        }

        /**
         * Writes to the shared manager's cookie store, not to this request, so it affects later
         * requests too.
         */
        public Builder putCookie(String hostTag, Cookie cookie) {
            if (requestManager != null) {
                requestManager.putCookie(hostTag, cookie);
            }
            return this;
        }

        public Builder putCookie(String hostTag, Cookie cookie, boolean isCompanyLogin) {
            if (requestManager != null) {
                requestManager.putCookie(hostTag, cookie, isCompanyLogin);
            }
            return this;
        }

        public Builder tag(Object tag) {
            if (requestParams != null) {
                requestParams.tag = tag;
            }
            return this;
        }

        public Builder url(String url) {
            if (requestParams != null) {
                requestParams.url = url;
            }
            return this;
        }

        /**
         * IHttpCallback methods receive a what int that identifies which request is reporting.
         */
        public Builder what(int what) {
            if (requestParams != null) {
                requestParams.what = what;
            }
            return this;
        }

        public enum Type {
            OKHTTP,
        }
    }
}
