/*
 * Carries a price and two volume counts, autoVolume and nAutoVolume; the values can be set but are
 * not read back here.
 */
package app.market.data;

public class AutoVolume {
	private Double price;
	private Long autoVolume;
	private Long nAutoVolume;

	public void setAutoVolume(Long autoVolume) {
		this.autoVolume = autoVolume;
	}

	public void setNAutoVolume(Long nAutoVolume) {
		this.nAutoVolume = nAutoVolume;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
