/*
 * Pairs a field name, fixed at construction, with a changeable string value and a snapshot flag;
 * the value starts null and the flag false.
 */
package app.market.data;

/**
 * field value
 *
 */
public class FieldValue {

	private String field;
	private String value;
	private boolean snapshot;

	public FieldValue(String field) {
		super();
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public boolean isSnapshot() {
		return snapshot;
	}

	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
