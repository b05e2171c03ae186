/*
 * Holds one notification's fields as plain strings plus an int index, filled through setters. Only
 * body, content, create_time, idx, linkType, title and url have getters.
 */
package notification;

public class NotificationMessage {
    private String body;
    private String content;
    private String create_time;
    private String linkType;
    private String title;
    private String url;
    /**
     * These four fields have setters but no getters in this class.
     */
    private String destination,id,notify_code,promotion_id;
    /**
     * An int, so it reads 0 until setIdx is called.
     */
    private int idx;

    public String getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIdx() {
        return idx;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
    public void setNotify_code(String notify_code) {
        this.notify_code = notify_code;
    }

    public void setPromotion_id(String promotion_id) {
        this.promotion_id = promotion_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
