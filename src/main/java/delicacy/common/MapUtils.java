/*
 * Serializes maps into JSON-style text and URL query strings. toJSON wraps the member list from
 * toJSONString in braces, and toJSONString walks each entry, recursing into nested maps, including
 * maps held in arrays or lists. Other values go to appendPrimitives, which quotes and escapes
 * strings through appendString and turns dates into marked strings through __wrapDate. appendToUrl
 * reuses the same entry walk but keeps only scalar values, which it URL-encodes as query
 * parameters.
 */
package delicacy.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MapUtils {

    /**
     * Wraps a single original/replacement pair in a one-element array, so callers that take an
     * array of pairs can pass one replacement.
     */
    public static KeyValuePair[] generateReplacement(String original, String replacement) {
        KeyValuePair[] kvps = new KeyValuePair[1];
        KeyValuePair  kvp = new KeyValuePair();
        kvp.setKey(original);
        kvp.setValue(replacement);
        kvps[0] = kvp;
        return kvps;
    }

    /**
     * Converts underscore-separated text to camel case: each underscore is dropped and the
     * character after it is upper-cased, while every other character is lower-cased, so
     * "USER_NAME" becomes "userName". Null input gives null and empty input gives an empty string.
     */
    public static String formatBeanName(String src) {
        StringBuilder sb = new StringBuilder();
        if(src == null) return null;
        int len = src.length();
        if(len == 0) return sb.toString();
        for(int i=0; i<len; i++) {
            char ch = src.charAt(i);
            if(ch == '_') {
                // The index moves past the underscore; when the underscore is the last character
                // the loop ends with nothing appended, so "A_" gives "a".
                if(++i == len) break;
                ch = src.charAt(i);
                sb.append(Character.toUpperCase(ch));
            } else {
                sb.append(Character.toLowerCase(ch));
            }
        }
        return sb.toString();
    }

    public static String toJSON(Map data) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(toJSONString(data));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Produces only the comma-separated members, without braces, in the map's keySet order.
     * Entries with null values are left out entirely, and the comma flag is set only after a
     * member is written, so no separator leads the output.
     */
    public static String toJSONString(Map data) {
        StringBuilder sb = new StringBuilder();
        boolean comma = false;
        for(Object key : data.keySet()) {
            Object val = data.get(key);
            if(val == null) continue;
            if(comma) {
                sb.append(", ");
            } else {
                comma = true;
            }
            GenericBase.appendName(sb, key.toString());
            sb.append(":");
            if(val instanceof Map) {
                sb.append(toJSON((Map)val));
            } else if(val instanceof Object[]) {
                sb.append("[");
                Object[] valarray = (Object[])val;
                for(int i=0; i<valarray.length; i++) {
                    if(i>0) {
                        sb.append(", ");
                    }
                    // Map elements are rendered as objects; every other element goes to
                    // appendPrimitives, so a null element is written as the bare text null rather
                    // than being skipped as null map values are.
                    if(valarray[i] instanceof Map) {
                        sb.append(toJSON((Map)valarray[i]));
                    } else {
                        appendPrimitives(sb, valarray[i]);
                    }
                }
                sb.append("]");
            } else if(val instanceof List) {
                List ll = (List)val;
                sb.append("[");
                int count = 0;
                for(Object v : ll) {
                    if(count>0) {
                        sb.append(", ");
                    }
                    if(v instanceof Map) {
                        sb.append(toJSON((Map)v));
                    } else {
                        appendPrimitives(sb, v);
                    }
                    count++;
                }
                sb.append("]");
            } else {
                appendPrimitives(sb, val);
            }
        }
        return sb.toString();
    }

    /**
     * Strings are quoted and escaped and dates are wrapped; anything else goes through
     * StringBuilder.append(Object), so numbers and booleans appear bare and null appears as null.
     */
    public static void appendPrimitives(StringBuilder sb, Object val) {
        if(val instanceof String) {
            appendString(sb, val);
        } else if(val instanceof Date) {
            sb.append(__wrapDate((Date)val));
        } else {
            sb.append(val);
        }
    }

    /**
     * Only non-null values that are not maps, arrays or lists become parameters. Skipped entries
     * do not advance the counter, so the first kept one still gets "?". For example, url "/p" with
     * {a=1, b="x y"} gives "/p?a=1&b=x+y". Keys are appended without encoding.
     */
    public static String appendToUrl(Map data, String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        int count = 0;
        for(Object key : data.keySet()) {
            Object val = data.get(key);
            if(val == null) continue;
            if(val instanceof Map || val instanceof Object[] || val instanceof List) {
                continue;
            } else {
                if(count == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                count++;
                sb.append(key.toString());
                sb.append("=");
                sb.append(URLEncoder.encode(val.toString(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    public static void appendString(StringBuilder sb, Object val) {
        // A null value is written as an empty quoted string.
        String ss = val == null ? "" : val.toString();
        sb.append("\"");
        sb.append(GenericBase.escapeString(ss));
        sb.append("\"");
    }

    /**
     * Emits the date as a quoted string of the marker text followed by epoch milliseconds, so a
     * time of 1000 ms gives "__DATE__1000" inside quotes.
     */
    public static String __wrapDate(Date val) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append("__DATE__");
        sb.append(val.getTime());
        sb.append("\"");
        return sb.toString();
    }

}
