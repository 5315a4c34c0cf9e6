package cn.norvavio.yun.meeting.common.constant;

import java.util.HashSet;
import java.util.Set;

public class KMeetingConstant {

    /** Host apps of the maker's family; filled from the app's settings. */
    public static class KingSoftFamily {
        public static final Set<String> PACKAGE_SET = new HashSet<>();
    }

    /**
     * SDK registration state and the key the sign-in service's session id is encrypted with. The
     * key is a setting the host app supplies; the code carries none.
     */
    public static class Authentication {
        private static String sSk;
        private static volatile boolean authenticationSuccess;

        public static String getsSk() {
            return sSk;
        }

        public static void setsSk(String key) {
            sSk = key;
        }

        public static boolean isAuthenticationSuccess() {
            return authenticationSuccess;
        }

        public static void setAuthenticationSuccess(boolean success) {
            authenticationSuccess = success;
        }
    }
}
