/*
 * Fixed host tags, and the sites derived from the base URLs that PrivatizationConfig holds.
 * HostTag names the tags in a fixed order. Domain.getDomainSet reads every configured base URL
 * each time it is called, so a config change shows up on the next call.
 */
package cn.norvavio.yun.meeting.common.net.http.constant;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;

public class HttpConstant {

    /**
     * The server configurations a request can name; each has a base URL in PrivatizationConfig.
     */
    public static class HostTag {
        /**
         * The LinkedHashSet keeps the listed order when iterated, and the wrapper makes the set
         * read-only.
         */
        public static final Set<String> HOST_TAG_SET = Collections.unmodifiableSet(
                new LinkedHashSet<>(Arrays.asList("meeting", "account", "plussvr", "drive", "rili")));
    }

    /**
     * The sites ("scheme://host") of the configured servers, each once.
     */
    public static class Domain {
        public static List<String> getDomainSet() {
            Set<String> sites = new LinkedHashSet<>();
            for (PrivatizationConfigBean bean : PrivatizationConfig.INSTANCE.getPrivatizationMap().values()) {
                Uri uri = TextUtils.isEmpty(bean.getBaseUrl()) ? null : Uri.parse(bean.getBaseUrl());
                if (uri != null && uri.getHost() != null) {
                    sites.add(uri.getScheme() + "://" + uri.getHost());
                }
            }
            return new ArrayList<>(sites);
        }
    }
}
