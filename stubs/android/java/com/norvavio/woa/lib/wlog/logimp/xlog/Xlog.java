package com.norvavio.woa.lib.wlog.logimp.xlog;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the JNI wrapper of the native Mars xlog (libmarsxlog.so cannot load on the JVM).
 * Writes plain-text lines to {logDir}/{prefix}_{yyyyMMdd}.log, going on to {prefix}_{yyyyMMdd}_1.log
 * and so on when a file reaches the maximum size, and deletes that prefix's files older than the
 * maximum alive time. Lines are buffered until appenderFlush or 16 KiB (mode 1 writes at once).
 * No cache file and no encryption.
 */
public class Xlog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final Map<Long, Instance> INSTANCES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    static final class Instance {
        final File dir;
        final String prefix;
        final int level;
        final boolean sync;
        boolean console;
        long maxFileSize;
        final StringBuilder buffer = new StringBuilder();

        Instance(File dir, String prefix, int level, boolean sync) {
            this.dir = dir;
            this.prefix = prefix;
            this.level = level;
            this.sync = sync;
        }
    }

    public static Xlog create() {
        return new Xlog();
    }

    public long openLogInstance(int level, int mode, String cacheDir, String logDir, String prefix, String pubKey) {
        File dir = new File(logDir);
        dir.mkdirs();
        long id = NEXT_ID.getAndIncrement();
        INSTANCES.put(id, new Instance(dir, prefix, level, mode == 1));
        return id;
    }

    public void setConsoleLogOpen(long ptr, boolean open) {
        Instance in = INSTANCES.get(ptr);
        if (in != null) in.console = open;
    }

    public void setMaxFileSize(long ptr, long size) {
        Instance in = INSTANCES.get(ptr);
        if (in != null) in.maxFileSize = size;
    }

    public void setMaxAliveTime(long ptr, long aliveSeconds) {
        Instance in = INSTANCES.get(ptr);
        File[] files = in == null ? null : in.dir.listFiles();
        if (files == null) return;
        long oldest = System.currentTimeMillis() - aliveSeconds * 1000;
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith(in.prefix) && f.lastModified() < oldest) f.delete();
        }
    }

    /**
     * isSync is ignored here, so the buffer is always written before this returns, whereas Mars
     * xlog flushes asynchronously when isSync is false.
     */
    public void appenderFlush(long ptr, boolean isSync) {
        Instance in = INSTANCES.get(ptr);
        if (in != null) write(in);
    }

    public static void logWrite2(long ptr, int level, String tag, String filename, String funcname, int line,
                                 int pid, long tid, long maintid, String log) {
        Instance in = INSTANCES.get(ptr);
        if (in == null || level < in.level) return;
        String lv = LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))];
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // filename, funcname and line are not written into the line here, unlike Mars xlog, which
        // puts them in each line's header.
        String text = "[" + lv + "][" + time + "][" + pid + ", " + tid + (tid == maintid ? "*" : "") + "][" + tag + "]" + log + "\n";
        if (in.console) Log.println(level + 2, tag, log);
        synchronized (in) {
            in.buffer.append(text);
            if (in.sync || in.buffer.length() >= BUFFER_SIZE) write(in);
        }
    }

    private static synchronized void write(Instance in) {
        byte[] bytes;
        synchronized (in) {
            if (in.buffer.length() == 0) return;
            bytes = in.buffer.toString().getBytes(StandardCharsets.UTF_8);
            in.buffer.setLength(0);
        }
        String base = in.prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File file = new File(in.dir, base + ".log");
        for (int part = 1; in.maxFileSize > 0 && file.length() > 0 && file.length() + bytes.length > in.maxFileSize; part++) {
            file = new File(in.dir, base + "_" + part + ".log");
        }
        in.dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        } catch (IOException e) {
            Log.e("Xlog", "write " + file + " failed", e);
        }
    }
}
