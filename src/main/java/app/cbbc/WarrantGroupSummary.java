/*
 * Holds one group's range array, total and bull flag; a null total becomes 0.0, and the array is
 * stored and returned as given.
 */
package app.cbbc;

public class WarrantGroupSummary {

	private Double[] groupRange;
	private double total;
	private boolean isBull;
	
	public WarrantGroupSummary(Double[] groupRange, Double total, boolean isBull) {
		super();
		this.groupRange = groupRange;
		this.total = total != null ? total : 0.0;
		this.isBull = isBull;
	}

	public Double[] getGroupRange() {
		return groupRange;
	}

	public double getTotal() {
		return total;
	}

	public boolean isBull() {
		return isBull;
	}
}
