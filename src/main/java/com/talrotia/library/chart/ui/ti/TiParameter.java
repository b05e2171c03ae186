/*
 * Holds the settings shared by every indicator parameter subclass: a name, SMA periods and names,
 * sub-indicator names, and a two-level map of title to line names to string values. setPara
 * registers a line under a title and stores its value, getTitle and getLineName read them back,
 * and RemovePara drops a title with its line values. Every field except the name and
 * preferenceLinesList is transient, so Java serialization carries only those two.
 */
package com.talrotia.library.chart.ui.ti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent Class of all TI parameter
 */
public class TiParameter implements Serializable {
	transient int[] smaPeriods = null;
	transient String[] smaNames = null;
	transient String[] subTiNames = null;
	transient Map<String, List<String>> titleToLines = new HashMap<String, List<String>>();
	/**
	 * Keyed by line name alone, so a line name listed under two titles shares one value, and
	 * removing either title removes it for both.
	 */
	transient Map<String, String> lineNameValues = new HashMap<String, String>();
	private String TiNmae = null;

	public List<String> preferenceLinesList = new ArrayList<String>();

	public void RemovePara(String title) {
		List<String> lineNames = titleToLines.get(title);
		if (lineNames == null) {
			titleToLines.remove(title);
			return;
		} else {
			for (int i = 0; i < lineNames.size(); i++) {
				lineNameValues.remove(lineNames.get(i));
			}
			titleToLines.remove(title);
		}
	}

	public void setPara(String title, String lineName, String value) {
		List<String> lineNames = titleToLines.get(title);
		if (lineNames == null) {
			lineNames = new ArrayList<String>();
			titleToLines.put(title, lineNames);
		}
		boolean listed = false;
		for (int i = 0; i < lineNames.size(); i++) {
			// Listing ignores case but the value map does not: setPara("t","Upper","1") then
			// setPara("t","upper","2") lists only "Upper" yet stores both keys.
			if (lineName.equalsIgnoreCase(lineNames.get(i))) {
				listed = true;
				break;
			}
		}
		if (!listed)
			lineNames.add(lineName);
		lineNameValues.put(lineName, value);
	}

	public String getLineName(String lineName) {
		if (lineName == null)
			return null;
		return lineNameValues.get(lineName);
	}

	public int[] getSma() {
		return smaPeriods;
	}

	public String[] getSmaName() {
		return smaNames;
	}

	public String[] getSubTiName() {
		return subTiNames;
	}

	public String getTiNmae() {
		return TiNmae;
	}

	/**
	 * Returns the stored list itself, so caller edits change this object; a null or unknown title
	 * gives null.
	 */
	public List<String> getTitle(String chartType) {
		if (chartType == null)
			return null;
		return titleToLines.get(chartType);
	}

	public void setSma(int[] smaPeriods) {
		this.smaPeriods = smaPeriods;
	}

	public void setSmaName(String[] smaNames) {
		this.smaNames = smaNames;
	}

	public void setSubTiName(String[] subTiNames) {
		this.subTiNames = subTiNames;
	}

	public void setTiNmae(String tiNmae) {
		TiNmae = tiNmae;
	}
}
