package app.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.news.NewsArticle;
import app.news.NewsMessage;

/**
 * Parses the content server's news JSON (news_list, news_commentary, news_related, rumours,
 * broker reports, feature topics, notifications, author lists, article details).
 * <p>
 * A list reply is an object whose "content" array holds one object per article, newest first.
 * Each article becomes a map of its fields with text values (JSON null as ""); nested arrays of
 * objects (such as "relresreport") become lists of such maps. Articles are grouped into sections
 * by day: the text before the first space of "newsdate" ("2026-12-17 10:30" gives "2026-12-17"),
 * or for feature articles that of "timestamp" ("17/12/2026 10:30" gives "17/12/2026", the form
 * the features page formats for its day headers). Section keys keep the order of first
 * appearance. If parsing fails, what was read so far stays filled in.
 */
public class FeatureNewsParser {

    private static final String CONTENT = "content";

    /**
     * Fills sectionKeys, itemsBySection and rawItems (all articles in order) and returns the paging
     * cursor: "newsid", "newsdate" and "newsdate2" of the last article (empty map for no article).
     */
    public static HashMap<String, Object> formatNewsList(String result, List<String> sectionKeys,
                                                         Map<String, ArrayList<HashMap<String, Object>>> itemsBySection,
                                                         List<HashMap<String, Object>> rawItems) {
        HashMap<String, Object> cursor = new HashMap<String, Object>();
        for (HashMap<String, Object> item : readContent(result)) {
            addToSection(dayOf(item.get("newsdate")), item, sectionKeys, itemsBySection);
            rawItems.add(item);
            putCursor(cursor, item);
        }
        return cursor;
    }

    /**
     * Like formatNewsList for broker reports. codes receives, once each, the stock codes of the
     * reports ("code" of each "relresreport" entry; empty and "0" left out).
     */
    public static HashMap<String, Object> formatBrokerNewsList(String result, List<String> sectionKeys,
                                                               Map<String, ArrayList<HashMap<String, Object>>> itemsBySection,
                                                               ArrayList<HashMap<String, Object>> rawItems, List<String> codes) {
        HashMap<String, Object> cursor = new HashMap<String, Object>();
        for (HashMap<String, Object> item : readContent(result)) {
            if (!(item.get("relresreport") instanceof ArrayList)) {
                item.put("relresreport", new ArrayList<HashMap<String, String>>());
            }
            for (HashMap<String, String> report : (ArrayList<HashMap<String, String>>) item.get("relresreport")) {
                String code = report.get("code");
                if (code != null && !"".equals(code) && !"0".equals(code) && !codes.contains(code)) {
                    codes.add(code);
                }
            }
            addToSection(dayOf(item.get("newsdate")), item, sectionKeys, itemsBySection);
            rawItems.add(item);
            putCursor(cursor, item);
        }
        return cursor;
    }

    /**
     * Feature articles ("hl", "timestamp", "cattitle", "newsid", "images"), grouped by the day of
     * "timestamp". Only the latest list mixes topics, so only there each row keeps its "cattitle".
     */
    public static void formatFeatureNewsList(String result, ArrayList<String> sectionKeys,
                                             HashMap<String, ArrayList<HashMap<String, Object>>> itemsBySection,
                                             ArrayList<HashMap<String, Object>> featureItems, boolean isLatest) {
        for (HashMap<String, Object> item : readContent(result)) {
            if (!isLatest) {
                item.put("cattitle", "");
            }
            addToSection(dayOf(item.get("timestamp")), item, sectionKeys, itemsBySection);
            featureItems.add(item);
        }
    }

    /**
     * News pushes of the notification centre, one NewsMessage per "content" entry ("lang", "date",
     * "refid", "msg", "msgid", "typeid"), grouped by the day of "date".
     */
    public static void formatNotification(String result, List<String> sectionKeys, Map<String, List<NewsMessage>> sectionItems) {
        for (HashMap<String, Object> item : readContent(result)) {
            NewsMessage message = new NewsMessage();
            message.setLang(text(item.get("lang")));
            message.setDate(text(item.get("date")));
            message.setRefid(text(item.get("refid")));
            message.setMsg(text(item.get("msg")));
            message.setMsgId(text(item.get("msgid")));
            message.setTypeId(text(item.get("typeid")));
            String key = dayOf(item.get("date"));
            List<NewsMessage> list = sectionItems.get(key);
            if (list == null) {
                list = new ArrayList<NewsMessage>();
                sectionItems.put(key, list);
                sectionKeys.add(key);
            }
            list.add(message);
        }
    }

