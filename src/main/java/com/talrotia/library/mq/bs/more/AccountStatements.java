/*
 * Holds one client account's statement files, grouped by statement kind as read from JSON keys,
 * and turns them into an ordered map from a display title to the files of that kind. Each title is
 * a string resource formatted with its list's size, so every heading carries a count. Missing
 * lists are replaced with empty ones on first use, so every kind appears in the result.
 */
package com.talrotia.library.mq.bs.more;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountStatements {
    @Expose
    @SerializedName("client_acc_code")
    private String clientAccCode;

    @Expose
    @SerializedName("hk_stock_statement")
    private ArrayList<StatementFileEntry> hkStockStatements;

    @Expose
    @SerializedName("hk_other_stock_statement")
    private ArrayList<StatementFileEntry> hkOtherStockStatements;

    @Expose
    @SerializedName("future_statement")
    private ArrayList<StatementFileEntry> futureStatements;

    @Expose
    @SerializedName("stock_option_statement")
    private ArrayList<StatementFileEntry> stockOptionStatements;

    @Expose
    @SerializedName("global_stock_statement")
    private ArrayList<StatementFileEntry> globalStockStatements;

    @Expose
    @SerializedName("global_other_stock_statement")
    private ArrayList<StatementFileEntry> globalOtherStockStatements;

    @Expose
    @SerializedName("bullion_statement")
    private ArrayList<StatementFileEntry> bullionStatements;

    @Expose
    @SerializedName("fx_statement")
    private ArrayList<StatementFileEntry> fxStatements;

    /**
     * Builds the map in a fixed order: HK stock, HK other stock, futures, stock options, global
     * stock, global other stock, bullion, forex; LinkedHashMap keeps that insertion order when
     * iterated. The values are this object's own lists, not copies, so a change to a returned list
     * changes this object. If two formatted titles came out equal, the later put would replace the
     * earlier value and keep the first key's position.
     */
    Map<String, List<StatementFileEntry>> getStatementsByTitle() {
        Map<String, List<StatementFileEntry>> statements = new LinkedHashMap<>();

        // A null field is replaced in place with an empty list, so its title shows a count of 0
        // and later calls reuse that same list.
        if (hkStockStatements == null)
            hkStockStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_hk_stock_account_statement, hkStockStatements.size()), hkStockStatements);

        if (hkOtherStockStatements == null)
            hkOtherStockStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_hk_stock_other_account_statement, hkOtherStockStatements.size()), hkOtherStockStatements);

        if (futureStatements == null)
            futureStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_future_account_statement, futureStatements.size()), futureStatements);

        if (stockOptionStatements == null)
            stockOptionStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_stock_option_account_statement, stockOptionStatements.size()), stockOptionStatements);

        if (globalStockStatements == null)
            globalStockStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_global_stock_account_statement, globalStockStatements.size()), globalStockStatements);

        if (globalOtherStockStatements == null)
            globalOtherStockStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_global_stock_other_account_statement, globalOtherStockStatements.size()), globalOtherStockStatements);

        if (bullionStatements == null)
            bullionStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_bullion_account_statement, bullionStatements.size()), bullionStatements);

        if (fxStatements == null)
            fxStatements = new ArrayList<>();
        statements.put(AuxiliaryUtil.getString(R.string.statements_fragment_format_forex_account_statement, fxStatements.size()), fxStatements);

        return statements;
    }

    /**
     * Gives an empty string instead of null when the JSON had no account code.
     */
    public String getClientAccCode() {
        if (clientAccCode == null)
            return "";
        return clientAccCode;
    }
}
