/*
 * Accumulates warrant records into bull and bear summaries. Each update files a record by its
 * type, widens that side's highest and lowest call price, adds its outstanding and
 * equivalent-share values to running totals, and appends it to that side's list. Totals start at
 * 0.0 but the price extremes start null, so reading an extreme before any priced record of that
 * type arrives gives null.
 */
package app.market.data;

import java.util.Vector;

public class BullBearSummary {
    private Double highestBullCallPrice;
    private Double lowestBullCallPrice;
    private Double totalBullOutstanding;
    private Double totalBullEquivalentShare;
    private Double highestBearCallPrice;
    private Double lowestBearCallPrice;
    private Double totalBearOutstanding;
    private Double totalBearEquivalentShare;

    private Vector<WarrantStruct> bullList;
    private Vector<WarrantStruct> bearList;

    public BullBearSummary() {
        super();
        totalBullOutstanding = 0.0;
        totalBearOutstanding = 0.0;
        totalBullEquivalentShare = 0.0;
        totalBearEquivalentShare = 0.0;

        bullList = new Vector<WarrantStruct>();
        bearList = new Vector<WarrantStruct>();
    }

    /**
     * A null struct, or a type other than exactly "BULL" or "BEAR" (case-sensitive), changes
     * nothing.
     */
    public void update(WarrantStruct struct) {
        if (struct != null) {
            Double callPrice = struct.getCallPrice();
            Double outstanding = struct.getOutstanding();
            Double equivalentShare = struct.getEquivalentShare();

            if ("BULL".equals(struct.getType())) {
                if (callPrice != null) {
                    // The null check lets the first call price seed both extremes; e.g. bull
                    // prices 25.0 then 23.5 give highest 25.0 and lowest 23.5.
                    if (highestBullCallPrice == null || highestBullCallPrice < callPrice) {
                        highestBullCallPrice = callPrice;
                    }

                    if (lowestBullCallPrice == null || lowestBullCallPrice > callPrice) {
                        lowestBullCallPrice = callPrice;
                    }
                }

                // A null outstanding or equivalent share is skipped rather than counted, but the
                // record is still added to the list.
                if (outstanding != null) {

                    totalBullOutstanding += outstanding;

                }

                if (equivalentShare != null) {

                    totalBullEquivalentShare += equivalentShare;

                }
                bullList.add(struct);
            } else if ("BEAR".equals(struct.getType())) {
                if (callPrice != null) {
                    if (highestBearCallPrice == null || highestBearCallPrice < callPrice) {
                        highestBearCallPrice = callPrice;
                    }

                    if (lowestBearCallPrice == null || lowestBearCallPrice > callPrice) {
                        lowestBearCallPrice = callPrice;
                    }
                }

                if (outstanding != null) {
                    totalBearOutstanding += outstanding;
                }

                if (equivalentShare != null) {
                    totalBearEquivalentShare += equivalentShare;
                }
                bearList.add(struct);

            }

        }
    }

    /**
     * Returns the live vector, so callers see later updates and any change they make alters the
     * summary's own list.
     */
    public Vector<WarrantStruct> getBearStructList() {
        return bearList;
    }

    public Vector<WarrantStruct> getBullStructList() {
        return bullList;
    }

    public Double getHighestBearCallPrice() {
        return highestBearCallPrice;
    }

    public Double getHighestBullCallPrice() {
        return highestBullCallPrice;
    }

    public Double getLowestBearCallPrice() {
        return lowestBearCallPrice;
    }

    public Double getLowestBullCallPrice() {
        return lowestBullCallPrice;
    }

    public Double getTotalBearEquivalentShare() {
        return totalBearEquivalentShare;
    }

    public Double getTotalBullEquivalentShare() {
        return totalBullEquivalentShare;
    }

}
