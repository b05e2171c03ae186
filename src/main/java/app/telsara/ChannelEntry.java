/*
 * Holds one menu entry's display text, type and value as strings, each starting empty, with plain
 * getters and setters that ChannelFragment uses to fill list rows.
 */
package app.telsara;

public class ChannelEntry {

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value =  value;
    }


    String text = "", type="", value="";
}
