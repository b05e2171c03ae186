/*
 * A bean with no logic. Each of its nine fields is a String with its own getter and setter, and
 * each stays null until it is set.
 */
package model;

/**
 * One product of the brokerage-services product lists (marginable stocks, pre-IPO, CCOG): ids,
 * names in each language, and its margin and deposit ratios.
 */
public class MarginRatioInfo {
	private String product_id;
	/**
	 * product_name sits beside three language-specific names. Nothing here picks between them, so
	 * callers choose which one to show and fall back when one is null.
	 */
	private String product_name;
	private String exchange_code;
	/**
	 * exchange_code and product_code are kept apart, and nothing here combines them into one code.
	 */
	private String product_code;
	private String product_name_gb;
	private String product_name_big5;
	private String product_name_eng;
	/**
	 * Both ratios are stored as text. Callers that compute with them must parse them and handle
	 * null or non-numeric values themselves.
	 */
	private String margin_ratio;
	private String deposit_ratio;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getExchange_code() {
		return exchange_code;
	}

	public void setExchange_code(String exchange_code) {
		this.exchange_code = exchange_code;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getProduct_name_gb() {
		return product_name_gb;
	}

	public void setProduct_name_gb(String product_name_gb) {
		this.product_name_gb = product_name_gb;
	}

	public String getProduct_name_big5() {
		return product_name_big5;
	}

	public void setProduct_name_big5(String product_name_big5) {
		this.product_name_big5 = product_name_big5;
	}

	public String getProduct_name_eng() {
		return product_name_eng;
	}

	public void setProduct_name_eng(String product_name_eng) {
		this.product_name_eng = product_name_eng;
	}

	public String getMargin_ratio() {
		return margin_ratio;
	}

	public void setMargin_ratio(String margin_ratio) {
		this.margin_ratio = margin_ratio;
	}

	public String getDeposit_ratio() {
		return deposit_ratio;
	}

	public void setDeposit_ratio(String deposit_ratio) {
		this.deposit_ratio = deposit_ratio;
	}
}
