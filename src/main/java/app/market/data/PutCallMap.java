/*
 * Keeps put and call value pairs keyed by a Double and iterated in ascending key order.
 */
package app.market.data;

import java.util.Map;
import java.util.TreeMap;

public class PutCallMap {

	private Map<Double, PutCallValue> map;

	public PutCallMap() {
		super();
		this.map = new TreeMap<Double, PutCallValue>();
	}

	/**
	 * Merges rather than replaces: a null or empty put or call string leaves that stored side
	 * untouched, e.g. an update carrying only a call value keeps the earlier put value.
	 */
	public void updateMap(Double key, PutCallValue value) {
		PutCallValue temp = null;
		temp = map.get(key);
		if (temp == null) {
			temp = new PutCallValue();
			map.put(key, temp);
		}
		String stemp = value.getPutValue();
		if (stemp != null && !stemp.equals(""))
			temp.setPutValue(stemp);
		stemp = value.getCallValue();
		if (stemp != null && !stemp.equals(""))
			temp.setCallValue(stemp);
	}

	/**
	 * Replaces the whole entry and stores the given object itself.
	 */
	public void addToMap(Double key, PutCallValue struct) {
		map.put(key, struct);
	}

	public PutCallValue getStruct(Double key) {
		return map.get(key);
	}
}
