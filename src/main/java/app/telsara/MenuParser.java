/*
 * Downloads an XML menu over HTTP and turns it into a map from each section's name attribute to
 * its item entries, each holding trimmed text plus the type and value attributes. The URL is read
 * from a static field on each call, and each call builds a fresh map.
 */
package app.telsara;

import android.util.Log;

import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the BSTV channel menu from the brokerage-services server and groups its entries by
 * section. The menu is XML:
 * {@code <menu><section name="FinTV"><item type="video|page|phone" value="...">text</item></section></menu>}.
 * Blocking; call it off the main thread. Any failure gives an empty map.
 */
public class MenuParser {
    private static final String TAG = "MenuParser";
    /**
     * This field is public and mutable, so assigning it changes the source for later calls. Its
     * default is fixed once, when the class loads.
     */
    public static String menuListUrl = TelsaRaAPI.mobileBaseUrl + "/MenuList.xml";

    public HashMap<String, ArrayList<ChannelEntry>> parseMenuList() {
        HashMap<String, ArrayList<ChannelEntry>> menu = new HashMap<>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(menuListUrl).openConnection();
            // Both limits are 15000 ms, so a stalled server ends the call with an exception that
            // the catch below handles.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // getElementsByTagName matches at any depth, so items inside a nested section also
            // count for the outer section.
            NodeList sections = doc.getElementsByTagName("section");
            for (int i = 0; i < sections.getLength(); i++) {
                Element section = (Element) sections.item(i);
                ArrayList<ChannelEntry> entries = new ArrayList<>();
                NodeList items = section.getElementsByTagName("item");
                for (int j = 0; j < items.getLength(); j++) {
                    Element item = (Element) items.item(j);
                    ChannelEntry entry = new ChannelEntry();
                    // getTextContent includes the text of child elements, and the trim runs after
                    // that.
                    entry.setText(item.getTextContent().trim());
                    entry.setType(item.getAttribute("type"));
                    entry.setValue(item.getAttribute("value"));
                    entries.add(entry);
                }
                // A missing name gives an empty key, and a repeated name replaces the earlier
                // section's list.
                menu.put(section.getAttribute("name"), entries);
            }
        } catch (Exception e) {
            Log.e(TAG, "menu list failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return menu;
    }
}
