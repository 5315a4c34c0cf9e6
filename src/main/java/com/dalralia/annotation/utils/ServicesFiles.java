/*
 * Reads and writes service description files in two formats: a JSON document that Gson parses into
 * a caller-supplied type, and a plain list with one name per line and # comments. The readers
 * print read and parse errors and return whatever they gathered, which is null for JSON or a
 * partial set for plain lists. Failures on close and all write failures are rethrown unchecked
 * through sneakyThrow. The writers flush but leave the stream open for the caller to close.
 */
package com.dalralia.annotation.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class ServicesFiles {

  private ServicesFiles() {}

  public static String getPath(String serviceName) {
    return "META-INF/m_services//" + serviceName;
  }

  /**
   * Lines are joined with no separator before parsing. An empty stream, or content Gson rejects,
   * returns null.
   */
  public static <T> T readJsonServiceFile(InputStream inputStream, TypeToken<T> token) {
    T descriptions = null;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));


      StringBuilder sb = new StringBuilder();
      String temp = null;
      // 一次读入一行，直到读入null为文件结束
      while ((temp = reader.readLine()) != null) {
        sb.append(temp);
      }

      if (sb.length() > 0) {
        String json = sb.toString().trim();
        try {
          Gson gson = new Gson();
          descriptions = gson.fromJson(json, token.getType());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Only a failure on close escapes, and it is rethrown unchecked.
          throw sneakyThrow(e);
        }
      }
    }
    return descriptions;
  }


  /**
   * Text after '#' is cut off, lines are trimmed and blanks skipped. The HashSet drops duplicates
   * and order, so "a.B # x" and "a.B" give the single entry "a.B".
   */
  public static Set<String> readServiceFile(InputStream inputStream) {
    HashSet<String> descriptions = new HashSet<>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
      String line;
      while ((line = reader.readLine()) != null) {
        int commentStart = line.indexOf('#');
        if (commentStart >= 0) {
          line = line.substring(0, commentStart);
        }
        line = line.trim();
        if (!line.isEmpty()) {
          descriptions.add(line);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          throw sneakyThrow(e);
        }
      }
    }
    return descriptions;
  }

  public static <T> void writeJsonServiceFile(T bean, OutputStream output) {
    try {
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
      Gson gson = new Gson();
      writer.write(gson.toJson(bean));
      // Flushing pushes the buffered characters into output without closing it, so ownership of
      // the stream stays with the caller.
      writer.flush();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }


  public static void writeServiceFile(Collection<String> services, OutputStream output) {
    try {
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
      for (String service : services) {
        writer.write(service);
        writer.newLine();
      }
      writer.flush();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // At call sites E is inferred as RuntimeException, so the compiler needs no throws clause. The
    // cast is erased, so the original checked exception is what actually propagates.
    throw (E) thrown;
  }
}
