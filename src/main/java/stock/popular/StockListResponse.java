/*
 * Gson model for a JSON object whose "stock" array holds items, each with a code and three name
 * strings mapped by @SerializedName.
 */
package stock.popular;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockListResponse {

    @SerializedName("stock")
    @Expose
    private List<StockItem> stocks = null;

    public List<StockItem> getStock() {
        return stocks;
    }

    /**
     * Any field missing from an item's JSON is left null.
     */
    public static class StockItem {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("namesc")
        @Expose
        private String nameSc;
        @SerializedName("nametc")
        @Expose
        private String nameTc;
        @SerializedName("nameeng")
        @Expose
        private String nameEng;

        public String getCode() {
            return code;
        }

        public String getNameeng() {
            return nameEng;
        }

        public String getNamesc() {
            return nameSc;
        }

        public String getNametc() {
            return nameTc;
        }

    }
}
