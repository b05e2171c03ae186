/*
 * Feeds a pinned-header list with three fixed sections of broker rows, each row a map of string
 * fields, and draws each row's name, average price, amount and proportional bars. Callers replace
 * a section with setData, which copies the row maps into the adapter's own list, stores that
 * section's empty-state message and asks the list to redraw. getItemView scales every row's bar
 * against the first row of its section. A section with no rows still reports one row, so a
 * placeholder carrying the stored message can be drawn. getSectionHeaderView picks the header
 * texts by section index.
 */
package app.broker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Map;

class BrokerAdapter extends PinnedHeaderAdapter {

    /**
     * Exactly three lists, created in the constructor and never removed, so 0 to 2 are the only
     * section indexes any method here accepts. setData swaps contents in place rather than
     * replacing these list objects.
     */
    private final ArrayList<ArrayList<Map<String, String>>> sectionData = new ArrayList<>();
    /**
     * Indexed by section like sectionData. An entry stays null until setData is first called for
     * that section, and the placeholder row shows whatever it holds.
     */
    private final String[] noDataMessages = new String[3];//per section
    /**
     * Static, so it is shared by every adapter instance and keeps its value between getItemView
     * calls. It holds the first-row turnover or flow that later rows in the same section are
     * scaled against.
     */
    private static float baseValue;

    /**
     * Creating the three empty lists here is what fixes getSectionCount at 3.
     */
    BrokerAdapter() {
        for (int i = 0; i < 3; i++) {
            sectionData.add(new ArrayList<Map<String, String>>());
        }
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids are only the position, so rows at the same position in different sections share an
        // id.
        return position;
    }

    @Override
    public int getCountForSection(int section) {
        // An empty section still reports one row, which is the placeholder that getItemView fills
        // with the no-data message. A count of 1 can therefore mean either one broker or none.
        return sectionData.get(section).size() > 0 ? sectionData.get(section).size() : 1;
    }

    @Override
    public Object getItem(int section, int position) {
        return sectionData.get(section).get(position);
    }

    @Override
    public int getSectionCount() {
        return sectionData.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        // Inflate and look up child views only when there is no view to recycle. The holder stored
        // as the tag lets reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(
                    R.layout.com_talrotia_broker_listitem, parent, false);
            ItemHolder holder = new ItemHolder();
            holder.noDataText = (TransTextView) convertView.findViewById(R.id.nodata);
            holder.fromIcon = (ImageView) convertView.findViewById(R.id.from);
            holder.nameText = (TransTextView) convertView.findViewById(R.id.name);
            holder.avgPriceText = (TransTextView) convertView.findViewById(R.id.avgprice);
            holder.fundFlowText = (TransTextView) convertView.findViewById(R.id.fundflow);
            holder.buyRateText = (TransTextView) convertView.findViewById(R.id.rate_buy_value);
            holder.sellRateText = (TransTextView) convertView.findViewById(R.id.rate_sell_value);
            holder.buyBar = (LinearLayout) convertView.findViewById(R.id.rate_bar);
            holder.sellBar = (LinearLayout) convertView.findViewById(R.id.rate_bar2);
            holder.buyBarLayout = convertView.findViewById(R.id.rate_buy);
            holder.sellBarLayout = convertView.findViewById(R.id.rate_sell);

