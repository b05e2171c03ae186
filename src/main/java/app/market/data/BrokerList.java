/*
 * Pairs a spread number with arrays of bid and ask broker strings; BrokerMap stores one per spread
 * key and clears either array when its limit shrinks.
 */
package app.market.data;

public class BrokerList {

	private Integer spreadNo;
	private String[] bidBrokers;
	private String[] askBrokers;

	public String[] getAskBrokers() {
		return askBrokers;
	}

	public String[] getBidBrokers() {
		return bidBrokers;
	}

	public void setAskBrokers(String[] askBrokers) {
		this.askBrokers = askBrokers;
	}

	public void setBidBrokers(String[] bidBrokers) {
		this.bidBrokers = bidBrokers;
	}

	public void setSpreadNo(Integer spread) {
		this.spreadNo = spread;
	}
}
