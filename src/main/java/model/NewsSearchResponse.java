package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the news search (cl_url_news_search_*), read with Gson (only @Expose fields):
 * {"succeed":"true","rows":[{"topic","headline","newsdate","refid","language","datatype"}]}.
 */
public class NewsSearchResponse {
    @Expose
    @SerializedName("succeed")
    private String succeed;
    @Expose
    @SerializedName("rows")
    private List<NewsRow> rows;

    public String getSucceed() {
        return succeed;
    }

    public List<NewsRow> getRows() {
        return rows == null ? new ArrayList<NewsRow>() : rows;
    }

    /** True when the reply holds rows and every row has a headline and a reference id. */
    public boolean isRowDataValid() {
        if (rows == null) {
            return false;
        }
        for (NewsRow row : rows) {
            if (row == null || row.headline == null || row.refid == null) {
                return false;
            }
        }
        return true;
    }

    public static class NewsRow {
        @Expose
        @SerializedName("topic")
        private String topic;
        @Expose
        @SerializedName("headline")
        private String headline;
        @Expose
        @SerializedName("newsdate")
        private String newsdate;
        @Expose
        @SerializedName("refid")
        private String refid;
        @Expose
        @SerializedName("language")
        private String language;
        /** N = news, H = house view, R = rumours, C = commentary. */
        @Expose
        @SerializedName("datatype")
        private String datatype;

        public String getTopic() {
            return topic == null ? "" : topic;
        }

        public String getHeadline() {
            return headline;
        }

        public String getNewsDate() {
            return newsdate;
        }

        public String getRefID() {
            return refid;
        }

        public String getLanguage() {
            return language;
        }

        /** The section name shown as the row's tag. */
        public String getDatatypeText() {
            if ("H".equals(datatype)) return "House View";
            if ("R".equals(datatype)) return "Rumours";
            if ("C".equals(datatype)) return "Commentary";
            return "News";
        }
    }
}
