/*
 * Static helpers in two groups. Resource lookups format through the context given to init or
 * through a passed context. The pure helpers (emptiness checks, URL encoding, MD5 hashing and URI
 * decoding) need no context. The many getString and format overloads all end in Context.getString
 * and differ only in which context they use.
 */
package com.talmelio.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String resources and small string helpers. Resource
 * lookups use the application context given to init.
 */
public final class Strings {
  private static Context context;

  public static void init(Context context) {
    Strings.context = context;
  }

  public static String getString(int resId) {
    return context.getString(resId);
  }

  /** Resources use positional arguments, for example %1$s. */
  public static String getString(int resId, Object... args) {
    // args is passed on as the varargs array, so getString(id, "x", 3) fills %1$s with x and %2$d
    // with 3.
    return context.getString(resId, args);
  }

  public static String getString(Context context, int resId, Object[] args) {
    return context.getString(resId, args);
  }

  public static String getFormattedString(Context context, int resId, Object[] args) {
    return context.getString(resId, args);
  }

  public static String format(Context context, int resId, Object... args) {
    return context.getString(resId, args);
  }

  public static String format(int resId, Object... args) {
    return context.getString(resId, args);
  }

  public static String get(int resId) {
    return context.getString(resId);
  }

  /** Turns a flag's string resource id into its text. */
  public static String fromFlag(Integer resId) {
    return context.getString(resId.intValue());
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  /** True for null, empty or whitespace only. */
  public static boolean isBlank(String s) {
    // trim drops every character up to and including the space, so a tab followed by a newline
    // counts as blank, while isEmpty calls it non-empty.
    return s == null || s.trim().length() == 0;
  }

  public static boolean hasText(String s) {
    return !isBlank(s);
  }

  /** Null-safe equals: two nulls are equal. */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /** URL-encodes a value as UTF-8, for example "a b&c" gives "a+b%26c". */
  public static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this exception is not expected to be thrown.
      throw new IllegalStateException(e);
    }
  }

  /** Lowercase hex MD5 of the UTF-8 bytes, 32 characters. */
  public static String hash(String s) {
    try {
      final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
      // Signum 1 keeps the digest positive, and %032x restores leading zeros, so a digest whose
      // first byte is 0x00 still gives 32 characters.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Decodes %XX escapes left in a request path, for example "a%20b.swf" gives "a b.swf". */
  public static String resolveFilePath(String path) {
    return Uri.decode(path);
  }
}
