/*
 * Writes to logcat only when the app is debuggable, deriving the tag from the calling class when
 * none is given and appending the throwable's stack trace. Messages of 4000 characters or more are
 * printed line by line, with any line longer than 4000 cut into 4000-character pieces. Stack
 * traces are dropped when any cause in the chain is an UnknownHostException.
 */
package util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Logger {
  /**
   * Matches trailing anonymous-class suffixes, so Outer$1$2 becomes Outer.
   */
  public static final Pattern stackClassPattern = Pattern.compile("(\\$\\d+)+$");

  public static void error(String message) {
    error(null, message, null);
  }

  public static void warn(String message) {
    warn(null, message, null);
  }

  public static void error(String tag, String message, Throwable tr) {
    println(tag, Log.ERROR, message, tr);
  }

  public static void warn(String tag, String message, Throwable tr) {
    println(tag, Log.WARN, message, tr);
  }

  public static void println(String tag, int priority, String message, Throwable tr) {
    // Nothing is logged when the app is not debuggable or no application can be found.
    if (!AppContext.isDebuggable()) {
      return;
    }
    String finalTag;
    if (TextUtils.isEmpty(tag)) {
      finalTag = callerTag();
    } else {
      finalTag = tag;
    }
    if (TextUtils.isEmpty(message)) {
      message = stackTraceToString(tr);
    } else {
      message = message + "\n" + stackTraceToString(tr);
    }
    if (message.length() < 4000) {
      Log.println(priority, finalTag, message);
    } else {
      // 按行并以 4000 字符为上限分段输出
      for (int i = 0, length = message.length(); i < length; ) {
        // Each line is logged separately; e.g. a 9000-character line logs pieces 0–4000, 4000–8000
        // and 8000–9000, and an empty line still logs one empty entry because the do-while runs
        // once.
        int newLine = message.indexOf('\n', i);
        newLine = newLine != -1 ? newLine : length;
        do {
          int end = Math.min(newLine, i + 4000);
          Log.println(priority, finalTag, message.substring(i, end));
          i = end;
        } while (i < newLine);
        // Steps over the newline itself so it does not start the next piece.
        i++;
      }
    }
  }

  /**
   * tag用 调用者类名
   */
  public static String callerTag() {
    // Index 4 is the caller only on the one-argument error or warn path: frames 0–3 are callerTag,
    // println, the three-argument overload and the one-argument overload; other entry points name
    // a frame further up.
    StackTraceElement[] stackTrace = new Throwable().getStackTrace();
    if (stackTrace.length <= 4) {
      throw new IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?");
    }
    String tag = stackTrace[4].getClassName();
    Matcher m = stackClassPattern.matcher(tag);
    if (m.find()) {
      tag = m.replaceAll("");
    }
    // Drops the package, e.g. com.example.Foo becomes Foo.
    tag = tag.substring(tag.lastIndexOf('.') + 1);
    // Tag length limit was removed in API 24.
    if (tag.length() > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      tag = tag.substring(0, 23);
    }
    return tag;
  }

  public static String stackTraceToString(Throwable aThrowable) {
    if (aThrowable == null) {
      return "";
    }
    Throwable throwable = aThrowable;
    // Walks the whole cause chain; an UnknownHostException at any depth suppresses the trace
    // entirely.
    while (true) {
      if (throwable != null) {
        if (throwable instanceof UnknownHostException) {
          return "";
        }
        Throwable cause = throwable.getCause();
        if (cause == null) {
          break;
        }
        throwable = cause;
      } else {
        break;
      }
    }
    final StringWriter result = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(result);
    aThrowable.printStackTrace(printWriter);
    printWriter.flush();
    return result.toString();
  }
}
