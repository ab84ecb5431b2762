/*
 * Parses JSON text by recursive descent over one cursor, pos, which value, skip, peek and expect
 * all advance, and writes Maps, Lists, Strings and other values back out as compact JSON. parse
 * reads a single value, skips trailing whitespace and rejects any text left over. Failures surface
 * as IllegalArgumentException carrying the cursor offset. Whole-number literals such as 42 become
 * Long, while 4.0 or 1e3 become Double.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer for the arcade stand-in server: objects become LinkedHashMaps
 * (key order kept), arrays ArrayLists, whole numbers Longs, other numbers Doubles.
 */
final class Json {
  private final String text;
  private int pos;

  private Json(String text) {
    this.text = text;
  }

  static Object parse(String text) {
    Json json = new Json(text);
    Object value = json.value();
    json.skip();
    if (json.pos != text.length()) {
      throw json.error("trailing text");
    }
    return value;
  }

  static String write(Object value) {
    StringBuilder out = new StringBuilder();
    write(out, value);
    return out.toString();
  }

  private static void write(StringBuilder out, Object value) {
    if (value instanceof Map) {
      out.append('{');
      String sep = "";
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        out.append(sep);
        write(out, String.valueOf(e.getKey()));
        out.append(':');
        write(out, e.getValue());
        sep = ",";
      }
      out.append('}');
    } else if (value instanceof List) {
      out.append('[');
      String sep = "";
      for (Object item : (List<?>) value) {
        out.append(sep);
        write(out, item);
        sep = ",";
      }
      out.append(']');
    } else if (value instanceof String) {
      out.append('"');
      for (char c : ((String) value).toCharArray()) {
        switch (c) {
          case '"': out.append("\\\""); break;
          case '\\': out.append("\\\\"); break;
          case '\n': out.append("\\n"); break;
          case '\r': out.append("\\r"); break;
          case '\t': out.append("\\t"); break;
          default:
            if (c < 0x20) {
              out.append(String.format("\\u%04x", (int) c));
            } else {
              out.append(c);
            }
        }
      }
      out.append('"');
    } else {
      out.append(value); // Number, Boolean or null
    }
  }

  private Object value() {
    skip();
    if (pos >= text.length()) {
      throw error("unexpected end");
    }
    char c = text.charAt(pos);
    if (c == '{') {
      Map<String, Object> map = new LinkedHashMap<>();
      pos++;
      skip();
      if (peek('}')) {
        return map;
      }
      do {
        skip();
        Object key = value();
        if (!(key instanceof String)) {
          throw error("key expected");
        }
        skip();
        expect(':');
        map.put((String) key, value());
        skip();
      } while (peek(','));
      expect('}');
      return map;
    }
    if (c == '[') {
      List<Object> list = new ArrayList<>();
      pos++;
      skip();
      if (peek(']')) {
        return list;
      }
      do {
        list.add(value());
        skip();
      } while (peek(','));
      expect(']');
      return list;
    }
    if (c == '"') {
      StringBuilder out = new StringBuilder();
      pos++;
      while (text.charAt(pos) != '"') {
        char ch = text.charAt(pos++);
        if (ch == '\\') {
          ch = text.charAt(pos++);
          switch (ch) {
            case 'n': ch = '\n'; break;
            case 'r': ch = '\r'; break;
            case 't': ch = '\t'; break;
            case 'b': ch = '\b'; break;
            case 'f': ch = '\f'; break;
            case 'u': ch = (char) Integer.parseInt(text.substring(pos, pos + 4), 16); pos += 4; break;
            default: break; // \" \\ \/
          }
        }
        out.append(ch);
      }
      pos++;
      return out.toString();
    }
    for (String word : new String[] {"true", "false", "null"}) {
      if (text.startsWith(word, pos)) {
        pos += word.length();
        return word.equals("null") ? null : Boolean.valueOf(word);
      }
    }
    int start = pos;
    while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
      pos++;
    }
    String number = text.substring(start, pos);
    if (number.isEmpty()) {
      throw error("value expected");
    }
    return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
  }

  private void skip() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private boolean peek(char c) {
    if (pos < text.length() && text.charAt(pos) == c) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(char c) {
    if (!peek(c)) {
      throw error("'" + c + "' expected");
    }
  }

  private IllegalArgumentException error(String message) {
    return new IllegalArgumentException("JSON: " + message + " at " + pos);
  }
}