            convertView.setTag(holder);
        }
        ItemHolder rowHolder = (ItemHolder) convertView.getTag();

        // Every visibility and text set in this branch is also set in the empty branch, because a
        // recycled view may arrive configured for the other case.
        if (sectionData.get(section).size() != 0) {

            String allFundFlow = "";
            String allTurnover = "";
            // The first row of the section is the reference value for every row's bar below.
            Map<String, String> map = sectionData.get(section).get(0);
            allTurnover = map.get("turnover");
            allFundFlow = map.get("flow");
            Map<String, String> myObjectToInflate = sectionData.get(section).get(position);

            String myTurnover;
            String myFundFlow;
            String myBuyShares;
            String mySellShares;
            String myAmount;

            myTurnover = myObjectToInflate.get("turnover");
            myFundFlow = myObjectToInflate.get("flow");
            myBuyShares = myObjectToInflate.get("buyShares");
            mySellShares = myObjectToInflate.get("sellShares");
            // Section 0 shows the row's turnover, and sections 1 and 2 show its flow. The value is
            // passed through formatToKBM with argument 3 and prefixed with a dollar sign.
            if (section == 0) {
                myAmount = "$" + StringUtil.formatToKBM(StringUtil.parseDouble(myObjectToInflate.get("turnover")), 3);
            } else {
                myAmount = "$" + StringUtil.formatToKBM(StringUtil.parseDouble(myObjectToInflate.get("flow")), 3);
            }
            rowHolder.fromIcon.setVisibility(View.GONE);
            rowHolder.nameText.setText(myObjectToInflate.get("name"));
            rowHolder.fundFlowText.setText(myAmount);
            rowHolder.avgPriceText.setText("$" + myObjectToInflate.get("average"));
            AppUtils.reSizeView(rowHolder.fundFlowText, 80, -2);


            LinearLayout.LayoutParams barLayoutPar1 = (LinearLayout.LayoutParams) rowHolder.buyBar.getLayoutParams();
            LinearLayout.LayoutParams barLayoutPar2 = (LinearLayout.LayoutParams) rowHolder.sellBar.getLayoutParams();
            // If either parse throws, compare stays 0 and baseValue keeps whatever an earlier call
            // stored, including one from another section.
            float compare = 0;
            try {
                baseValue = section == 0 ? Float.valueOf(allTurnover) : Float.valueOf(allFundFlow);
                compare = section == 0 ? Float.valueOf(myTurnover) : Float.valueOf(myFundFlow);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A recycled row may still carry the fixed width of 3 below; 0 is the layout's width.
            barLayoutPar1.width = 0;
            // The first row always gets a 9 to 1 split between the two bar parts. A later row gets
            // 9 times its share of the first row's value, and the second part takes the rest of
            // 10. For example, a first turnover of 200 and a row of 50 give weights 2.25 and 7.75.
            // A row of 1 gives 0.045, which is under 0.05, so the first part gets a fixed 3-pixel
            // width and stays visible. A zero baseValue gives weight 0.
            if (position == 0) {
                baseValue = compare;
                barLayoutPar1.weight = 9;
                barLayoutPar2.weight = 1;
            } else {
                barLayoutPar1.weight = baseValue != 0 ? 9 * compare / baseValue : 0;
                barLayoutPar2.weight = 10 - barLayoutPar1.weight;
                if (barLayoutPar1.weight < 0.05) {
                    barLayoutPar1.width = 3;
                }
            }
            rowHolder.buyBar.setLayoutParams(barLayoutPar1);
            rowHolder.sellBar.setLayoutParams(barLayoutPar2);

            LinearLayout.LayoutParams buyBarParams = (LinearLayout.LayoutParams) rowHolder.buyBarLayout.getLayoutParams();
            LinearLayout.LayoutParams sellBarParams = (LinearLayout.LayoutParams) rowHolder.sellBarLayout.getLayoutParams();
            // Both bar containers are 15 units tall, scaled by the app's resize factor and the
            // screen density.
            buyBarParams.height = (int) (15 * AppUtils.getResize() * AppUtils.density);
            sellBarParams.height = (int) (15 * AppUtils.getResize() * AppUtils.density);
            switch (section) {
                case 0:
                    // Without a buyShares value, the ratio bars and percentage texts are hidden
                    // for this row.
                    if (myBuyShares != null && !myBuyShares.equals("")) {
                        double tempBuy = StringUtil.parseDouble(myBuyShares);
                        double tempSell = StringUtil.parseDouble(mySellShares);
                        int tempBuyRate = 0;
                        // The buy share is a percentage of buy plus sell shares, rounded half up
                        // by adding 0.5 before the int cast. Both being zero gives 0 instead of a
                        // 0/0 NaN. For example, buy 300 and sell 100 give 75, and the sell side
                        // gets 25, so the two weights always total 100.
                        tempBuyRate = (int) (((tempBuy == 0 && tempSell == 0) ? 0 : 100 * tempBuy / (tempBuy + tempSell)) + 0.5);
                        buyBarParams.weight = tempBuyRate;
                        rowHolder.buyBarLayout.setLayoutParams(buyBarParams);
                        rowHolder.buyBarLayout.setVisibility(View.VISIBLE);
                        rowHolder.buyRateText.setText(tempBuyRate + "%");
                        rowHolder.buyRateText.setVisibility(View.VISIBLE);

                        sellBarParams.weight = 100 - tempBuyRate;
                        rowHolder.sellBarLayout.setLayoutParams(sellBarParams);
                        rowHolder.sellBarLayout.setVisibility(View.VISIBLE);
                        rowHolder.sellRateText.setText(100 - tempBuyRate + "%");
                        rowHolder.sellRateText.setVisibility(View.VISIBLE);
                    } else {
                        rowHolder.buyBarLayout.setVisibility(View.GONE);
                        rowHolder.sellBarLayout.setVisibility(View.GONE);
                        rowHolder.buyRateText.setVisibility(View.GONE);
                        rowHolder.sellRateText.setVisibility(View.GONE);
                    }
                    break;
                // Sections 1 and 2 each show one single bar, buy or sell respectively, with no
                // percentage text.
                case 1:
                    buyBarParams.weight = 1;
                    rowHolder.buyBarLayout.setLayoutParams(buyBarParams);
                    rowHolder.buyBarLayout.setVisibility(View.VISIBLE);
                    rowHolder.sellBarLayout.setVisibility(View.GONE);
                    rowHolder.buyRateText.setVisibility(View.GONE);
                    rowHolder.sellRateText.setVisibility(View.GONE);
                    break;
                case 2:
                    sellBarParams.weight = 1;
                    rowHolder.sellBarLayout.setLayoutParams(sellBarParams);
                    rowHolder.sellBarLayout.setVisibility(View.VISIBLE);
                    rowHolder.buyBarLayout.setVisibility(View.GONE);
                    rowHolder.buyRateText.setVisibility(View.GONE);
                    rowHolder.sellRateText.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            AppUtils.reSizeView(rowHolder.buyRateText, 30, -2);
            AppUtils.reSizeView(rowHolder.sellRateText, 30, -2);

            rowHolder.noDataText.setVisibility(View.GONE);
            // Data rows are not clickable themselves, so taps reach the list's item click
            // listener. The placeholder below is made clickable, so its own view takes the touch
            // instead.
            convertView.setClickable(false);

            // An amount containing '-' hides the whole row. That row still counts in
            // getCountForSection.
            if (myAmount.contains("-")) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        } else {
            // Placeholder for an empty section. It clears the texts a recycled row may carry and
            // shows the section's stored message.
            convertView.setVisibility(View.VISIBLE);
            rowHolder.nameText.setText("");
            rowHolder.fundFlowText.setText("");
            rowHolder.avgPriceText.setText("");
            rowHolder.buyBarLayout.setVisibility(View.GONE);
            rowHolder.sellBarLayout.setVisibility(View.GONE);
            rowHolder.buyRateText.setVisibility(View.GONE);
            rowHolder.sellRateText.setVisibility(View.GONE);
            rowHolder.noDataText.setVisibility(View.VISIBLE);
            rowHolder.noDataText.setText(noDataMessages[section]);
            convertView.setClickable(true);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        // Same holder pattern as item rows, caching the three header texts as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(
                    R.layout.com_talrotia_broker_list_sectionheader, parent, false);

            HeaderHolder holder = new HeaderHolder();

            holder.titleText = (TransTextView) convertView.findViewById(com.talrotia.centaline.android.R.id.top);
            holder.fundFlowText = (TransTextView) convertView.findViewById(R.id.fundflow);
            holder.avgPriceText = (TransTextView) convertView.findViewById(R.id.avgprice);

            convertView.setTag(holder);
        }
        HeaderHolder rowHolder = (HeaderHolder) convertView.getTag();
        String title = "";
        String fundFlow = "";
        String avgPrice = "";
        // Header texts come from string resources chosen by section. An index outside 0 to 2
        // leaves all three texts empty.
        switch (section) {
            case 0:
                title = AppUtils.getString(R.string.com_talrotia_broker_top5_broker);
                fundFlow = AppUtils.getString(R.string.com_talrotia_broker_turnover_broker);
                avgPrice = AppUtils.getString(R.string.com_talrotia_broker_avgpri_buysellrotio);
                break;
            case 1:
                title = AppUtils.getString(R.string.com_talrotia_broker_top5_buy_broker);
                fundFlow = AppUtils.getString(R.string.com_talrotia_broker_buy_turnover_broker);
                avgPrice = AppUtils.getString(R.string.com_talrotia_broker_avgpri);
                break;
            case 2:
                title = AppUtils.getString(R.string.com_talrotia_broker_top5_sale_broker);
                fundFlow = AppUtils.getString(R.string.com_talrotia_broker_sale_turnover_broker);
                avgPrice = AppUtils.getString(R.string.com_talrotia_broker_avgpri);
                break;
            default:
                break;
        }
        rowHolder.titleText.setText(title);
        rowHolder.fundFlowText.setText(fundFlow);
        rowHolder.avgPriceText.setText(avgPrice);
        return convertView;
    }

    /**
     * Copies the list's entries into the adapter's own list, so clearing the caller's list later
     * does not change what is shown. The map objects themselves are shared, so later edits to a
     * map, such as adding a name, appear on the next redraw. A section outside 0 to 2 throws.
     */
    public void setData(ArrayList<Map<String, String>> list, int section, String msg) {
        sectionData.get(section).clear();
        sectionData.get(section).addAll(list);
        noDataMessages[section] = msg;
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one item row, stored as that row view's tag.
     */
    class ItemHolder {
        private ImageView fromIcon;
        private TransTextView nameText, avgPriceText;
        private TransTextView fundFlowText;
        private TransTextView noDataText;
        private TransTextView buyRateText, sellRateText;
        private LinearLayout buyBar, sellBar;
        private View buyBarLayout, sellBarLayout;
    }

    /**
     * Cached texts of one section header view.
     */
    private class HeaderHolder {
        private TransTextView titleText, avgPriceText;
        private TransTextView fundFlowText;
    }
}
