/*
 * Holds one order-book level by spread number: ask and bid volume, number and price as strings,
 * plus flags that note whether a side has changed. Each ask setter can raise askChanged and each
 * bid setter can raise bidChanged, and within this class the flags only go from false to true.
 * SpreadMap.updateMap merges incoming levels through these setters, so the flags reflect changes
 * across successive updates.
 */
package app.market.data;

import android.text.TextUtils;

public class OrderBookLevel {

	private Integer spreadNo;
	private String askVolume;
	private String askNumber;
	private String askPrice;
	private String bidVolume;
	private String bidNumber;
	private String bidPrice;
	// set once a non-empty bid/ask value is replaced by a different one
	private boolean bidChanged;
	private boolean askChanged;

	public void setAskNumber(String askNumber) {
		// TextUtils.isEmpty treats null and "" alike, so filling an empty field sets no flag. E.g.
		// askPrice null then "10.2" leaves askChanged false, then "10.3" sets it, and replacing
		// "10.2" with null would set it too.
		if (!TextUtils.isEmpty(this.askNumber) && !this.askNumber.equals(askNumber)) {
			askChanged = true;
		}
		this.askNumber = askNumber;
	}

	public void setAskPrice(String askPrice) {
		if (!TextUtils.isEmpty(this.askPrice) && !this.askPrice.equals(askPrice)) {
			askChanged = true;
		}
		this.askPrice = askPrice;
	}

	public void setAskVolume(String askVolume) {
		if (!TextUtils.isEmpty(this.askVolume) && !this.askVolume.equals(askVolume)) {
			askChanged = true;
		}
		this.askVolume = askVolume;
	}

	public void setBidNumber(String bidNumber) {
		if (!TextUtils.isEmpty(this.bidNumber) && !this.bidNumber.equals(bidNumber)) {
			bidChanged = true;
		}
		this.bidNumber = bidNumber;
	}

	public void setBidPrice(String bidPrice) {
		if (!TextUtils.isEmpty(this.bidPrice) && !this.bidPrice.equals(bidPrice)) {
			bidChanged = true;
		}
		this.bidPrice = bidPrice;
	}

	public void setBidVolume(String bidVolume) {
		if (!TextUtils.isEmpty(this.bidVolume) && !this.bidVolume.equals(bidVolume)) {
			bidChanged = true;
		}
		this.bidVolume = bidVolume;
	}

	public String getAskNumber() {
		return askNumber;
	}

	public String getAskPrice() {
		return askPrice;
	}

	public String getAskVolume() {
		return askVolume;
	}

	public String getBidNumber() {
		return bidNumber;
	}

	public String getBidPrice() {
		return bidPrice;
	}

	public String getBidVolume() {
		return bidVolume;
	}

	public Integer getSpreadNo() {
		return spreadNo;
	}

	public void setSpreadNo(Integer spread) {
		this.spreadNo = spread;
	}

	@Override
	public String toString() {
		// Fields print in the order spread, ask volume, ask number, bid volume, bid number, bid
		// price, ask price; unset fields print as null and the change flags are left out.
		StringBuffer result = new StringBuffer();
		result.append("\t").append(spreadNo).append("\t");
		result.append(askVolume).append("\t ");
		result.append(askNumber).append("\t ");
		result.append(bidVolume).append("\t");
		result.append(bidNumber).append("\t");
		result.append(bidPrice).append("\t");
		result.append(askPrice);
		return result.toString();
	}
}
