/*
 * Holds one depth row as strings: bid price and quantity, ask price and quantity, plus a spread
 * number. Values are kept as the given text without any parsing.
 */
package app.market.data;

public class DepthLevel {
	private String bidPrice;
	private String bidQty;
	private String askPrice;
	private String askQty;
	/**
	 * Kept as a string here, unlike the Integer spread numbers in OrderBookLevel and BrokerList.
	 */
	private String spreadNo;

	public String getAskPrice() {
		return askPrice;
	}

	public String getAskQty() {
		return askQty;
	}

	public String getBidPrice() {
		return bidPrice;
	}

	public String getBidQty() {
		return bidQty;
	}

	public void setAskPrice(String askPrice) {
		this.askPrice = askPrice;
	}

	public void setAskQty(String askQty) {
		this.askQty = askQty;
	}

	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}

	public void setBidQty(String bidQty) {
		this.bidQty = bidQty;
	}

	public void setSpreadNo(String spreadNo) {
		this.spreadNo = spreadNo;
	}
}
