/*
 * Keeps broker lists by integer spread key in ascending key order, with separate ask and bid
 * limits. updateMap fills entries, setAskLim and setBidLim only ever raise a limit, and
 * reduceAskLim and reduceBidLim lower one and blank the matching broker arrays above it.
 */
package app.market.data;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * broker map.
 *
 */
public class BrokerMap {

	private Map<Integer, BrokerList> structMap;
	private int askLim;
	private int bidLim;

	/**
	 * Clears the ask arrays for keys lim+1 through askLim, e.g. askLim 10 and lim 7 clear keys 10,
	 * 9 and 8. If lim is not below askLim nothing is cleared, but askLim still becomes lim.
	 */
	public void reduceAskLim(int lim) {
		BrokerList temp = null;
		for (int i = askLim; i > lim; i--) {
			temp = structMap.get(i);
			if (temp != null) {
				temp.setAskBrokers(null);
			}
		}
		askLim = lim;
	}

	public void reduceBidLim(int lim) {
		BrokerList temp = null;
		for (int i = bidLim; i > lim; i--) {
			temp = structMap.get(i);
			if (temp != null) {
				temp.setBidBrokers(null);
			}
		}
		bidLim = lim;
	}

	public void setAskLim(int askLim) {
		if (askLim > this.askLim) {
			this.askLim = askLim;
		}
	}

	public void setBidLim(int bidLim) {
		if (bidLim > this.bidLim) {
			this.bidLim = bidLim;
		}
	}

	public BrokerMap() {
		super();
		this.structMap = new TreeMap<Integer, BrokerList>();
		askLim = 0;
		bidLim = 0;
	}

	/**
	 * A new key stores the given object itself. An existing entry instead has both arrays
	 * overwritten, null included, and keeps its own spread number.
	 */
	public void updateMap(Integer key, BrokerList struct) {
		BrokerList temp = null;
		temp = structMap.get(key);
		if (temp == null) {
			structMap.put(key, struct);
		} else {
			if (struct.getAskBrokers() != null)
				temp.setAskBrokers(struct.getAskBrokers());
			else
				temp.setAskBrokers(null);
			if (struct.getBidBrokers() != null)
				temp.setBidBrokers(struct.getBidBrokers());
			else
				temp.setBidBrokers(null);
		}
	}

	public int getAskLim() {
		return askLim;
	}

	public int getBidLim() {
		return bidLim;
	}

	public Map<Integer, BrokerList> getMap() {
		return structMap;
	}

	public BrokerList getStruct(Integer key) {
		return structMap.get(key);
	}
}
