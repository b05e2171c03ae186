/*
 * Holds five moving-average periods, 10, 20, 50, 100 and 250, each paired by number with an on
 * flag, plus an integer type defaulting to 0. Only the fifth flag starts off. The full constructor
 * passes every value through its setter, and no setter validates, so zero or negative periods and
 * any type value are stored unchanged.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

/**
 * MA/EMA parameter
 *
 */
public class MaParameter extends TiParameter {

    int day1 = 10;
    int day2 = 20;
    int day3 = 50;
    int day4 = 100;
    int day5 = 250;
    /**
     * Stored without range checks.
     */
    int type = 0;
    boolean sma1 = true;
    boolean sma2 = true;
    boolean sma3 = true;
    boolean sma4 = true;
    boolean sma5 = false;

    public MaParameter() {
    }

    /**
     * Arguments come as the five periods, then type, then the five flags in the same order as the
     * periods.
     */
    public MaParameter(int day1, int day2, int day3, int day4, int day5, int type, boolean sma1, boolean sma2, boolean sma3, boolean sma4, boolean sma5) {
        setDay1(day1);
        setDay2(day2);
        setDay3(day3);
        setDay4(day4);
        setDay5(day5);
        setType(type);
        setSma1(sma1);
        setSma2(sma2);
        setSma3(sma3);
        setSma4(sma4);
        setSma5(sma5);
    }

    public int getDay1() {
        return day1;
    }

    public int getDay2() {
        return day2;
    }

    public int getDay3() {
        return day3;
    }

    public int getDay4() {
        return day4;
    }

    public int getDay5() {
        return day5;
    }

    public boolean getSma1() {
        return sma1;
    }

    public boolean getSma2() {
        return sma2;
    }

    public boolean getSma3() {
        return sma3;
    }

    public boolean getSma4() {
        return sma4;
    }

    public boolean getSma5() {
        return sma5;
    }

    public int getType() {
        return type;
    }

    public void setDay1(int day1) {
        this.day1 = day1;
    }

    public void setDay2(int day2) {
        this.day2 = day2;
    }

    public void setDay3(int day3) {
        this.day3 = day3;
    }

    public void setDay4(int day4) {
        this.day4 = day4;
    }

    public void setDay5(int day5) {
        this.day5 = day5;
    }

    /**
     * The parameter is named show1 but sets sma1; the other flag setters follow the same pattern.
     */
    public void setSma1(boolean show1) {
        this.sma1 = show1;
    }

    public void setSma2(boolean show2) {
        this.sma2 = show2;
    }

    public void setSma3(boolean show3) {
        this.sma3 = show3;
    }

    public void setSma4(boolean show4) {
        this.sma4 = show4;
    }

    public void setSma5(boolean show5) {
        this.sma5 = show5;
    }

    public void setType(int type) {
        this.type = type;
    }
}
