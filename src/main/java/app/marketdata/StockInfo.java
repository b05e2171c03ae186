/*
 * Describes one stock: its code, level, position and names in three languages. setFullEnName,
 * setFullScName and setFullTcName each take a label such as "123 - Alpha Ltd", keep it whole as
 * the full name, and split it on " - " into a short name. The first of these setters given a label
 * that splits fills displayCode as well. getName and getFullName pick among these names by the
 * current language setting. Sorting goes by position parsed as a number, while equals and hashCode
 * go by code alone.
 */
package app.marketdata;

import com.talrotia.library.external.utils.SettingLibHelper;

public class StockInfo implements Comparable {

    String code;
    /**
     * Starts as "" rather than null, so getName falls back to "" until setFullEnName runs; passing
     * null to that setter makes it null.
     */
    String enName = "";
    String fullEnName = null;
    String fullTcName = null;
    String fullScName = null;
    String level;
    String position;
    String tcName;
    String scName;
    Integer underlyingStockCode = 0;
    /**
     * Starts empty, so the first full-name setter whose label contains " - " fills it; later
     * setters leave a non-empty value alone.
     */
    String displayCode = "";

    @Override
    public int compareTo(Object another) {
        // The raw Comparable accepts any Object, so this cast throws ClassCastException for
        // anything that is not a StockInfo.
        StockInfo mStockInfo = (StockInfo) another;
        Integer thisCompare = 0;
        Integer anotherCompare = 0;
        try {
            // A null or non-numeric position makes parseInt throw, and the catch leaves 0.
            // Positions "3", "abc" and null therefore sort as "abc" and null (both 0) before "3".
            thisCompare = Integer.parseInt(this.position);
        } catch (Exception e) {
            // not a number: compare as 0
        }
        try {
            anotherCompare = Integer.parseInt(mStockInfo.getPosition());
        } catch (Exception e) {
            // not a number: compare as 0
        }
        return thisCompare.compareTo(anotherCompare);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StockInfo)) {
            return false;
        }
        String otherCode = ((StockInfo) o).code;
        // Equality uses code alone, which matches hashCode below, so stocks can serve as keys in
        // hash collections; two null codes count as equal.
        return otherCode == null ? this.code == null : otherCode.equals(this.code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    /**
     * SC selects the simplified name, TC the traditional and ENG the English, and any other
     * value gives "". There is no fallback, so the result may be null.
     */
    public String getFullName() {
        return SettingLibHelper.checkLan(SettingLibHelper.SC) ? fullScName
                : SettingLibHelper.checkLan(SettingLibHelper.TC) ? fullTcName : SettingLibHelper.checkLan(
                SettingLibHelper.ENG) ? fullEnName : "";
    }

    public String getName() {
        // English is the base. TC or SC replaces it only with a non-null, non-empty localized
        // name, so a stock missing its Chinese name still shows English. The two checks run in
        // turn, so if both report true the SC name wins.
        String name = getEnName();
        if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
            name = getTcName() != null && getTcName().length() > 0 ? getTcName() : name;
        }
        if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            name = getScName() != null && getScName().length() > 0 ? getScName() : name;
        }
        return name;
    }

    public void setFullEnName(String fullEnName) {
        this.fullEnName = fullEnName;
        // With no separator in the label, the short name is the whole label.
        this.enName = fullEnName;
        if (fullEnName != null) {
            // " - " holds no regex metacharacters, so split breaks at each literal
            // space-hyphen-space. "123 - Alpha Ltd" gives ["123", "Alpha Ltd"]. For "A - B - C"
            // only "B" is kept as the short name.
            String[] temp = fullEnName.split(" - ");
            if (temp.length >= 2) {
                enName = temp[1];
                if (null == displayCode || displayCode.length() < 1)
                    displayCode = temp[0];
            }
        }
    }

    public void setFullScName(String fullScName) {
        this.fullScName = fullScName;
        this.scName = fullScName;
        if (fullScName != null) {
            String[] temp = fullScName.split(" - ");
            if (temp.length >= 2) {
                // Same split as setFullEnName: the part between the first and second " - " becomes
                // the short simplified name.
                scName = temp[1];
                if (null == displayCode || displayCode.length() < 1)
                    displayCode = temp[0];
            }
        }
    }

    public void setFullTcName(String fullTcName) {
        this.fullTcName = fullTcName;
        this.tcName = fullTcName;
        if (fullTcName != null) {
            String[] temp = fullTcName.split(" - ");
            if (temp.length >= 2) {
                // Same split again, filling the short traditional name and possibly displayCode.
                tcName = temp[1];
                if (null == displayCode || displayCode.length() < 1)
                    displayCode = temp[0];
            }
        }
    }

    @Override
    public String toString() {
        String str = "";
        str += "level: " + level;
        str += " ,code: " + code;
        str += " ,enName: " + enName;
        str += " ,tcName: " + tcName;
        str += " ,scName: " + scName;
        str += " ,position: " + position;
        // Prints the same fixed separator that the full-name setters split on.
        str += " ,SpererateString: " + " - ";
        str += " ,fullEnName: " + fullEnName;
        str += " ,fullTcName: " + fullTcName;
        str += " ,fullScName: " + fullScName;
        str += " ,underlyingStockCode: " + underlyingStockCode;
        str += "\n";
        return str;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public String getEnName() {
        return enName;
    }

    public String getLevel() {
        return level;
    }

    public String getPosition() {
        return position;
    }

    public String getScName() {
        return scName;
    }

    public String getTcName() {
        return tcName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPosition(String position) {
        this.position = position;
    }

}
