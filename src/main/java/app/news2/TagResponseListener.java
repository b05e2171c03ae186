/*
 * Volley string listener base that carries a position or a tag, whichever constructor set.
 */
package app.news2;

import com.android.volley.Response;

public abstract class TagResponseListener implements Response.Listener<String> {
    public int position;
    public String tag;
    public TagResponseListener(int position) {
        this.position = position;
    }
    public TagResponseListener(String tag){
        this.tag = tag;
    }
}
