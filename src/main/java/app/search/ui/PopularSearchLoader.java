/*
 * Holds three grid adapters of popular stocks and fills them from asynchronous requests. The
 * constructor creates all three with the same click listener, padding and icon size, so they exist
 * before any response arrives. apiRequestAndUpdate then sends the requests, and each callback
 * turns its payload into what its adapter needs: split "code|name" strings, a JSON document parsed
 * with Gson, or a list passed through QuoteResponseFormatter.
 */
package app.search.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import app.model.QuoteData;
import app.quote.search.QuoteResponseFormatter;

import stock.popular.PopularStockRequests;

import stock.popular.StockListResponse;

public class PopularSearchLoader {
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    public RecentSearchAdapter aShareAdapter;
    public PopularityListAdapter hkAdapter;
    public RecentSearchAdapter usAdapter;

    public PopularSearchLoader(boolean flag,
                               RecentSearchAdapter.CodeSelectionListener codeSelectionListener,
                               int padding,
                               int iconSize) {
        createHkAdapter(codeSelectionListener,
                padding,
                iconSize);
        createAShareAdapter(codeSelectionListener,
                padding,
                iconSize);
        createUsAdapter(codeSelectionListener,
                padding,
                iconSize);
    }

    // Entries have the form "code|name"
    private void onAShareLoaded(List list) {
        // An empty list leaves the adapter's previous data in place.
        if (list.size() > 0) {
            List arrayList = new ArrayList();
            for (String entry : (List<String>) list) {
                String[] parts = entry.split("\\|");
                // "A|B" gives code A and name B, while "A", "A|B|C" and "A|" are skipped, the last
                // because split drops the trailing empty part.
                if (parts.length == 2) {
                    QuoteData quoteData = new QuoteData(parts[0]);
                    quoteData.setName(parts[1]);
                    arrayList.add(quoteData);
                }
            }
            this.aShareAdapter.setData(arrayList);
        }
    }

    private void onHkLoaded(String json) {
        StockListResponse stockListResponse = null;
        try {
            // If parsing throws, the response stays null and is still handed over, so the adapter
            // then reports zero cells.
            stockListResponse = gson.fromJson(json,
                    StockListResponse.class);
        } catch (Exception e) {
        }
        this.hkAdapter.setPopularityListData(stockListResponse);
    }

    private void onUsLoaded(List list) {
        List formatResponse = QuoteResponseFormatter.formatResponse(true,
                list);
        this.usAdapter.setData(formatResponse);
    }

    /**
     * Each callback updates only its own adapter, so the three requests need no ordering between
     * them.
     */
    public void apiRequestAndUpdate(boolean hkOnly) {
        requestPopularHkStockCode();
        if (!hkOnly) {
            requestPopularAShareStockCode();
            requestPopularUsStockCode();
        }
    }

    /**
     * The A-share and US lists use the plain QuoteData adapter, while the HK list needs
     * PopularityListAdapter because its data arrives as a StockListResponse.
     */
    private void createAShareAdapter(RecentSearchAdapter.CodeSelectionListener codeSelectionListener,
                                     int padding,
                                     int iconSize) {
        this.aShareAdapter = new RecentSearchAdapter(codeSelectionListener,
                padding,
                iconSize);
    }

    private void createHkAdapter(RecentSearchAdapter.CodeSelectionListener codeSelectionListener,
                                 int padding,
                                 int iconSize) {
        this.hkAdapter = new PopularityListAdapter(codeSelectionListener,
                padding,
                iconSize);
    }

    private void createUsAdapter(RecentSearchAdapter.CodeSelectionListener codeSelectionListener,
                                 int padding,
                                 int iconSize) {
        this.usAdapter = new RecentSearchAdapter(codeSelectionListener,
                padding,
                iconSize);
    }

    public void requestPopularAShareStockCode() {
        PopularStockRequests.requestPopularAShareStockCode(list -> onAShareLoaded(list));
    }

    public void requestPopularHkStockCode() {
        PopularStockRequests.requestPopularHkStockCode(json -> onHkLoaded(json));
    }

    public void requestPopularUsStockCode() {
        PopularStockRequests.requestPopularUsStockCode(list -> onUsLoaded(list));
    }
}
