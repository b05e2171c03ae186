package app.news2;

import com.android.volley.Response;

/**
 * Reply listener of a news request that remembers which page (index) or which article (key) asked;
 * the other stays at its default.
 */
public abstract class NewsResponseCallback implements Response.Listener<String> {
    public int index;
    public String key;
    public NewsResponseCallback(int index) {
        this.index = index;
    }
    public NewsResponseCallback(String key) {
        this.key = key;
    }
}
