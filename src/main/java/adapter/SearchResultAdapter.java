/*
 * Lists stock search results with a market tag, code, name and either an add button or an "added"
 * marker, and adds a tapped stock to the matching watchlist. AppUtils.checkCodevalid classifies
 * each code. getView uses that class to pick the tag icon and calls isInWatchList to choose the
 * marker. The add button's listener calls addToWatchList, which checks the list limit, adds the
 * code through PortfolioManager and shows a result toast. setStockList replaces the whole result
 * list.
 */
package adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.TransTextView;

import app.market.data.StockStruct;
import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * setStockList replaces this with a new Vector rather than changing it; getStockList hands out
     * this same instance.
     */
    private Vector<StockStruct> stockList = new Vector<StockStruct>();

    /**
     * Set by addToWatchList for the toast text naming the list chosen in its switch.
     */
    private String listTitle;
    private String listSuffix;

    /**
     * Returns true only when the code was added. Class 0 uses the HK list, 1 and 2 share the A
     * list and 3 uses the US list, each capped at 50 codes; class -1 shows a cannot-add toast and
     * stops. With 50 codes already in the HK list, 50 >= 50 takes the full branch and nothing is
     * added.
     */
    private boolean addToWatchList(String code) {
        List<String> watchlistCodes = new ArrayList<String>();
        int limitNum = 50;
        switch (AppUtils.checkCodevalid(code)) {
            case 0: {
                listTitle = AppUtils.getString(R.string.com_talrotia_hk_watchlist);
                listSuffix = "";
                watchlistCodes = PortfolioManager.getHKWatchListCode();
                break;
            }
            case 1:
            case 2:
                listTitle = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
                listSuffix = "";
                watchlistCodes = PortfolioManager.getAWatchListCode();
                break;
            case 3:
                listTitle = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
                listSuffix = "";
                watchlistCodes = PortfolioManager.getUSWatchListCode();
                break;
            case -1: {
                new TalrotiaCustomToast(AppUtils.mainActivity).setText(AppUtils.getString(R.string.com_talrotia_keyboard_can_not_add_code)).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                return false;
            }
            default:
                // Any other class gets limit 0, so the size check below always takes the full-list
                // branch.
                limitNum = 0;
                break;
        }
        if (watchlistCodes.size() >= limitNum) {
            new TalrotiaCustomToast(AppUtils.mainActivity).setText(listTitle + listSuffix + AppUtils.getString(R.string.com_talrotia_portfolio_full)).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();

            return false;
        } else {
            PortfolioManager.addWatchList(code);
            new TalrotiaCustomToast(AppUtils.mainActivity).setText(AppUtils.getString(R.string.com_talrotia_suc2, listTitle + listSuffix)).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
            return true;
        }
    }


    /**
     * Classes 1 and 2 are looked up with an "SH." or "SZ." prefix added when missing, so "123456"
     * of class 1 is checked as "SH.123456". Any other class, including -1, leaves isInList false.
     */
    private boolean isInWatchList(String code) {
        boolean isInList = false;
        switch (AppUtils.checkCodevalid(code)) {
            case 0:
                isInList = PortfolioManager.getHKWatchListCode().contains(code);
                break;
            case 1:
                if (!code.startsWith("SH.")) {
                    code = "SH." + code;
                }
                isInList = PortfolioManager.getAWatchListCode().contains(code);
                break;
            case 2:
                if (!code.startsWith("SZ.")) {
                    code = "SZ." + code;
                }
                isInList = PortfolioManager.getAWatchListCode().contains(code);
                break;
            case 3:
                isInList = PortfolioManager.getUSWatchListCode().contains(code);
                break;
        }
        return isInList;
    }

    /**
     * setStockList
     *
     * @param stockList Vector<StockStruct>
     */
    public void setStockList(Vector<StockStruct> stockList) {
        // Copies into a fresh Vector, so later adds or removes on the caller's vector do not
        // change this list; a null argument makes addAll throw.
        this.stockList = new Vector<StockStruct>();
        this.stockList.addAll(stockList);
        notifyDataSetChanged();
    }

    /**
     * 有效数据条数
     **/
    public int getCount() {
        return stockList.size();
    }

    public Object getItem(int position) {
        return stockList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchViewHolder h;
        if (convertView == null) {
            h = new SearchViewHolder();
            LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
            convertView = inflater.inflate(R.layout.com_talrotia_search_listview_item, parent, false);
            h.tagIcon = (ImageView) convertView.findViewById(R.id.code_tag);
            h.codeText = (TextView) convertView.findViewById(R.id.keypad_code);
            h.nameText = (TextView) convertView.findViewById(R.id.keypad_name);
            AppUtils.setTextSize(h.codeText, 12);
            AppUtils.setTextSize(h.nameText, 14);
            h.nameText.setMaxWidth((int) (AppUtils.getResize() * 250 * AppUtils.density));
            h.addIcon = (ImageView) convertView.findViewById(R.id.add_icon);
            h.addedText = (TransTextView) convertView.findViewById(R.id.added_tv);
            AppUtils.reSizeView(h.addIcon, 0, 35);
            AppUtils.reSizeView(h.tagIcon, 20, 00);
            // The scale is truncated before multiplying by 5: resize 1.0 and density 2.75 give
            // (int) 2.75 = 2, so the padding is 10 px, not 13.
            int imgMarginPadding = (int) (AppUtils.getResize() * AppUtils.density) * 5;
            convertView.setPadding(imgMarginPadding, imgMarginPadding, imgMarginPadding, imgMarginPadding);
            convertView.setTag(h);
        } else {
            h = (SearchViewHolder) convertView.getTag();
        }
        // A position past the list end returns the view unbound.
        if (stockList.size() <= position) {
            return convertView;
        }
        final StockStruct stock = stockList.get(position);
        if (stock != null) {
            // Same classification as the watchlists: class 1 gets the SH label, class 2 the SZ
            // label, and every other class hides the tag.
            switch (AppUtils.checkCodevalid(stock.getCode())) {
                case 1:
                    h.tagIcon.setVisibility(View.VISIBLE);
                    h.tagIcon.setImageResource(R.drawable.com_talrotia_label_sh);
                    break;
                case 2:
                    h.tagIcon.setVisibility(View.VISIBLE);
                    h.tagIcon.setImageResource(R.drawable.com_talrotia_label_sz);
                    break;
                default:
                    h.tagIcon.setVisibility(View.GONE);
                    break;
            }
            h.codeText.setText(StringUtil.formatCodeByRealCode(stock.getCode()));
            h.nameText.setText(stock.getName());
            // Re-checked on every bind, so a recycled row shows the state of its current stock.
            if (isInWatchList(stock.getCode())) {
                h.addedText.setVisibility(View.VISIBLE);
                h.addIcon.setVisibility(View.INVISIBLE);
            } else {
                h.addedText.setVisibility(View.INVISIBLE);
                h.addIcon.setVisibility(View.VISIBLE);
            }
            // Set on each bind so the listener captures this position's stock and holder. A
            // successful add switches to the added marker without waiting for a rebind.
            h.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addToWatchList(stock.getCode())) {
                        h.addedText.setVisibility(View.VISIBLE);
                        h.addIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the live internal vector; changes made through it are not reflected on screen until
     * notifyDataSetChanged is called.
     */
    public List<StockStruct> getStockList() {
        return stockList;
    }

    private class SearchViewHolder {
        ImageView tagIcon;
        TextView codeText;
        TextView nameText;
        ImageView addIcon;
        TransTextView addedText;
    }
}
