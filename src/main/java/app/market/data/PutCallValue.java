/*
 * Pair of put and call strings; PutCallMap treats a null or empty one as absent when merging.
 */
package app.market.data;

public class PutCallValue {

	private String putValue;
	private String callValue;

	public String getCallValue() {
		return callValue;
	}

	public String getPutValue() {
		return putValue;
	}

	public void setCallValue(String callValue) {
		this.callValue = callValue;
	}

	public void setPutValue(String putValue) {
		this.putValue = putValue;
	}

}
