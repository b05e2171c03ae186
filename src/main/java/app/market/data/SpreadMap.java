/*
 * Keeps one order-book level per integer key and builds each one up from partial updates.
 */
package app.market.data;

import java.util.HashMap;
import java.util.Map;

public class SpreadMap {

	private Map<Integer, OrderBookLevel> structMap;

	public SpreadMap() {
		structMap = new HashMap<Integer, OrderBookLevel>();

	}

	public void updateMap(Integer key, OrderBookLevel struct) {
		OrderBookLevel temp = null;
		temp = structMap.get(key);
		// The map holds its own level object, so later changes to the caller's struct do not reach
		// the map.
		if (temp == null) {
			temp = new OrderBookLevel();
			structMap.put(key, temp);
		}
		// Only non-null fields are copied, through the setters, so a partial update keeps the
		// other fields and can raise the level's change flags; struct itself must not be null.
		if (struct.getSpreadNo() != null)
			temp.setSpreadNo(struct.getSpreadNo());
		if (struct.getAskVolume() != null)
			temp.setAskVolume(struct.getAskVolume());
		if (struct.getAskNumber() != null)
			temp.setAskNumber(struct.getAskNumber());
		if (struct.getBidVolume() != null)
			temp.setBidVolume(struct.getBidVolume());
		if (struct.getBidNumber() != null)
			temp.setBidNumber(struct.getBidNumber());
		if (struct.getBidPrice() != null)
			temp.setBidPrice(struct.getBidPrice());
		if (struct.getAskPrice() != null)
			temp.setAskPrice(struct.getAskPrice());
	}
	
	public boolean containKey(Integer key) {
		return structMap.containsKey(key);
	}

	public Map<Integer, OrderBookLevel> getMap() {
		return structMap;
	}

	public OrderBookLevel getStruct(Integer key) {
		return structMap.get(key);
	}
}
