/*
 * Appends SDK log lines, each with a timestamp, priority and tag, to a file under the app's files
 * directory, gated by three switches held in one Config. Config is created lazily by getInstance
 * and kept in a volatile static field. write reads that field and drops every line until init or
 * getInstance has run. Each switch is cached in memory and persisted to a private preferences
 * file, and all three default to on when first read.
 */
package cn.norvavio.yun.meetingbase.util.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log file: lines from LogUtil are appended to files/meeting_log/meeting_sdk.log while the log
 * and log-to-file switches are on. The filter switch drops debug lines.
 */
public class MeetingSDKLogUtils {

    /**
     * Null until Config.getInstance first runs. It is volatile so that write, on any thread, sees
     * a fully built Config.
     */
    private static volatile Config config;

    private MeetingSDKLogUtils() {
    }

    public static void init(boolean enable, Context context) {
        Config.getInstance(context).setLocalLogSwitch(enable);
    }

    public static void write(int priority, String tag, String msg) {
        Config c = config;
        // With the filter on, priorities below INFO are dropped. For example, 4 (INFO) is written
        // and 3 (DEBUG) is not.
        if (c == null || !c.logSwitch || !c.log2File || (c.logFilter && priority < android.util.Log.INFO)) {
            return;
        }
        // The class lock serialises appends so that lines from different threads don't interleave.
        // getInstance uses the same lock.
        synchronized (MeetingSDKLogUtils.class) {
            File file = c.getLogFile();
            // Creates the meeting_log directory on the first write.
            file.getParentFile().mkdirs();
            // The file is opened in append mode and closed after each line. An IO failure loses
            // that one line without any report.
            try (FileWriter writer = new FileWriter(file, true)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + priority + "/" + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    public static class Config {
        private final SharedPreferences sp;
        private final File logDir;
        private boolean logSwitch;
        private boolean log2File;
        private boolean logFilter;

        private Config(Context context) {
            // The context here is the application context supplied by getInstance, so Config holds
            // no activity.
            sp = context.getSharedPreferences("meeting_sdk_log", Context.MODE_PRIVATE);
            logDir = new File(context.getFilesDir(), "meeting_log");
            logSwitch = sp.getBoolean("log_switch", true);
            log2File = sp.getBoolean("log_to_file", true);
            logFilter = sp.getBoolean("log_filter", true);
        }

        public static Config getInstance(Context context) {
            if (config == null) {
                synchronized (MeetingSDKLogUtils.class) {
                    if (config == null) {
                        // The context passed on the first call is the one used. Contexts passed on
                        // later calls are ignored.
                        config = new Config(context.getApplicationContext());
                    }
                }
            }
            return config;
        }

        public boolean isLogSwitch() {
            return logSwitch;
        }

        public Config setLocalLogSwitch(boolean enable) {
            logSwitch = enable;
            // The in-memory switch changes at once, while apply persists it in the background. The
            // other two setters work the same way.
            sp.edit().putBoolean("log_switch", enable).apply();
            return this;
        }

        public Config setLog2FileSwitch(boolean enable) {
            log2File = enable;
            sp.edit().putBoolean("log_to_file", enable).apply();
            return this;
        }

        public Config setLogFilter(boolean enable) {
            logFilter = enable;
            sp.edit().putBoolean("log_filter", enable).apply();
            return this;
        }

        public File getLogFile() {
            return new File(logDir, "meeting_sdk.log");
        }

        @Override
        public String toString() {
            return "logSwitch:" + logSwitch + "\nlog2File:" + log2File + "\nlogFilter:" + logFilter
                    + "\nlogDir:" + logDir;
        }
    }
}