    /**
     * Commentary authors for both languages. The reply is {"tc":[...], "sc":[...]}, one object per
     * author ("author", "title", "image", "date", "type", "shareurl"). For each language
     * langAuthors gets a map with NewsAuthorUtils' keys: "all" (author name to NewsArticle), "type"
     * (type to its authors) and "key" (the types in order).
     */
    public static void formatNewsAuthors(Map<String, Map<String, Object>> langAuthors, String result) {
        if (langAuthors == null || result == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            String[] langs = {"tc", "sc"};
            for (String lang : langs) {
                JSONArray array = json.optJSONArray(lang);
                if (array == null) {
                    continue;
                }
                Map<String, NewsArticle> all = new HashMap<String, NewsArticle>();
                Map<String, List<NewsArticle>> byType = new HashMap<String, List<NewsArticle>>();
                List<String> types = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String type = obj.optString("type");
                    NewsArticle article = new NewsArticle(obj.optString("author"), obj.optString("title"),
                            obj.optString("image"), obj.optString("date"), type, obj.optString("shareurl"));
                    all.put(article.getAuthor(), article);
                    List<NewsArticle> list = byType.get(type);
                    if (list == null) {
                        list = new ArrayList<NewsArticle>();
                        byType.put(type, list);
                        types.add(type);
                    }
                    list.add(article);
                }
                Map<String, Object> langMap = new HashMap<String, Object>();
                langMap.put("all", all);
                langMap.put("type", byType);
                langMap.put("key", types);
                langAuthors.put(lang, langMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Related headlines of a stock: the articles of the reply, in order.
     */
    public static ArrayList<HashMap<String, Object>> getHeadline(String result) {
        return readContent(result);
    }

    /**
     * The bookmarked articles the collection request returns, in order.
     */
    public static ArrayList<HashMap<String, Object>> getHeadlineOnly4Collection(String result) {
        return readContent(result);
    }

    /**
     * One feature article: its fields ("newsid", "hl", "content"...) as a map.
     */
    public static HashMap<String, Object> getFeatureContent(String result) {
        return getJsonObject(result);
    }

    /**
     * The top-level fields of an object reply (an article: "refid", "oldnewsid", "language",
     * "content"...), or an empty map when the reply is not a JSON object.
     */
    public static HashMap<String, Object> getJsonObject(String result) {
        try {
            return toMap(new JSONObject(result));
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, Object>();
        }
    }

    //-----------------------------------------------------------------------------

    private static ArrayList<HashMap<String, Object>> readContent(String result) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (result == null) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(result).getJSONArray(CONTENT);
            for (int i = 0; i < array.length(); i++) {
                list.add(toMap(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = obj.get(key);
            if (value instanceof JSONArray && isObjectArray((JSONArray) value)) {
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, String> entry = new HashMap<String, String>();
                    JSONObject child = array.getJSONObject(i);
                    Iterator<String> keys = child.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        entry.put(k, child.isNull(k) ? "" : String.valueOf(child.get(k)));
                    }
                    list.add(entry);
                }
                map.put(key, list);
            } else {
                map.put(key, obj.isNull(key) ? "" : String.valueOf(value));
            }
        }
        return map;
    }

    private static boolean isObjectArray(JSONArray array) {
        return array.length() > 0 && array.opt(0) instanceof JSONObject;
    }

    private static void addToSection(String key, HashMap<String, Object> item, List<String> sectionKeys,
                                     Map<String, ArrayList<HashMap<String, Object>>> itemsBySection) {
        ArrayList<HashMap<String, Object>> list = itemsBySection.get(key);
        if (list == null) {
            list = new ArrayList<HashMap<String, Object>>();
            itemsBySection.put(key, list);
        }
        if (!sectionKeys.contains(key)) {
            sectionKeys.add(key);
        }
        list.add(item);
    }

    private static void putCursor(HashMap<String, Object> cursor, HashMap<String, Object> item) {
        String[] keys = {"newsid", "newsdate", "newsdate2"};
        for (String key : keys) {
            if (item.containsKey(key)) {
                cursor.put(key, item.get(key));
            }
        }
    }

    private static String dayOf(Object date) {
        String text = text(date).trim();
        int space = text.indexOf(' ');
        return space > 0 ? text.substring(0, space) : text;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
