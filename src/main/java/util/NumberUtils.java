/*
 * Parses a decimal long, returning the default on null, malformed or out-of-range input.
 */
package util;

public final class NumberUtils {

  public static long parseLongOr(String string, long defValue) {
    try {
      return Long.parseLong(string);
    } catch (Exception e) {
      return defValue;
    }
  }

}
