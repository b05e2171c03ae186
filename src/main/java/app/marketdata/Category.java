/*
 * Plain data holder for a category: a level, names in English, simplified and traditional Chinese,
 * and an array of codes. Each is filled through a setter and read through a getter, with getName
 * choosing a name by the current language setting and toString joining the level and the three
 * names for display.
 */
package app.marketdata;

import com.talrotia.library.external.utils.SettingLibHelper;

public class Category {

    String enName;
    String level;
    String scName;
    String tcName;
    /**
     * setS_Codes stores the caller's array reference and getS_Codes returns that same array, so
     * changes made through either side are seen by both.
     */
    String[] sCodes;

    /**
     * SC gives the simplified name, ENG the English, and anything else falls back to the
     * traditional name. No empty check is made, so null can be returned.
     */
    public String getName() {
        return SettingLibHelper.checkLan(SettingLibHelper.SC) ? getScName() : SettingLibHelper.checkLan(SettingLibHelper.ENG)
                ? getEnName() : getTcName();
    }

    @Override
    public String toString() {
        String str = "";
        str += "level = " + getLevel();
        str += ", enName = " + getEnName();
        str += ", tcName = " + getTcName();
        str += ", scName = " + getScName();
        return str;
    }

    public String getEnName() {
        return enName;
    }

    public String getLevel() {
        return level;
    }

    public String[] getS_Codes() {
        return sCodes;
    }

    public String getScName() {
        return scName;
    }

    public String getTcName() {
        return tcName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setS_Codes(String[] sCodes) {
        this.sCodes = sCodes;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

}
