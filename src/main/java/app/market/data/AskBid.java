/*
 * Holds one ask and one bid value as strings, stored and returned exactly as set.
 */
package app.market.data;

public class AskBid {

	private String ask;
	private String bid;


	public String getAsk() {
		return ask;
	}

	public String getBid() {
		return bid;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

}
