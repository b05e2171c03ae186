/*
 * Keeps depth rows in a HashMap by string key; adding an existing key replaces its row, and
 * iteration order is unspecified.
 */
package app.market.data;

import java.util.HashMap;
import java.util.Map;

public class DepthMap {

	private Map<String, DepthLevel> map;

	public DepthMap() {
		super();
		this.map = new HashMap<String, DepthLevel>();

	}

	public void addToMap(String key, DepthLevel struct) {
		map.put(key, struct);
	}
	
	public Map<String, DepthLevel> getMap() {
		return map;
	}
}
