package cn.norvavio.yun.meeting.common.net.http.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class HttpConstant {

    /**
     * The server configurations a request can name; each has a base URL in PrivatizationConfig.
     */
    public static class HostTag {
        public static final Set<String> HOST_TAG_SET = Collections.unmodifiableSet(
                new LinkedHashSet<>(Arrays.asList("meeting", "account", "plussvr", "drive", "rili")));
    }
}
