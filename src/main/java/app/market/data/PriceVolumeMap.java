/*
 * Maps prices to volume records in insertion order; re-adding a price replaces its value but keeps
 * its original position.
 */
package app.market.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class PriceVolumeMap {

	Map<Double, AutoVolume> map;

	public PriceVolumeMap() {
		super();
		this.map = new LinkedHashMap<Double, AutoVolume>();

	}

	public void addToMap(Double price, AutoVolume v) {

		map.put(price, v);

	}
}
