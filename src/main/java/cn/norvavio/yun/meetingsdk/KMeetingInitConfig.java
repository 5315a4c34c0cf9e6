/*
 * Plain mutable settings passed to KMeeting.init, whose public fields KMeeting reads directly,
 * substituting defaults when infoConfig or notificationConfig is null.
 */
package cn.norvavio.yun.meetingsdk;

public class KMeetingInitConfig {
    /**
     * Non-null by default with every flag false; KMeeting.setKMeetingFunctionConfig replaces it.
     */
    public KMeetingFunctionConfig functionConfig = new KMeetingFunctionConfig();
    public boolean isBridge;
    public KMeetingInfoConfig infoConfig;
    /**
     * Read by KMeeting.init when setting up logging.
     */
    public boolean disableLog;
    public KMeetingNotificationConfig notificationConfig;

    public static class KMeetingFunctionConfig {
        public boolean disableAttach = false;

        public boolean disableCalendar = false;

        public boolean disableCalendarFilter = false;

        public boolean disableScanTV = false;

        public boolean disableChat = false;

        public boolean disableReport = false;

        public boolean disableShareFile = false;

        public boolean disableShareScreen = false;

        public boolean disableContactsUrl = false;

        public boolean disableRiliUrl = false;

        public boolean disableSystemFloatWindow = false;
    }

    public static class KMeetingInfoConfig {
        public String appName;
        public String shareBaseUrl;
        public int appLogo;
    }

    /**
     * KMeeting reads channelId from it directly and builds a default instance when it is absent.
     */
    public static class KMeetingNotificationConfig {
        public String channelId;
        public String channelName;
        public int notificationId;
        public String title;
        public String content;
        public int logo;

        /**
         * Leaves title and content null and logo 0.
         */
        public KMeetingNotificationConfig(String channelId, String channelName, int notificationId) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.notificationId = notificationId;
        }

        public KMeetingNotificationConfig(String channelId, String channelName, int notificationId, String title, String content, int logo) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.notificationId = notificationId;
            this.title = title;
            this.content = content;
            this.logo = logo;
        }

        /**
         * Only the first three fields appear; title, content and logo are left out.
         */
        @Override
        public String toString() {
            return "KMeetingNotificationConfig{" +
                    "channelId='" + channelId + '\'' +
                    ", channelName='" + channelName + '\'' +
                    ", notificationId=" + notificationId +
                    '}';
        }
    }

}
