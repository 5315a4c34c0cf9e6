package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's start-up settings (outside code no registry serves).
 */
public class KSRTCInitParams {
    public enum LogLevel {
        LOG_LEVEL_NONE,
        LOG_LEVEL_INFO,
        LOG_LEVEL_WARN,
        LOG_LEVEL_ERROR,
        LOG_LEVEL_FATAL
    }

    public int sdkType;
    public String appId;
    public LogLevel logLevel = LogLevel.LOG_LEVEL_INFO;
    public String logFilePath;
    public int logFileSize;
    public String expandDatas;
    public String config;
}
