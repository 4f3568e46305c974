/*
 * Stand-in for the org.json copy inside the Sina Weibo SDK (weibo4android): not the vendor's code.
 * Written from the calls the app makes (User), with just the members it uses.
 */
package com.taltato.openInterface.weibo4andriod.org.json;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A flat set of named values, read back as text or int.
 */
public class JSONObject {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public String getString(String key) {
        Object o = map.get(key);
        if (o == null) {
            throw new NoSuchElementException("JSONObject[\"" + key + "\"] not found.");
        }
        return o.toString();
    }

    public int getInt(String key) {
        Object o = map.get(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return Integer.parseInt(getString(key));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(e.getKey())).append(':');
            Object v = e.getValue();
            sb.append(v instanceof Number || v instanceof Boolean ? v.toString() : quote(v.toString()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < ' ') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
