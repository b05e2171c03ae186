/*
 * Reads a properties resource from the classpath folder config/ into a plain String map, and can
 * split each value on commas into an array. A read failure is printed, and whatever entries were
 * collected by then are returned, which is often an empty map.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertyLoader {

    public static Map<String, String[]> construct(Map<String, String> map) {
        Map<String, String[]> result = new HashMap<>();
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // String.split drops trailing empty fields, so "a,b," becomes [a, b]. A null value
            // throws NullPointerException.
            result.put(entry.getKey(), entry.getValue().split(","));
        }
        return result;
    }

    public static Map<String, String> readValues(String file) {
        Properties p = new Properties();
        Map<String, String> result = new HashMap<>();
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(PropertyLoader.class.getClassLoader().getResourceAsStream("config/" + file));
            p.load(is);
            Iterator iter = p.keySet().iterator();
            while (iter.hasNext()) {
                // Keys loaded from a properties stream are Strings, so this cast holds for what
                // load puts in.
                String key = (String) iter.next();
                result.put(key, p.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
