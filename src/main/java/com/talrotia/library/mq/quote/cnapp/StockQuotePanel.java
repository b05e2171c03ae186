/*
 * Binds a quote page's price block, detail rows, related-code rows, CAS/POS panel and transaction
 * tab to incoming quote fields. updateCode inflates the views through initViews on first use,
 * classifies the code, and rebuilds the field captions only when the type, ETF flag or
 * inline-warrant flag changes. The format and set*Data methods turn raw field maps into a result
 * map of display strings, under the same keys that setValue and setValueUS read. Month and year
 * extremes, closes, strike distances and CAS and POS values persist across partial updates until
 * clearAll runs. Request callbacks drop replies for a code no longer shown.
 */
package com.talrotia.library.mq.quote.cnapp;

import com.talrotia.library.android.util.AppUtils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.PieChatView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.FiveTopTurnoverAdapter;
import chart.InlineWarrantDrawable;
import app.marketdata.MarketDataStore;
import app.market.DividendParser;
import raldelia.HKQuoteHelper;
import app.log.Logger;
import model.MarginRatioInfo;
import app.market.data.IndicatorDay;
import app.market.data.IndicatorRecord;
import app.market.data.OrderRatioQuote;
import app.market.data.PricePercent;
import app.market.data.VolumeStats;
import app.request.RequestApi;

import app.trade.TradeUtil;

/**
 * Shows one quote code at a time on the quote page. updateCode sets the code type and relabels the
 * shared rows. The format and set*Data methods turn raw field maps into display strings, and
 * setValue or setValueUS write those strings into the rows. Type 102 is used for SH., 103 for SZ.
 * and 104 for US.; 1 and 2 come from MarketDataStore.getSecType, 0 covers every other code, and -1 means
 * no code yet.
 */
public class StockQuotePanel {
    /**
     * Captions and values of the main price rows. updateBidAskLabels changes the text, alignment
     * and size of bidLabel and askLabel, and adds a short suffix to the close, high, low, turnover
     * and volume captions for CCOG codes. These views therefore carry state from the previous code
     * until that method runs again.
     */
    private TransTextView bidLabel;
    private TransTextView askLabel;
    private TransTextView highLabel;
    private TransTextView lowLabel;
    private TransTextView openLabel;
    private TransTextView closeLabel;
    private TransTextView volumeLabel;
    private TransTextView turnoverLabel;
    private TransTextView boardLotLabel;
    private TransTextView spreadLabel;
    private TransTextView admissionLabel;
    /**
     * Four generic rows whose caption and content depend on the code type. For example,
     * field0Value shows key 39 for types 0 to 2, key 18 for SH. and SZ. codes and key 451 for US
     * codes. Each value is written by setValue or setValueUS under the caption that
     * updateFieldLabels chose.
     */
    private TransTextView field0Label;
    private TransTextView field0Value;
    private TransTextView field1Label;
    private TransTextView field1Value;
    private TransTextView field2Label;
    private TransTextView field2Value;
    private TransTextView field3Label;
    private TransTextView field3Value;
    /**
     * Text cells of the related-code rows. updateAShareView fills the A share row, while setValue
     * fills the DTDC and ADR rows. updateCode shows or hides their layouts.
     */
    private TransTextView ahCodeText;
    private TransTextView dtdcCodeText;
    private TransTextView ahNominalText;
    private TransTextView adrCodeText;
    private TransTextView dtdcNominalText;
    private TransTextView adrNominalText;
    private TransTextView ahChangeText;
    private TransTextView dtdcChangeText;
    private TransTextView adrChangeText;
    /**
     * Delay marks sit beside related codes. updateAShareView hides ahDelayMark for CCOG or
     * unprefixed codes, and setValue toggles the DTDC and underlying marks on
     * ConfigurationUtils.isHkQuoteTypeSs.
     */
    private TransTextView ahDelayMark;
    private TransTextView dtdcDelayMark;
    private TransTextView dtdcCurrencyText;
    private TransTextView underlyingCodeText;
    private TransTextView underlyingNameText;
    private TransTextView underlyingNominalText;
    private TransTextView underlyingChangeText;
    private TransTextView underlyingDelayMark;
    /**
     * Points at extraLabel4 once updateFieldLabels has run for type 0, and is set to null for
     * types 1 and 2, so clearAll checks it before use. setValue rewrites its caption and click
     * listener whenever key 227 arrives, which is why clearAll restores the plain short-sell
     * caption and the label color.
     */
    private TransTextView shortSellLabel;
    /**
     * The expand listener rotates expandIcon by 180 degrees instead of giving it a new image.
     * setExpand picks only the base image.
     */
    private ImageView expandIcon;
    private ImageView nominalArrow;
    private ImageView underlyingArrow;
    private ImageView ahArrow;
    private ImageView dtdcArrow;
    private ImageView adrArrow;
    /**
     * Shown only while handleDividend has at least one record; the dividend row's click does
     * something only in that case too.
     */
    private ImageView dividendArrow;
    /**
     * Receives markers from AppUiHelper.checkMth52HighLow. clearAll both hides it and removes its
     * children, so stale markers never carry over to the next code.
     */
    private LinearLayout monthHighLayout;
    private LinearLayout bidLayout;
    private LinearLayout askLayout;
    /**
     * Stays hidden until handleOnHand sees a nonzero holding. While it is visible, each new
     * nominal price recomputes the holding value through updateHoldingValue, in both
     * updatePriceViews and setValueUS.
     */
    private LinearLayout onHandLayout;
    private LinearLayout dividendLayout;
    private LinearLayout ahLayout;
    private LinearLayout dtdcLayout;
    private LinearLayout adrLayout;
    private LinearLayout underlyingLayout;
    /**
     * Together these form the collapsible section. It is hidden by a negative top padding equal to
     * otherFieldHeight rather than by visibility, so the expand listener can animate the padding
     * smoothly.
     */
    private View expandButton;
    private View otherFieldView;
    /**
     * Divider rows line4 to line7 are hidden for US codes, whose layout reuses the upper slots.
     * They are shown again for every other type.
     */
    private View line4;
    private View line5;
    private View line6;
    private View line7;
    /**
     * Fifteen extra label and value pairs whose meaning changes with the code type. For example,
     * extraValue10 shows key 9 for type 0, a date parsed from key 70 for types 1 and 2, and key
     * 237 for SH. and SZ. codes.
     */
    private TransTextView extraLabel1;
    private TransTextView extraValue1;
    private TransTextView extraLabel2;
    private TransTextView extraValue2;
    private TransTextView extraLabel3;
    private TransTextView extraValue3;
    private TransTextView extraLabel4;
    private TransTextView extraValue4;
    private TransTextView extraLabel5;
    private TransTextView extraValue5;
    private TransTextView extraLabel6;
    private TransTextView extraValue6;
    private TransTextView extraLabel7;
    private TransTextView extraValue7;
    private TransTextView extraLabel8;
    private TransTextView extraValue8;
    private TransTextView extraLabel9;
    private TransTextView extraValue9;
    private TransTextView extraLabel10;
    private TransTextView extraValue10;
    private TransTextView extraLabel11;
    private TransTextView extraValue11;
    private TransTextView extraLabel12;
    private TransTextView extraValue12;
    private TransTextView extraLabel13;
    private TransTextView extraValue13;
    private TransTextView extraLabel14;
    private TransTextView extraValue14;
    private TransTextView extraLabel15;
    private TransTextView extraValue15;
    /**
     * The inline-warrant value cell currently painted red, either field2Value or extraValue2,
     * whichever distance is smaller. Keeping the reference lets setValue reset the previous cell
     * to valueColor when the nearer side switches, and lets clearAll undo the highlight.
     */
    private TransTextView highlightedWarrantPrice;
    /**
     * Hosts for the VCM struct drawn by QuoteHelper.updateVcmStruct. topLayout also receives
     * casPosView when a CAS flag or POS status is active, and that replaces whatever it held.
     */
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    /**
     * Natural height of otherFieldView, measured once after the first layout pass. Zero means not
     * yet measured; setExpand then hides the section entirely instead of padding it.
     */
    private int otherFieldHeight;
    /**
     * Cells of casPosView, a separately inflated panel that setValue adds to topLayout while CAS
     * or POS data applies and removes when the CAS flag comes back empty.
     */
    private TextView refPriceText;
    private TextView bidRangeText;
    private TextView askRangeText;
    private TextView statusText;
    private View casPosView;
    /**
     * Titles above the two price bands. setValue sets them to down and up captions for CAS and
     * single-value POS bands, and to buy and sell captions when POS supplies full bid and ask
     * ranges.
     */
    TransTextView bidDownTitle;
    TransTextView askUpTitle;
    ImageView casPosClose;
    /**
     * Service shortcut rows. Each click goes through serviceClickListener, and the whole stock3
     * group holding them is hidden right after inflation in initViews.
     */
    private LinearLayout loanLayout;
    private LinearLayout marginableLayout;
    private LinearLayout calculatorLayout;
    private LinearLayout hotlineLayout;
    private LinearLayout chatLiveLayout;
    private ImageView marginableIcon;
    private ImageView calculatorIcon;
    private ImageView hotlineIcon;
    private ImageView chatLiveIcon;
    /**
     * Shows the margin ratio that updateCode finds in the marginable-stock map for the code's
     * market. It shows "--" when the code is not marginable or has no entry.
     */
    private TransTextView loanRatioText;
    /**
     * Theme colors read once in initViews, falling back to opaque black (-16777216 is 0xFF000000).
     * High and low highlighting, the short-sell label and the warrant highlight are reset to
     * these.
     */
    private int labelColor;
    private int valueColor;
    /**
     * Mirror of nominal, change and percent that lives in nominalHintView rather than the main
     * layout. Each price update writes both copies and colors them alike, so the hint tracks the
     * visible quote.
     */
    private TransTextView hintNominal;
    private TransTextView hintChange;
    private TransTextView hintChangePercent;
    private ImageView hintArrow;
    /**
     * updateCode shows extraDivider and the two separators only when related rows exist, and shows
     * each separator only if another related row follows it.
     */
    private View extraDivider;
    private View ahSeparator;
    private View dtdcSeparator;
    /**
     * transTabView holds cash flow, VWAP, top-five turnover, the inline warrant chart and VCM
     * history. getTab_TransView attaches dividendView inside it for non-US codes and hands
     * dividendView out alone for US codes.
     */
    private ViewGroup transTabView;
    private ViewGroup dividendView;
    /**
     * vcmHistoryContainer receives one inflated row per non-indicator VCM record. vcmHistoryLayout
     * becomes visible only when at least one such row is added.
     */
    private ViewGroup vcmHistoryContainer;
    private View vcmHistoryLayout;
    /**
     * VWAP cells. setCashFlow fills the whole and broker cells from the wholevwap and brockvwap
     * keys made in formatCashFlowData.
     */
    private TransTextView wholeVwapText;
    private TransTextView brokerVwapText;
    private TransTextView privateVwapText;
    /**
     * Dividend cells show only the first record of the latest list. dividendNoData takes their
     * place when the list is empty or null.
     */
    private TransTextView dividendNoData;
    private TransTextView dividendEvent;
    private TransTextView dividendPublication;
    private TransTextView dividendExDate;
    private TransTextView dividendPayDate;
    /**
     * Section titles that updateFieldLabels ends with " #" for non-streaming codes of types 0 to
     * 2.
     */
    private TransTextView capitalAnalysisTitle;
    private TransTextView fiveTopTitle;
    /**
     * Cash-flow pie and three net figures, computed in setCashFlow from the stored PricePercent
     * values rather than from map entries.
     */
    private PieChatView pieChart;
    private TransTextView netFlowText;
    private TransTextView inFlowText;
    private TransTextView outFlowText;
    /**
     * Pie value cells in the order block sell, private sell, private buy, block buy. setCashFlow
     * builds its slice array in the same order and initViews colors the legend by the same index,
     * so all three must stay aligned.
     */
    private TransTextView[] pieValueTexts;
    /**
     * Latest PricePercent for keys 88 and 400, stored by formatCashFlowData. setCashFlow reads
     * these fields rather than the map values, so a map holding only one key still combines with
     * the stored other one.
     */
    private PricePercent totalCashFlow;
    private PricePercent blockCashFlow;
    /**
     * Largest sum of column 2 and column 3 across top-five rows, passed to the adapter and the RT
     * data as its scale.
     */
    private double fiveTopMax;
    /**
     * Board lot parsed from key 84 in setValue. updatePriceViews multiplies it by the nominal
     * price to fill admissionText.
     */
    private long boardLot;
    private FiveTopTurnoverAdapter fiveTopAdapter;
    /**
     * Code currently shown. Request callbacks capture it when the request is made and compare it
     * on return, dropping replies that arrive after updateCode has switched codes.
     */
    private String code;
    /**
     * Refreshed from AppUtils.isStreaming only when updateCode sees a different code type, so
     * consecutive codes of one type share the value found for the first of them.
     */
    private boolean isStreaming;
    /**
     * Related codes exposed publicly. updateCode sets underlyingCode for types 1 and 2. aShareCode
     * holds MarketDataStore.getAShareCode for type 0, or MarketDataStore.getAHCode for SH. and SZ.
     * codes. dtdcCode is null when the code has none.
     */
    public String underlyingCode;
    public String aShareCode;
    public String dtdcCode;
    /**
     * Last short-sell volume, benchmark and ratio strings. They persist between maps, so
     * QuoteHelper.checkHighShortSellTrigger can use all three when key 227 arrives alone.
     */
    private String shortSellVolume;
    private String shortSellBenchmark;
    private String shortSellRatio;
    /**
     * The popup is reused through QuoteHelper.showHighShortSellPopup and closed by dismiss.
     */
    private PopupWindow shortSellPopup;
    /**
     * Inline warrant section. updateCode shows it only for inline warrants, and setValue feeds
     * warrantChart and invalidates warrantChartView only when a chart input arrived.
     */
    private View inlineWarrantLayout;
    private InlineWarrantDrawable warrantChart;
    private View warrantChartView;
    private TransTextView warrantTitle;
    /**
     * Flips on each expand click. setExpand XORs it with QuoteHelper.isExpanded to choose the base
     * image, because the click rotates the icon instead of replacing it. After one click both are
     * true, so the XOR is false: the expand image stays, and the 180-degree rotation turns it
     * over.
     */
    private boolean toggled;
    private TransTextView holdingText;
    private TransTextView holdingValueText;
    /**
     * Key 217, kept so that a later key 223 can be combined with it in QuoteHelper.getEventHK.
     */
    private String eventDate;
    private TransTextView currencyText;
    /**
     * Month and year highs and lows as display strings. The format methods set them and setValue
     * sets them again, and AppUiHelper.handleHighLow and checkMth52HighLow compare the day's high
     * and low against them.
     */
    private String monthHigh;
    private TransTextView suspendText;
    private String monthLow;
    private TransTextView vcmText;
    private String yearHigh;
    private TransTextView reminderText;
    private String yearLow;
    private TransTextView finStatusText;
    /**
     * Previous close as displayed, passed to QuoteHelper.getNominalText with each nominal price.
     * updatePriceViews reads key 49 before key 34, so the close is current when a nominal in the
     * same map is formatted.
     */
    private String prevClose;
    private TransTextView nominalText;
    /**
     * Close values for the DTDC and underlying rows, used the same way when their nominal prices
     * are formatted through QuoteHelper.getNominalText.
     */
    private String dtdcClose;
    private TransTextView changeText;
    private String underlyingClose;
    private TransTextView changePercentText;
    /**
     * Formatted change percents for the up and low strikes. setValue appends them after the
     * formatted distances in field2Value and extraValue2.
     */
    private String upStrikeChangePercent;
    private TransTextView highText;
    private String lowStrikeChangePercent;
    private TransTextView lowText;
    private TransTextView openText;
    private TransTextView closeText;
    /**
     * Raw CCOG prices, set to -1 by clearAll. setReturnDataCCOG computes change only when both
     * nominal and close are above zero. It keeps the values, so a map carrying only one of the two
     * still yields a change.
     */
    private double ccogNominal;
    private double ccogClose;
    private TransTextView bidText;
    private double ccogANominal;
    private TransTextView askText;
    private double ccogAClose;
    private TransTextView turnoverText;
    private TransTextView volumeText;
    private TransTextView boardLotText;
    private TransTextView spreadText;
    private TransTextView admissionText;
    /**
     * CAS and POS state kept across maps, so a partial update redraws the panel with the earlier
     * bands, direction and imbalance. clearAll empties them.
     */
    private String casFlag = "";
    private String posStatus = "";
    private String casDirection = "";
    private String casImbalanceQty = "";
    private String casLowerPrice = "";
    private String casUpperPrice = "";
    private String casStatusText = "";
    private String posBidLow = "";
    private String posBidHigh = "";
    private String posAskLow = "";
    private String posAskHigh = "";
    /**
     * Routes clicks on the five service rows. Each branch sets AppUiHelper.pendingTitle before
     * calling startCommonAct with a numeric screen id. Loan and marginable pick the id by market:
     * 10053 for SH. and SZ., 10052 for US and 10051 for anything else.
     */
    private View.OnClickListener serviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.calculator_ll:
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.trade_portfolio_comm_cal);
                    AppUiHelper.startCommonAct(1014);
                    break;
                case R.id.chatlive_ll:
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_chatlive);
                    AppUiHelper.startCommonAct(1020);
                    break;
                case R.id.hotline_ll:
                    {
                        // The hotline resource may already carry the bracketed country prefix. It
                        // is removed and the unbracketed prefix is put in front, so the prefix
                        // appears once. Spaces stay in the dialog text and are stripped only when
                        // the tel: URI is built.
                        String phoneNumber = "+852"
                                + AuxiliaryUtil.getString(R.string.com_talrotia_phonenumber)
                                .replace("(+852)", "");
                        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
                        dialog.setBothBtnText(AuxiliaryUtil.getString(R.string.phone_yes),
                                AuxiliaryUtil.getString(R.string.phone_no));
                        dialog.setTitle(AuxiliaryUtil.getString(R.string.phone_hotline));
                        dialog.showMsg(AuxiliaryUtil.getString(R.string.phone_call, phoneNumber));
                        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                // ACTION_DIAL only puts the number into the dialer; the user still
                                // places the call.
                                Intent intent = new Intent("android.intent.action.DIAL",
                                        Uri.parse("tel:" + phoneNumber.replace(" ", "")));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AuxiliaryUtil.getCurActivity().startActivity(intent);
                            }
                        });
                        break;
                    }
                case R.id.loan_ll:
                case R.id.marginable_ll:
                    // SH. and SZ. go to 10053 below, and US returns early with 10052. Any other
                    // type, including -1 before updateCode has run, gets 10051.
                    if (StockQuotePanel.this.codeType != 102 && StockQuotePanel.this.codeType != 103) {
                        if (StockQuotePanel.this.codeType == 104) {
                            AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_place_order_us);
                            AppUiHelper.startCommonAct(10052);
                            break;
                        }
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_hk);
                        AppUiHelper.startCommonAct(10051);
                        break;
                    }
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_sh_sz);
                    AppUiHelper.startCommonAct(10053);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Per-code flags. clearAll resets hasDividend, isAh, isDtdc and hasAdr, while updateCode
     * recomputes isEtf, isInlineWarrant and isCcog on each call.
     */
    private boolean hasDividend = false;
    private boolean isEtf = false;
    private boolean isAh = false;
    private boolean isDtdc = false;
    private boolean hasAdr = false;
    private boolean hasRelated = false;
    private boolean isInlineWarrant = false;
    private boolean isCcog = false;
    /**
     * Rows of the top-five response, each a comma-split String array. requestFiveTop clears and
     * refills this same list before passing it to the adapter.
     */
    private List<String[]> fiveTopData = new ArrayList<>();
    /**
     * Replaced as a whole by the parsed dividend list in requestDividend.
     */
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();
    /**
     * Stays -1 until the first updateCode. updateCode never computes -1, so its first call always
     * sees a type change and builds the captions.
     */
    private int codeType = -1;
    /**
     * Public copies of the SH., SZ. and US type values. The methods here compare against the
     * literals 102, 103 and 104 directly.
     */
    public final int codeTypeSh;
    public final int codeTypeSz;
    public final int codeTypeUs;
    private String underlyingName;
    private String currency;
    private String nbvCurrency;
    private double toUpPrice;
    private double toLowPrice;
    /**
     * fragment receives onChange for taps on related rows and is null-checked first. handler runs
     * cash-flow results from the request callback on its thread.
     */
    private BaseFragment fragment;
    private View rootView;
    private Handler handler;
    /**
     * Inflated in the constructor, before initViews, so getNominalView can return it at any time.
     */
    private View nominalHintView;
    /**
     * Guards initViews against a second run, since each ViewStub can be inflated only once. It
     * also makes clearAll and setExpand no-ops before the views exist.
     */
    private boolean initialized;

    /**
     * Stores references and inflates the hint layout only. All other views stay unbound until
     * initViews, which updateCode triggers on its first call.
     */
    StockQuotePanel(BaseFragment fragment, View rootView, Handler handler) {
        codeTypeSh = 102;
        codeTypeSz = 103;
        codeTypeUs = 104;
        underlyingName = "";
        currency = "";
        nbvCurrency = "";
        toUpPrice = -1.0;
        toLowPrice = -1.0;
        this.fragment = fragment;
        this.rootView = rootView;
        this.handler = handler;
        nominalHintView = LayoutInflater.from(AppUtils.mainActivity)
                .inflate(R.layout.com_talrotia_nominal_hint_layout, null);
        initialized = false;
    }

    /**
     * Sets bid, ask and real-time suffixes for non-US codes. For example, a non-streaming type 0
     * code under a config that is neither RT nor DL hides the bid and ask values and centers their
     * captions at 20sp. The same code under DL gets the DL suffix, and a CCOG SH. code gets the RT
     * suffix.
     */
    private void updateBidAskLabels(int type) {
        boolean ccog = this.isCcog;
        String suffix = "";
        String rtSuffix;
        // CCOG codes add the short real-time suffix to close, high, low, turnover and volume;
        // other codes get none.
        if (ccog) {
            rtSuffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix_short);
        } else {
            rtSuffix = "";
        }
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short) + rtSuffix);
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_short) + rtSuffix);
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_short) + rtSuffix);
        turnoverLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover) + rtSuffix);
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume) + rtSuffix);
        // Visibility, alignment and size are restored first, because these views served the
        // previous code, which may have hidden them.
        bidText.setVisibility(View.VISIBLE);
        askText.setVisibility(View.VISIBLE);
        bidLabel.setLocation("left");
        bidLabel.setTextSize(14.0F);
        askLabel.setLocation("left");
        askLabel.setTextSize(14.0F);
        // Streaming codes or an RT config keep plain captions. Otherwise a US type or a DL config
        // gets the DL suffix, and anything else hides the values.
        if (type != 102 && type != 103) {
            if (!isStreaming && !ConfigurationUtils.isHkQuoteTypeRT()) {
                if (type != 104 && !ConfigurationUtils.isHkQuoteTypeDL()) {
                    bidText.setVisibility(View.GONE);
                    askText.setVisibility(View.GONE);
                    bidLabel.setLocation("center");
                    bidLabel.setTextSize(20.0F);
                    askLabel.setLocation("center");
                    askLabel.setTextSize(20.0F);
                } else {
                    suffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_dl_suffix);
                }
            }
        } else if (this.isCcog) {
            suffix = AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix);
        }
        // suffix is still empty when no branch above set it, leaving the plain captions.
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_bid) + suffix);
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_ask) + suffix);
    }

    /**
     * Rewrites every caption that depends on the code type, the ETF flag and the inline-warrant
     * flag. adjustEtfLayout runs first so the ETF row layout matches the captions written below.
     */
    private void updateFieldLabels(int type) {
        adjustEtfLayout(isEtf);
        if (type != 102 && type != 103) {
            // US codes drop lines 4 to 7 and reuse the HK slots. The turnover row gets the
            // fid_volume caption, the volume row fid_mkt_cap, board lot fid_peratio, admission
            // fid_onemthhigh and spread fid_52high. setValueUS writes keys 38, 18, 43, 9 and 11
            // into those rows. updateBidAskLabels skips US, so prev close, bid and ask get their
            // plain captions here.
            if (type == 104) {
                closeLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_close_short));
                bidLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_bid));
                askLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_ask));
                line4.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);
                line6.setVisibility(View.GONE);
                line7.setVisibility(View.GONE);
                turnoverLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_volume));
                volumeLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_mkt_cap));
                field0Label.setText(AppUtils.getString(R.string.com_talrotia_fid_exchange));
                boardLotLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_peratio));
                admissionLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthhigh));
                spreadLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_52high));
                field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_yield));
                field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthlow));
                field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_52low));
                extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_10day_sma));
                extraLabel2.setText(AppUtils.getString(R.string.com_talrotia_fid_20day_sma));
                extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_50day_sma));
            } else {
                line4.setVisibility(View.VISIBLE);
                line5.setVisibility(View.VISIBLE);
                line6.setVisibility(View.VISIBLE);
                line7.setVisibility(View.VISIBLE);
                turnoverLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_turnover));
                volumeLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_volume));
                field0Label.setText(AppUtils.getString(R.string.com_talrotia_fid_no_of_tr));
                boardLotLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_boardlot));
                admissionLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_admission));
                spreadLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_spread));
                // Non-streaming codes get " #" on these titles. For them getDataForTrans requests
                // cash flow separately, while streaming codes have it formatted from the quote
                // map.
                if (!isStreaming) {
                    capitalAnalysisTitle.setText(AppUtils.getString(R.string.com_talrotia_quote_trans_capflow_hint)
                            + " #");
                    fiveTopTitle.setText(AppUtils.getString(R.string.com_talrotia_top5_trans)
                            + " #");
                }
                // Type 0 has a short-sell row in extraLabel4, so shortSellLabel is aimed there for
                // setValue and clearAll to use.
                if (type == 0) {
                    extraLabel4.setText(AppUtils.getString(R.string.com_talrotia_fid_shortsell));
                    extraLabel5.setText(AppUtils.getString(R.string.com_talrotia_fid_short_sell_ratio));
                    extraLabel6.setText(AppUtils.getString(R.string.com_talrotia_fid_10day_sma));
                    extraLabel7.setText(AppUtils.getString(R.string.com_talrotia_fid_mkt_cap));
                    extraLabel8.setText(AppUtils.getString(R.string.com_talrotia_fid_14days_rsi));
                    extraLabel9.setText(AppUtils.getString(R.string.com_talrotia_fid_20day_sma));
                    extraLabel10.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthhigh));
                    extraLabel11.setText(AppUtils.getString(R.string.com_talrotia_fid_52high));
                    extraLabel12.setText(AppUtils.getString(R.string.com_talrotia_fid_50day_sma));
                    extraLabel13.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthlow));
                    extraLabel14.setText(AppUtils.getString(R.string.com_talrotia_fid_52low));
                    extraLabel15.setText(AppUtils.getString(R.string.com_talrotia_fid_250day_sma));
                    shortSellLabel = extraLabel4;
                    // ETF captions differ in the first rows. extraLabel2 is blanked because
                    // adjustEtfLayout hides its row for ETFs.
                    if (isEtf) {
                        field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_nav));
                        field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_yield));
                        field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_dps_y));
                        extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_etf_prem));
                        extraLabel2.setText("");
                        extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_catagory));
                    } else {
                        field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_peratio));
                        field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_yield));
                        field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_dps));
                        extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_est_peratio));
                        extraLabel2.setText(AppUtils.getString(R.string.com_talrotia_fid_est_yield));
                        extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_nbv));
                    }
                } else {
                    // Types 1 and 2 have no short-sell row, so the label reference is dropped and
                    // clearAll skips it.
                    shortSellLabel = null;
                    extraLabel4.setText(AppUtils.getString(R.string.com_talrotia_fid_outqty));
                    extraLabel5.setText(AppUtils.getString(R.string.com_talrotia_fid_outqty2));
                    extraLabel6.setText(AppUtils.getString(R.string.com_talrotia_fid_entitle));
                    extraLabel7.setText(AppUtils.getString(R.string.com_talrotia_fid_tr_days));
                    extraLabel8.setText(AppUtils.getString(R.string.com_talrotia_fid_10day_sma));
                    extraLabel9.setText(AppUtils.getString(R.string.com_talrotia_fid_9days_rsi));
                    extraLabel10.setText(AppUtils.getString(R.string.com_talrotia_fid_last_tr));
                    extraLabel11.setText(AppUtils.getString(R.string.com_talrotia_fid_20day_sma));
                    extraLabel12.setText("");
                    extraLabel13.setText(AppUtils.getString(R.string.com_talrotia_fid_expiry_day));
                    extraLabel14.setText(AppUtils.getString(R.string.com_talrotia_fid_50day_sma));
                    extraLabel15.setText("");
                    // Type 1 splits on isInlineWarrant; type 2 takes the else branch with the
                    // call-price captions.
                    if (type == 1) {
                        if (isInlineWarrant) {
                            field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_upstrike));
                            field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_toup));
                            field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_tostrike));
                            extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_lostrike));
                            extraLabel2.setText(AppUtils.getString(R.string.com_talrotia_fid_tolo));
                            extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_potentialreturn));
                            extraLabel12.setText(AppUtils.getString(R.string.com_talrotia_fid_inoutstrike));
                            extraLabel15.setText(AppUtils.getString(R.string.com_talrotia_fid_range));
                        } else {
                            field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_periv));
                            field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_prem));
                            field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_egear));
                            extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_money));
                            extraLabel2.setText(AppUtils.getString(R.string.com_talrotia_fid_exercseprice));
                            extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_delta));
                        }
                    } else {
                        field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_callprice));
                        field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_tocallprice));
                        field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_tocallprice2));
                        extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_periv));
                        extraLabel2.setText(AppUtils.getString(R.string.com_talrotia_fid_prem));
                        extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_gear));
                    }
                }
            }
        } else {
            // SH. and SZ. codes show all four lines and their own field set, including limit up,
            // limit down and changes over several periods.
            line4.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
            line6.setVisibility(View.VISIBLE);
            line7.setVisibility(View.VISIBLE);
            turnoverLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_turnover));
            volumeLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_volume));
            boardLotLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_boardlot));
            admissionLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_admission));
            spreadLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_spread));
            field0Label.setText(AppUtils.getString(R.string.com_talrotia_fid_mkt_flow));
            field1Label.setText(AppUtils.getString(R.string.com_talrotia_fid_peratio));
            field2Label.setText(AppUtils.getString(R.string.com_talrotia_fid_tnvr));
            field3Label.setText(AppUtils.getString(R.string.com_talrotia_fid_volume_ratio));
            extraLabel1.setText(AppUtils.getString(R.string.com_talrotia_fid_limit_up));
            extraLabel2.setText(AppUtils.getString(R.string.com_talrotia_fid_limit_down));
            extraLabel3.setText(AppUtils.getString(R.string.com_talrotia_fid_order));
            extraLabel4.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthhigh));
            extraLabel5.setText(AppUtils.getString(R.string.com_talrotia_fid_52high));
            extraLabel6.setText(AppUtils.getString(R.string.com_talrotia_fid_10day_sma));
            extraLabel7.setText(AppUtils.getString(R.string.com_talrotia_fid_onemthlow));
            extraLabel8.setText(AppUtils.getString(R.string.com_talrotia_fid_52low));
            extraLabel9.setText(AppUtils.getString(R.string.com_talrotia_fid_20day_sma));
            extraLabel10.setText(AppUtils.getString(R.string.com_talrotia_fid_1month_chg));
            extraLabel11.setText(AppUtils.getString(R.string.com_talrotia_fid_6month_chg));
            extraLabel12.setText(AppUtils.getString(R.string.com_talrotia_fid_50day_sma));
            extraLabel13.setText(AppUtils.getString(R.string.com_talrotia_fid_3month_chg));
            extraLabel14.setText(AppUtils.getString(R.string.com_talrotia_fid_1year_chg));
            extraLabel15.setText(AppUtils.getString(R.string.com_talrotia_fid_250day_sma));
        }
    }

    /**
     * Derives VWAP texts and captures the cash-flow objects. wholevwap is key 37 divided by key
     * 38, and brockvwap is key 401 divided by key 402, each rounded to three places; for example
     * 1500000 over 120000 gives 12.5. Both values must parse as numbers. A zero divisor yields an
     * infinite or NaN double, not an exception.
     */
    private void formatCashFlowData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("38") && data.containsKey("37") && data.get("38") != null && !data.get("38").equals("")
                && data.get("37") != null && !data.get("37").equals("")) {
            result.put("wholevwap",
                    StringUtil.formatRoundNumber(Double.valueOf(Double.valueOf(data.get("37").toString()).doubleValue()
                    / Double.valueOf(data.get("38").toString()).doubleValue()), 3));
        }
        if (data.containsKey("401") && data.containsKey("402") && data.get("402") != null && !data.get("402").equals("")
                && data.get("401") != null && !data.get("401").equals("")) {
            result.put("brockvwap",
                    StringUtil.formatRoundNumber(Double.valueOf(Double.valueOf(data.get("401").toString()).doubleValue()
                    / Double.valueOf(data.get("402").toString()).doubleValue()), 3));
        }
        // The PricePercent objects are also stored in fields, so setCashFlow can combine values
        // that arrive in different maps.
        if (data.containsKey("88")) {
            result.put("88", totalCashFlow = (PricePercent) data.get("88"));
        }
        if (data.containsKey("400")) {
            result.put("400", blockCashFlow = (PricePercent) data.get("400"));
        }
    }

    /**
     * Writes price times quantity into holdingValueText. For example, price "12.34" and quantity
     * "2,000" give 24680 before money formatting. A price that does not parse becomes -1.0 and
     * leaves the old text in place; a quantity that does not parse counts as 0.
     */
    private void updateHoldingValue(String price, String quantity) {
        double parseDouble = StringUtil.parseDouble(price, -1.0);
        double holding = StringUtil.parseToInt(quantity.replace(",", ""), 0);
        if (parseDouble != -1.0) {
            holdingValueText.setText(TradeUtil.getFormattedAmountMoney(parseDouble * holding));
        }
    }

    /**
     * Formats SH. and SZ. fields at two decimals and CAS prices at three. Month and year extremes
     * also go into fields, so setValue and updatePriceViews can compare against them even when the
     * day's high or low arrives in a later map.
     */
    private void formatAShareData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("438")) {
            result.put("438", QuoteHelper.getStringFromMap(data, "438"));
        }
        if (data.containsKey("315")) {
            result.put("315", QuoteHelper.getAEventFromMap(data));
        }
        if (data.containsKey("286")) {
            result.put("286", QuoteHelper.getStringFromMap(data, "286"));
        }
        boolean containsKey = data.containsKey("9");
        String empty = "";
        if (containsKey) {
            String value;
            if (data.get("9") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("9"), 2);
            }
            monthHigh = value;
            result.put("9", value);
        }
        if (data.containsKey("10")) {
            String value;
            if (data.get("10") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("10"), 2);
            }
            monthLow = value;
            result.put("10", value);
        }
        if (data.containsKey("11")) {
            String value;
            if (data.get("11") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("11"), 2);
            }
            yearHigh = value;
            result.put("11", value);
        }
        if (data.containsKey("12")) {
            String value;
            if (data.get("12") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("12"), 2);
            }
            yearLow = value;
            result.put("12", value);
        }
        // For CCOG codes these price keys are skipped here, because setReturnDataCCOG writes the
        // same keys from its own feed.
        if (!isCcog) {
            if (data.containsKey("41")) {
                result.put("41", data.get("41") == null ? "" : StringUtil.formatRoundNumber(data.get("41"), 2));
            }
            if (data.containsKey("42")) {
                result.put("42", data.get("42") == null ? "" : StringUtil.formatRoundNumber(data.get("42"), 2));
            }
            if (data.containsKey("49")) {
                result.put("49", data.get("49") == null ? "" : StringUtil.formatRoundNumber(data.get("49"), 2));
            }
            if (data.containsKey("38")) {
                result.put("38", StringUtil.formatToKBMVolume((Long) data.get("38"), 2));
            }
            if (data.containsKey("37")) {
                result.put("37", data.get("37") == null ? "" : StringUtil.formatToKBM((Long) data.get("37"), 2));
            }
            if (data.containsKey("53")) {
                result.put("53", data.get("53") == null ? "" : StringUtil.formatRoundNumber(data.get("53"), 2));
            }
            if (data.containsKey("52")) {
                result.put("52", data.get("52") == null ? "" : StringUtil.formatRoundNumber(data.get("52"), 2));
            }
            if (data.containsKey("34")) {
                result.put("34", data.get("34") == null ? "" : StringUtil.formatRoundNumber(data.get("34"), 2));
            }
            if (data.containsKey("40")) {
                result.put("40", StringUtil.formateChg(data.get("40"), 2, true));
            }
            if (data.containsKey("36")) {
                result.put("36", StringUtil.formatChgPer(data.get("36"), 2, true));
            }
        }
        if (data.containsKey("54")) {
            result.put("54", data.get("54") == null ? "" : StringUtil.formatRoundNumber(data.get("54"), 2));
        }
        if (data.containsKey("327")) {
            result.put("327", data.get("327") == null ? "" : data.get("327").toString());
        }
        if (data.containsKey("43")) {
            result.put("43", data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"), 2));
        }
        // Key 86 holds two values separated by | or /; they are swapped and rounded. For example
        // "0.01|0.02" becomes "0.02/0.01", and a single "0.01" becomes "/0.01". Three or more
        // parts keep the replaced text unformatted.
        if (data.containsKey("84")) {
            result.put("84", data.get("84") == null ? "" : data.get("84").toString());
        }
        if (data.containsKey("86")) {
            String value;
            if (data.get("86") != null) {
                value = ((String) data.get("86")).replace("|", "/");
                String[] parts = value.split("/");
                if (parts.length == 2) {
                    value = StringUtil.formatRoundNumber(parts[1], 2) + "/" + StringUtil.formatRoundNumber(parts[0], 2);
                } else if (parts.length == 1) {
                    value = "/" + StringUtil.formatRoundNumber(parts[0], 2);
                }
            } else {
                value = "";
            }
            result.put("86", value);
        }
        if (data.containsKey("5")) {
            result.put("5", data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"), 2));
        }
        if (data.containsKey("6")) {
            result.put("6", data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"), 2));
        }
        if (data.containsKey("7")) {
            result.put("7", data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"), 2));
        }
        if (data.containsKey("8")) {
            result.put("8", data.get("8") == null ? "" : StringUtil.formatRoundNumber(data.get("8"), 2));
        }
        if (data.containsKey("237")) {
            result.put("237", data.get("237") == null ? "" : StringUtil.formatRoundNumber(data.get("237"), 2) + "%");
        }
        if (data.containsKey("323")) {
            result.put("323", data.get("323") == null ? "" : StringUtil.formatRoundNumber(data.get("323"), 2) + "%");
        }
        if (data.containsKey("238")) {
            result.put("238", data.get("238") == null ? "" : StringUtil.formatRoundNumber(data.get("238"), 2) + "%");
        }
        if (data.containsKey("239")) {
            result.put("239", data.get("239") == null ? "" : StringUtil.formatRoundNumber(data.get("239"), 2) + "%");
        }
        if (data.containsKey("325")) {
            result.put("325", data.get("325") == null ? "" : StringUtil.formatRoundNumber(data.get("325"), 2));
        }
        if (data.containsKey("326")) {
            result.put("326", data.get("326") == null ? "" : StringUtil.formatRoundNumber(data.get("326"), 2));
        }
        if (data.containsKey("59")) {
            result.put("59", data.get("59") == null ? "" : StringUtil.formatRoundNumber(data.get("59"), 2));
        }
        if (data.containsKey("OrderRatioAH") && data.get("OrderRatioAH") != null) {
            result.put("OrderRatioAH",
                    StringUtil.formatRoundNumber(((OrderRatioQuote) data.get("OrderRatioAH")).getOrderRatio(), 2, true));
        }
        // The turnover rate is a fraction: 0.01234 times 100 becomes 1.234% at three places.
        if (data.containsKey("324S1")) {
            VolumeStats volumeStats = (VolumeStats) data.get("324S1");
            if (volumeStats != null) {
                result.put("324S1",
                        StringUtil.formatRoundNumber(Double.valueOf(volumeStats.getTurnOverRate().doubleValue() * 100.0), 3)
                        + "%");
            }
        }
        if (data.containsKey("18")) {
            result.put("18", data.get("18") == null ? "" : StringUtil.formatToKBM((Double) data.get("18"), 2));
        }
        if (data.containsKey("422")) {
            result.put("422", (IndicatorDay) data.get("422"));
        }
        // casFlag is stored as well as returned, so the CAS keys below are formatted whenever any
        // earlier map has set a non-empty flag.
        if (data.containsKey("435")) {
            result.put("435", casFlag = QuoteHelper.getStringFromMap(data, "435"));
        }
        if (!StringUtil.isEmpty(casFlag)) {
            if (data.containsKey("424")) {
                result.put("424", data.get("424") == null ? "" : StringUtil.formatRoundNumber(data.get("424"), 3));
            }
            if (data.containsKey("425")) {
                String value;
                if (data.get("425") == null) {
                    value = "";
                } else {
                    value = StringUtil.formatRoundNumber(data.get("425"), 3);
                }
                casUpperPrice = value;
                result.put("425", value);
            }
            if (data.containsKey("426")) {
                String value;
                if (data.get("426") == null) {
                    value = "";
                } else {
                    value = StringUtil.formatRoundNumber(data.get("426"), 3);
                }
                casLowerPrice = value;
                result.put("426", value);
            }
            if (data.containsKey("427")) {
                result.put("427", QuoteHelper.getStringFromMap(data, "427"));
            }
            // A null or negative imbalance becomes empty text. A value that does not parse throws
            // inside the try, and the key is then left out of the result.
            if (data.containsKey("428")) {
                try {
                    result.put("428",
                            !(Double.valueOf(data.get("428") == null ? -1.0
                            : Double.valueOf(data.get("428").toString()).doubleValue()).doubleValue() < 0.0)
                            ? StringUtil.formatToKBM(String.valueOf(data.get("428")), 2) : empty);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Formats fields for types 0, 1 and 2, with three decimals for prices. Which block runs
     * depends on codeType, so updateCode must already have set it for the same code.
     */
    private void formatHkData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("217")) {
            result.put("217", QuoteHelper.getStringFromMap(data, "217"));
        }
        if (data.containsKey("223")) {
            result.put("223", QuoteHelper.getStringFromMap(data, "223"));
        }
        if (data.containsKey("286")) {
            result.put("286", QuoteHelper.getStringFromMap(data, "286"));
        }
        // A non-empty currency gets a trailing space because setValue puts it directly before ETF
        // values, as in currency plus key 436.
        if (data.containsKey("85")) {
            String currencyFromMap = QuoteHelper.getCurrencyFromMap(data, "85");
            result.put("85", !TextUtils.isEmpty(currencyFromMap) ? currencyFromMap + " " : currencyFromMap);
        }
        if (data.containsKey("34")) {
            result.put("34", StringUtil.formatStockNominal(data.get("34"), 3));
        }
        if (data.containsKey("40")) {
            result.put("40", StringUtil.formateChg(data.get("40"), 3, true));
        }
        if (data.containsKey("36")) {
            result.put("36", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
        if (data.containsKey("41")) {
            result.put("41", StringUtil.formatStockNominal(data.get("41"), 3));
        }
        if (data.containsKey("42")) {
            result.put("42", StringUtil.formatStockNominal(data.get("42"), 3));
        }
        if (data.containsKey("54")) {
            result.put("54", StringUtil.formatStockNominal(data.get("54"), 3));
        }
        if (data.containsKey("49")) {
            result.put("49", StringUtil.formatStockNominal(data.get("49"), 3));
        }
        if (data.containsKey("9")) {
            result.put("9", StringUtil.formatStockNominal(data.get("9"), 3));
        }
        if (data.containsKey("10")) {
            result.put("10", StringUtil.formatStockNominal(data.get("10"), 3));
        }
        if (data.containsKey("11")) {
            result.put("11", StringUtil.formatStockNominal(data.get("11"), 3));
        }
        if (data.containsKey("12")) {
            result.put("12", StringUtil.formatStockNominal(data.get("12"), 3));
        }
        if (data.containsKey("53")) {
            result.put("53", StringUtil.formatStockNominal(data.get("53"), 3));
        }
        if (data.containsKey("52")) {
            result.put("52", StringUtil.formatStockNominal(data.get("52"), 3));
        }
        boolean containsKey = data.containsKey("37");
        String empty = "";
        if (containsKey) {
            result.put("37", data.get("37") == null ? "" : StringUtil.formatToKBM((Long) data.get("37"), 2));
        }
        if (data.containsKey("38")) {
            result.put("38", StringUtil.formatToKBMVolume((Long) data.get("38"), 2));
        }
        if (data.containsKey("39")) {
            result.put("39", data.get("39") == null ? "" : data.get("39").toString());
        }
        if (data.containsKey("84")) {
            result.put("84", data.get("84") == null ? "" : data.get("84").toString());
        }
        if (data.containsKey("86")) {
            String value;
            if (data.get("86") != null) {
                value = ((String) data.get("86")).replace("|", "/");
                String[] parts = value.split("/");
                if (parts.length == 2) {
                    value = StringUtil.formatRoundNumber(parts[1], 3) + "/" + StringUtil.formatRoundNumber(parts[0], 3);
                } else if (parts.length == 1) {
                    value = "/" + StringUtil.formatRoundNumber(parts[0], 3);
                }
            } else {
                value = "";
            }
            result.put("86", value);
        }
        // Type 0 formats its own field set; the else branch serves types 1 and 2.
        if (codeType == 0) {
            if (data.containsKey("227")) {
                result.put("227", QuoteHelper.getStringFromMap(data, "227"));
            }
            if (data.containsKey("78")) {
                result.put("78", QuoteHelper.getStringFromMap(data, "78"));
            }
            if (data.containsKey("420")) {
                result.put("420", QuoteHelper.getStringFromMap(data, "420"));
            }
            if (data.containsKey("18")) {
                result.put("18", data.get("18") == null ? "" : StringUtil.formatToKBM((Double) data.get("18"), 2));
            }
            if (data.containsKey("418")) {
                result.put("418", data.get("418") == null ? "" : StringUtil.formatRoundNumber(data.get("418"), 3));
            }
            if (data.containsKey("419")) {
                result.put("419", QuoteHelper.getStringFromMap(data, "419"));
            }
            if (data.containsKey("5")) {
                result.put("5", data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"), 3));
            }
            if (data.containsKey("6")) {
                result.put("6", data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"), 3));
            }
            if (data.containsKey("7")) {
                result.put("7", data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"), 3));
            }
            if (data.containsKey("8")) {
                result.put("8", data.get("8") == null ? "" : StringUtil.formatRoundNumber(data.get("8"), 3));
            }
            if (data.containsKey("55")) {
                result.put("55", data.get("55") == null ? "" : StringUtil.formatRoundNumber(data.get("55"), 2) + "%");
            }
            if (data.containsKey("56")) {
                result.put("56", data.get("56") == null ? "" : StringUtil.formatRoundNumber(data.get("56"), 2) + "%");
            }
            // The NBV currency gets the same trailing space, since setValue prefixes keys 44 and
            // 209 with it.
            if (data.containsKey("210")) {
                String stringFromMap = QuoteHelper.getStringFromMap(data, "210");
                result.put("210", !TextUtils.isEmpty(stringFromMap) ? stringFromMap + " " : stringFromMap);
            }
            if (isEtf) {
                if (data.containsKey("289")) {
                    result.put("289", StringUtil.formatStockNominal(data.get("289"), 3));
                }
                if (data.containsKey("421")) {
                    result.put("421",
                            data.get("421") == null ? "" : StringUtil.formatRoundNumber(data.get("421"), 2, true) + "%");
                }
                if (data.containsKey("436")) {
                    result.put("436", data.get("436") == null ? "" : StringUtil.formatRoundNumber(data.get("436"), 2));
                }
                if (data.containsKey("248")) {
                    result.put("248", data.get("248"));
                }
                if (data.containsKey("249")) {
                    result.put("249", data.get("249"));
                }
                if (data.containsKey("250")) {
                    result.put("250", data.get("250"));
                }
            } else {
                if (data.containsKey("43")) {
                    result.put("43", data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"), 2));
                }
                if (data.containsKey("57")) {
                    result.put("57", data.get("57") == null ? "" : StringUtil.formatRoundNumber(data.get("57"), 2));
                }
                if (data.containsKey("209")) {
                    result.put("209", StringUtil.formatStockNominal(data.get("209"), 3));
                }
                if (data.containsKey("44")) {
                    result.put("44", data.get("44") == null ? "" : StringUtil.formatRoundNumber(data.get("44"), 3));
                }
                if (data.containsKey("91")) {
                    result.put("91",
                            data.get("91") == null ? ""
                            : "(" + StringUtil.formatRoundNumber(data.get("91"), 2, true) + "%)");
                }
                if (data.containsKey("90")) {
                    result.put("90", StringUtil.formatStockNominal(data.get("90"), 3));
                }
            }
        } else {
            if (data.containsKey("20")) {
                result.put("20", data.get("20") == null ? "" : StringUtil.formatRoundNumber(data.get("20"), 3));
            }
            if (data.containsKey("79")) {
                result.put("79", data.get("79") == null ? "" : StringUtil.formatRoundNumber(data.get("79"), 2, true) + "%");
            }
            if (data.containsKey("75")) {
                result.put("75", data.get("75") == null ? "" : StringUtil.formatToKBM((Long) data.get("75"), 2));
            }
            if (data.containsKey("76")) {
                result.put("76", data.get("76") == null ? "" : StringUtil.formatRoundNumber(data.get("76"), 2) + "%");
            }
            if (data.containsKey("22")) {
                result.put("22", data.get("22") == null ? "" : StringUtil.formatRoundNumber(data.get("22"), 0));
            }
            if (data.containsKey("80")) {
                result.put("80", data.get("80") == null ? "" : data.get("80").toString());
            }
            if (data.containsKey("70")) {
                result.put("70", data.get("70") == null ? "" : data.get("70").toString());
            }
            if (data.containsKey("21")) {
                result.put("21", data.get("21") == null ? "" : data.get("21").toString());
            }
            if (data.containsKey("417")) {
                result.put("417", data.get("417") == null ? "" : StringUtil.formatRoundNumber(data.get("417"), 3));
            }
            if (data.containsKey("5")) {
                result.put("5", data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"), 3));
            }
            if (data.containsKey("6")) {
                result.put("6", data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"), 3));
            }
            if (data.containsKey("7")) {
                result.put("7", data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"), 3));
            }
            // Type 1 inline warrants carry strike fields, while other type 1 codes and type 2
            // codes carry their own sets.
            if (codeType == 1) {
                if (isInlineWarrant) {
                    if (data.containsKey("495")) {
                        result.put("495", StringUtil.formatRoundNumber(data.get("495"), 3));
                    }
                    if (data.containsKey("494")) {
                        result.put("494", StringUtil.formatRoundNumber(data.get("494"), 3));
                    }
                    // The distances are stored as Double in fields and in the result, and a null
                    // value keeps the previous distance. setValue reads the fields, not these
                    // entries, to draw the text and choose the highlight.
                    if (data.containsKey("499")) {
                        if (data.get("499") != null) {
                            toUpPrice = (Double) data.get("499");
                        }
                        result.put("499", toUpPrice);
                    }
                    if (data.containsKey("500")) {
                        result.put("500", upStrikeChangePercent = StringUtil.formatChgPer(data.get("500"), 2, false));
                    }
                    if (data.containsKey("501")) {
                        if (data.get("501") != null) {
                            toLowPrice = (Double) data.get("501");
                        }
                        result.put("501", toLowPrice);
                    }
                    if (data.containsKey("502")) {
                        result.put("502", lowStrikeChangePercent = StringUtil.formatChgPer(data.get("502"), 2, false));
                    }
                    // An exact 0.0 shows as "0". A value that is not a Double is treated as -1 for
                    // the comparison and passed on to formatChgPer.
                    if (data.containsKey("503")) {
                        result.put("503",
                                (data.get("503") instanceof Double ? ((Double) data.get("503")).doubleValue() : -1.0)
                                == 0.0 ? "0" : StringUtil.formatChgPer(data.get("503"), 2, false, false));
                    }
                    if (data.containsKey("498")) {
                        result.put("498", StringUtil.formatChgPer(data.get("498"), 2, false, false));
                    }
                    if (data.containsKey("504")) {
                        result.put("504", QuoteHelper.getStringFromMap(data, "504"));
                    }
                    if (data.containsKey("505")) {
                        result.put("505", StringUtil.formatRoundNumber(data.get("505"), 3));
                    }
                } else {
                    if (data.containsKey("64")) {
                        result.put("64",
                                data.get("64") == null ? "" : StringUtil.formatRoundNumber(data.get("64"), 2) + "%");
                    }
                    if (data.containsKey("200")) {
                        result.put("200",
                                data.get("200") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("200"), 2, true) + "%");
                    }
                    if (data.containsKey("66")) {
                        result.put("66",
                                data.get("66") == null ? "" : StringUtil.formatRoundNumber(data.get("66"), 3, true));
                    }
                    if (data.containsKey("68")) {
                        result.put("68", data.get("68") == null ? "" : StringUtil.formatRoundNumber(data.get("68"), 3));
                    }
                }
            } else {
                if (data.containsKey("28")) {
                    result.put("28", data.get("28") == null ? "" : StringUtil.formatRoundNumber(data.get("28"), 3));
                }
                if (data.containsKey("203")) {
                    result.put("203", data.get("203") == null ? "" : StringUtil.formatRoundNumber(data.get("203"), 3));
                }
                if (data.containsKey("202")) {
                    result.put("202",
                            data.get("202") == null ? "" : StringUtil.formatRoundNumber(data.get("202"), 2, true) + "%");
                }
                if (data.containsKey("67")) {
                    result.put("67", data.get("67") == null ? "" : StringUtil.formatRoundNumber(data.get("67"), 3));
                }
                if (data.containsKey("234")) {
                    result.put("234", QuoteHelper.getStringFromMap(data, "234"));
                }
            }
        }
        // The VCM day object passes through unformatted for setValue to draw.
        if (data.containsKey("422")) {
            result.put("422", (IndicatorDay) data.get("422"));
        }
        if (data.containsKey("435")) {
            result.put("435", casFlag = QuoteHelper.getStringFromMap(data, "435"));
        }
        // Unlike the SH. and SZ. path, keys 427 and 428 below are handled whether or not a CAS
        // flag is set, so the POS display in setValue gets them without one.
        if (!StringUtil.isEmpty(casFlag)) {
            if (data.containsKey("424")) {
                result.put("424", StringUtil.formatStockNominal(data.get("424"), 3));
            }
            if (data.containsKey("425")) {
                result.put("425", StringUtil.formatStockNominal(data.get("425"), 3));
            }
            if (data.containsKey("426")) {
                result.put("426", StringUtil.formatStockNominal(data.get("426"), 3));
            }
        }
        if (data.containsKey("427")) {
            result.put("427", QuoteHelper.getStringFromMap(data, "427"));
        }
        // A null or negative value becomes empty text; a parse failure is swallowed and the key is
        // omitted.
        if (data.containsKey("428")) {
            try {
                result.put("428",
                        Double.valueOf(data.get("428") == null ? -1.0
                        : Double.valueOf(data.get("428").toString()).doubleValue()).doubleValue() < 0.0 ? ""
                        : StringUtil.formatToKBM(String.valueOf(data.get("428")), 2));
            } catch (Exception e) {}
        }
        // POS status passes through raw; setValue compares its string form with "1".
        if (data.containsKey("525")) {
            result.put("525", data.get("525"));
        }
        if (data.containsKey("526")) {
            result.put("526", data.get("526") == null ? "" : StringUtil.formatRoundNumber(data.get("526"), 3));
        }
        // POS band edges are also kept in fields, so later partial maps still have all four.
        if (data.containsKey("527")) {
            String value;
            if (data.get("527") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("527"), 3);
            }
            posBidHigh = value;
            result.put("527", value);
        }
        if (data.containsKey("528")) {
            String value;
            if (data.get("528") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("528"), 3);
            }
            posBidLow = value;
            result.put("528", value);
        }
        if (data.containsKey("529")) {
            String value;
            if (data.get("529") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("529"), 3);
            }
            posAskHigh = value;
            result.put("529", value);
        }
        if (data.containsKey("530")) {
            String value;
            if (data.get("530") == null) {
                value = "";
            } else {
                value = StringUtil.formatRoundNumber(data.get("530"), 3);
            }
            posAskLow = value;
            result.put("530", value);
        }
        if (data.containsKey("201")) {
            result.put("201", data.get("201") != null ? data.get("201").toString() : empty);
        }
    }

    /**
     * Formats US fields through QuoteHelper.formatUsQuotePrice and formatUsQuoteChg instead of the
     * fixed-decimal helpers, and keeps month and year extremes in fields like the other paths. No
     * type check happens here; setReturnData calls it only for type 104.
     */
    private void formatUsData(Map<String, Object> data, Map<String, Object> result) {
        if (data.containsKey("451")) {
            result.put("451", QuoteHelper.getStringFromMap(data, "451"));
        }
        if (data.containsKey("470")) {
            result.put("470", QuoteHelper.getStringFromMap(data, "470"));
        }
        if (data.containsKey("471")) {
            result.put("471", QuoteHelper.getStringFromMap(data, "471"));
        }
        if (data.containsKey("223")) {
            result.put("223", QuoteHelper.getStringFromMap(data, "223"));
        }
        if (data.containsKey("286")) {
            result.put("286", QuoteHelper.getStringFromMap(data, "286"));
        }
        if (data.containsKey("85")) {
            result.put("85", QuoteHelper.getCurrencyFromMap(data, "85"));
        }
        if (data.containsKey("34")) {
            result.put("34", QuoteHelper.formatUsQuotePrice(data.get("34")));
        }
        if (data.containsKey("40")) {
            result.put("40", QuoteHelper.formatUsQuoteChg(data.get("40")));
        }
        if (data.containsKey("36")) {
            result.put("36", StringUtil.formatChgPer(data.get("36"), 2, true));
        }
        if (data.containsKey("41")) {
            result.put("41", QuoteHelper.formatUsQuotePrice(data.get("41")));
        }
        if (data.containsKey("42")) {
            result.put("42", QuoteHelper.formatUsQuotePrice(data.get("42")));
        }
        if (data.containsKey("54")) {
            result.put("54", QuoteHelper.formatUsQuotePrice(data.get("54")));
        }
        if (data.containsKey("49")) {
            result.put("49", QuoteHelper.formatUsQuotePrice(data.get("49")));
        }
        if (data.containsKey("9")) {
            result.put("9", monthHigh = QuoteHelper.formatUsQuotePrice(data.get("9")));
        }
        if (data.containsKey("10")) {
            result.put("10", monthLow = QuoteHelper.formatUsQuotePrice(data.get("10")));
        }
        if (data.containsKey("11")) {
            result.put("11", yearHigh = QuoteHelper.formatUsQuotePrice(data.get("11")));
        }
        if (data.containsKey("12")) {
            result.put("12", yearLow = QuoteHelper.formatUsQuotePrice(data.get("12")));
        }
        if (data.containsKey("53")) {
            result.put("53", QuoteHelper.formatUsQuotePrice(data.get("53")));
        }
        if (data.containsKey("52")) {
            result.put("52", QuoteHelper.formatUsQuotePrice(data.get("52")));
        }
        if (data.containsKey("38")) {
            result.put("38", StringUtil.formatToKBMVolume((Long) data.get("38"), 2));
        }
        if (data.containsKey("43")) {
            result.put("43", data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"), 2));
        }
        if (data.containsKey("55")) {
            result.put("55", data.get("55") == null ? "" : StringUtil.formatRoundNumber(data.get("55"), 2) + "%");
        }
        if (data.containsKey("5")) {
            result.put("5", QuoteHelper.formatUsQuotePrice(data.get("5")));
        }
        if (data.containsKey("6")) {
            result.put("6", QuoteHelper.formatUsQuotePrice(data.get("6")));
        }
        if (data.containsKey("7")) {
            result.put("7", QuoteHelper.formatUsQuotePrice(data.get("7")));
        }
        if (data.containsKey("18")) {
            result.put("18", data.get("18") == null ? "" : StringUtil.formatToKBM((Double) data.get("18"), 2));
        }
    }

    /**
     * Fills the A share row from a_nominal, a_chg and a_chgpre. An A.-prefixed code starting with
     * 6 is labelled with the SH short name and any other A. code with the SZ one; for example
     * "A.600000" shows the SH short name and "600000". A code without that prefix is formatted at
     * width 5 with the RT suffix. a_chg must arrive together with a_chgpre, since both are read
     * unchecked.
     */
    private void updateAShareView(HashMap<String, Object> map) {
        if (aShareCode.startsWith("A.")) {
            String shareCode = aShareCode.replace("A.", "");
            String displayCode;
            if (shareCode.startsWith("6")) {
                displayCode = AppUtils.getString(R.string.com_talrotia_sh_short)
                        + " " + shareCode;
            } else {
                displayCode = AppUtils.getString(R.string.com_talrotia_sz_short)
                        + " " + shareCode;
            }
            // CCOG A shares get the RT suffix and no delay mark; other A. codes keep the mark.
            if (BSStockListUtil.isCCOG(aShareCode)) {
                ahDelayMark.setVisibility(View.GONE);
                ahCodeText.setText(displayCode + AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix));
            } else {
                ahDelayMark.setVisibility(View.VISIBLE);
                ahCodeText.setText(displayCode);
            }
        } else {
            String displayCode = StringUtil.formatCode(aShareCode, 5);
            ahDelayMark.setVisibility(View.GONE);
            ahCodeText.setText(displayCode + AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix));
        }
        if (map.containsKey("a_nominal")) {
            ahNominalText.setText(map.get("a_nominal").toString());
        }
        if (map.containsKey("a_chg")) {
            String change = map.get("a_chg").toString();
            String changePercent = map.get("a_chgpre").toString();
            ahChangeText.setText(change + changePercent);
            Object[] currentColorArrowInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                    change);
            ahNominalText.setTextColor((Integer) currentColorArrowInt[0]);
            ahChangeText.setTextColor((Integer) currentColorArrowInt[0]);
            AppUtils.reSizeView(ahArrow, 13, 11);
            ahArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
            ahArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the shared price block for all non-US types. Key 49 is read before key 34, so
     * prevClose is up to date when a nominal in the same map is formatted.
     */
    private void updatePriceViews(HashMap<String, Object> map) {
        if (map.containsKey("49")) {
            String close = prevClose = map.get("49").toString();
            closeText.setText(close);
        }
        if (map.containsKey("34")) {
            String nominal = map.get("34").toString();
            String text = nominalText.getText();
            // The flash plays only on a real change. The first value after clearAll, when the text
            // is empty, is not animated.
            if (!"".equals(text) && !text.equals(nominal)) {
                AppUiHelper.startAniFIFO(nominalText);
            }
            String formattedNominal = QuoteHelper.getNominalText(nominal, prevClose);
            int type = codeType;
            // SH. and SZ. show the raw nominal; other types pass it, with prevClose, through
            // QuoteHelper.getNominalText.
            if (type != 102 && type != 103) {
                nominalText.setText(formattedNominal);
                hintNominal.setText(formattedNominal);
            } else {
                nominalText.setText(nominal);
                hintNominal.setText(nominal);
            }
            // Admission is the board lot times the nominal, rounded to a whole number: 500 times
            // 12.34 gives 6170. boardLot comes from key 84, which setValue reads before this
            // method runs.
            if (!TextUtils.isEmpty(nominal)) {
                try {
                    double doubleValue = Double.valueOf(nominal);
                    admissionText.setText(StringUtil.formatRoundNumber(Double.valueOf(boardLot * doubleValue), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The holding value follows each price only while the holding row is shown.
            if (onHandLayout.getVisibility() == View.VISIBLE) {
                updateHoldingValue(formattedNominal, holdingText.getText());
            }
        }
        if (map.containsKey("40")) {
            String change = map.get("40").toString();
            changeText.setText(change);
            hintChange.setText(change);
            // AppUiHelper.getCurrentColorArrowInt returns an array that is read here by index:
            // color, arrow drawable and visibility.
            Object[] currentColorArrowInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                    change);
            nominalText.setTextColor((Integer) currentColorArrowInt[0]);
            changeText.setTextColor((Integer) currentColorArrowInt[0]);
            changePercentText.setTextColor((Integer) currentColorArrowInt[0]);
            hintNominal.setTextColor((Integer) currentColorArrowInt[0]);
            hintChange.setTextColor((Integer) currentColorArrowInt[0]);
            hintChangePercent.setTextColor((Integer) currentColorArrowInt[0]);
            AppUtils.reSizeView(nominalArrow, -2, 13);
            nominalArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
            nominalArrow.setVisibility((Integer) currentColorArrowInt[2]);
            hintArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
            hintArrow.setVisibility((Integer) currentColorArrowInt[2]);
        }
        if (map.containsKey("36")) {
            changePercentText.setText(map.get("36").toString());
            hintChangePercent.setText(map.get("36").toString());
        }
        if (map.containsKey("41")) {
            String high = map.get("41").toString();
            highText.setText(high);
            AppUiHelper.handleHighLow(true, highLabel, highText, high, yearHigh, monthHigh, labelColor, valueColor);
        }
        if (map.containsKey("42")) {
            String low = map.get("42").toString();
            lowText.setText(low);
            AppUiHelper.handleHighLow(false, lowLabel, lowText, low, yearLow, monthLow, labelColor, valueColor);
        }
        // Runs if either bound arrived; the missing one is passed as null from the map.
        if (map.containsKey("41") || map.containsKey("42")) {
            AppUiHelper.checkMth52HighLow(map.get("41"), map.get("42"), yearHigh, yearLow, monthHigh, monthLow, monthHighLayout);
        }
        if (map.containsKey("38")) {
            volumeText.setText(map.get("38").toString());
        }
        if (map.containsKey("37")) {
            turnoverText.setText(map.get("37").toString());
        }
        if (map.containsKey("53")) {
            bidText.setText(map.get("53").toString());
        }
        if (map.containsKey("52")) {
            askText.setText(map.get("52").toString());
        }
    }

    // Converts a quote code to the exchange-prefixed key used by the marginable stock maps.
    private String toExchangeCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return code;
        }
        // A.-prefixed codes become SH. when the digits start with 6 and SZ. otherwise, so
        // "A.600000" becomes "SH.600000" before the exchange prefix is applied.
        if (code.startsWith("A.")) {
            String shareCode = code.replace("A.", "");
            if (shareCode.startsWith("6")) {
                code = "SH." + shareCode;
            } else {
                code = "SZ." + shareCode;
            }
        }
        // The SH., SZ. and US. prefixes are swapped for the exchange code plus a colon. Anything
        // else gets the HKEX prefix and is built from the field code at width 5, which matches the
        // argument in each call made by updateCode.
        return code.startsWith("SH") ? code.replace("SH.", BSStockListUtil.exchangeCode.SH.exchange_code + ":")
                : code.startsWith("SZ") ? code.replace("SZ.", BSStockListUtil.exchangeCode.SZ.exchange_code + ":")
                : code.startsWith("US") ? code.replace("US.", BSStockListUtil.exchangeCode.US.exchange_code + ":")
                : "HKEX:" + StringUtil.formatCode("" + this.code, 5);
    }

    /**
     * For ETFs, extraValue3 takes three times the weight, an 8dp left margin and left alignment,
     * and the row of extraLabel2 is hidden. For other codes the default weight, margin, alignment
     * and row visibility come back, since the views are reused across codes.
     */
    private void adjustEtfLayout(boolean etf) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) extraValue3.getLayoutParams();
        layoutParams.leftMargin = etf
                ? (int) AppUtils.dip2px(AppUtils.context, 8.0F) : 0;
        layoutParams.weight = etf ? 3.0F : 1.0F;
        extraValue3.setLocation(etf ? "left" : "right");
        ((View) extraLabel2.getParent()).setVisibility(etf ? View.GONE : View.VISIBLE);
    }

    /**
     * Blanks every value view and the per-code state. It leaves codeType, isStreaming and the ETF,
     * inline-warrant and CCOG flags alone, so the next updateCode still compares against the
     * previous code's type. The stored cash-flow objects and short-sell strings also survive. The
     * loop bounds 15, 62, 4 and 3 are the array lengths and must change with them.
     */
    public void clearAll() {
        if (!initialized) {
            return;
        }
        // The warrant chart keeps its own data, so it is cleared separately from the views.
        InlineWarrantDrawable chart = this.warrantChart;
        if (chart != null) {
            chart.clearData();
        }
        yearLow = "";
        this.yearHigh = "";
        monthLow = "";
        monthHigh = "";
        underlyingName = "";
        underlyingCode = "";
        eventDate = "";
        underlyingClose = "";
        dtdcClose = "";
        prevClose = "";
        lowStrikeChangePercent = "";
        upStrikeChangePercent = "";
        toLowPrice = -1.0;
        toUpPrice = -1.0;
        int layoutIndex = 0;
        hasAdr = false;
        isDtdc = false;
        isAh = false;
        ccogAClose = -1.0;
        ccogANominal = -1.0;
        ccogClose = -1.0;
        ccogNominal = -1.0;
        hasDividend = false;
        View[] views = {nominalArrow, underlyingArrow, ahArrow, dtdcArrow, adrArrow, suspendText, vcmText, reminderText,
                monthHighLayout, ahLayout, dtdcLayout, adrLayout, underlyingLayout, onHandLayout, hintArrow};
        for (int index = 0; index < 15; index++) {
            View view = views[index];
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        TransTextView[] textViews = {suspendText, reminderText, finStatusText, nominalText, changeText,
                changePercentText, highText, lowText, openText, closeText, bidText, askText, holdingText,
                holdingValueText, turnoverText, volumeText, field0Value, boardLotText, spreadText, admissionText,
                currencyText, field1Value, field2Value, field3Value, extraValue1, extraValue2, extraValue3,
                extraValue4, extraValue5, extraValue6, extraValue7, extraValue8, extraValue9, extraValue10,
                extraValue11, extraValue12, extraValue13, extraValue14, extraValue15, ahCodeText, dtdcCodeText,
                ahNominalText, dtdcNominalText, adrNominalText, ahChangeText, dtdcChangeText, adrChangeText,
                dtdcCurrencyText, dividendEvent, dividendPublication, dividendExDate, dividendPayDate, wholeVwapText,
                brokerVwapText, privateVwapText, underlyingNameText, hintNominal, hintChange, hintChangePercent,
                netFlowText, inFlowText, outFlowText};
        for (int index = 0; index < 62; index++) {
            TransTextView view = textViews[index];
            if (view != null) {
                view.setText("");
            }
        }
        TextView[] casViews = {refPriceText, bidRangeText, askRangeText, statusText};
        for (int index = 0; index < 4; index++) {
            TextView view = casViews[index];
            if (view != null) {
                view.setText("");
            }
        }
        casFlag = "";
        posStatus = "";
        casDirection = "";
        casImbalanceQty = "";
        casLowerPrice = "";
        casUpperPrice = "";
        casStatusText = "";
        posBidLow = "";
        posBidHigh = "";
        posAskLow = "";
        posAskHigh = "";
        // setValue may have swapped in the high short-sell caption or another color, so the plain
        // state is restored here.
        if (shortSellLabel != null) {
            shortSellLabel.setText(AppUtils.getString(R.string.com_talrotia_fid_shortsell));
            this.shortSellLabel.setTextColor(labelColor);
        }
        // Undoes the red warrant highlight and forgets the cell, so the next comparison paints
        // from scratch.
        if (highlightedWarrantPrice != null) {
            highlightedWarrantPrice.setTextColor(valueColor);
            this.highlightedWarrantPrice = null;
        }
        LinearLayout[] layouts = {monthHighLayout, topLayout, bottomLayout};
        for (; layoutIndex < 3; layoutIndex++) {
            LinearLayout layout = layouts[layoutIndex];
            if (layout != null) {
                layout.removeAllViews();
            }
        }
        casFlag = null;
        vcmHistoryContainer.removeAllViews();
        vcmHistoryLayout.setVisibility(View.GONE);
        AppUiHelper.changeSpecifiedFieldColor(highLabel,
                R.string.com_talrotia_fid_high_short, labelColor);
        AppUiHelper.changeSpecifiedFieldColor(lowLabel,
                R.string.com_talrotia_fid_low_short, labelColor);
        // An empty list with scale 0 and a null slice array reset the top-five list and the pie
        // chart.
        fiveTopData.clear();
        fiveTopAdapter.setFiveTopTurnoverData(fiveTopData, 0.0);
        QuoteHelper.updateBuySellPieChart(pieChart, null, pieValueTexts);
    }

    public void dismiss() {
        PopupWindow window = shortSellPopup;
        if (window != null && window.isShowing()) {
            shortSellPopup.dismiss();
        }
    }

    /**
     * Starts the requests that fill the transaction tab. US codes skip both cash flow and top
     * five. Streaming codes skip only the cash-flow request, because setReturnData formats their
     * cash-flow keys from the quote map. Dividends are requested for every code.
     */
    public void getDataForTrans() {
        final String requestCode = code;
        if (codeType != 104) {
            if (!isStreaming) {
                RequestApi.requestTransCashFlowToday(new RefreshContentLibFragment.QuoteResponseListener() {
                    @Override
                    public void handleQuoteData(QuoteQueue queue) {
                        // All returned structs are folded into one map, so a key present in
                        // several structs keeps the value from the last one.
                        if (queue.size() > 0) {
                            HashMap<String, Object> map = new HashMap<>();
                            for (QuoteStruct struct : queue.getQueue()) {
                                StockQuotePanel.this.formatCashFlowData(struct.getFieldValueMap(), map);
                            }
                            // A copy of the map is what gets posted to the handler.
                            HashMap<String, Object> cashFlowData = new HashMap<>(map);
                            if (map.size() > 0) {
                                StockQuotePanel.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The check runs on the handler's thread after posting, so
                                        // a code switch between the reply and the run also drops
                                        // the result.
                                        if (!TextUtils.equals(requestCode, code)) {
                                            return;
                                        }
                                        StockQuotePanel.this.setCashFlow(cashFlowData);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void errorResponse() {}

                    @Override
                    public void handleTime(String[] times) {}
                }, code);
            }
            // Top five is requested for streaming and non-streaming codes alike; only US skips it.
            requestFiveTop();
        }
        requestDividend();
    }

    /**
     * Returns the view for the transaction tab. For US codes, dividendView is detached and
     * returned alone; otherwise it is reattached to transTabView. Detaching first matters because
     * an Android view can have only one parent, and addView throws for a child that still has one.
     */
    public View getTab_TransView() {
        boolean attached;
        if (dividendView.getParent() != null) {
            attached = true;
        } else {
            attached = false;
        }
        if (codeType == 104) {
            if (attached) {
                transTabView.removeView(dividendView);
            }
            return dividendView;
        }
        if (!attached) {
            transTabView.addView(dividendView);
        }
        return transTabView;
    }

    /**
     * Shows the first dividend record or a no-data message. The empty case uses INVISIBLE so the
     * row keeps its space, and it clears hasDividend so a click on dividendView does nothing.
     */
    public void handleDividend(ArrayList<HashMap<String, Object>> list) {
        if (list != null && list.size() != 0) {
            hasDividend = true;
            dividendNoData.setVisibility(View.GONE);
            dividendLayout.setVisibility(View.VISIBLE);
            dividendArrow.setVisibility(View.VISIBLE);
            HashMap<String, Object> map = list.get(0);
            dividendEvent.setText(QuoteHelper.formatTime2((String) map.get("particulars")));
            dividendPublication.setText(QuoteHelper.formatTime2((String) map.get("releasedate")));
            dividendExDate.setText(QuoteHelper.formatTime2((String) map.get("exdate")));
            dividendPayDate.setText(QuoteHelper.formatTime2((String) map.get("payabledate")));
        } else {
            hasDividend = false;
            dividendNoData.setVisibility(View.VISIBLE);
            dividendArrow.setVisibility(View.GONE);
            dividendLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the holding row only for a nonzero quantity, parsed with commas removed. A null struct
     * or a zero quantity leaves the row as it was, which after clearAll means hidden.
     */
    public void handleOnHand(ClientPortfolioStruct struct) {
        if (struct != null && StringUtil.parseToInt(struct.getStockOnHand().replace(",", ""), 0) != 0) {
            onHandLayout.setVisibility(View.VISIBLE);
            holdingText.setText(struct.getStockOnHand());
            updateHoldingValue(nominalText.getText(), struct.getStockOnHand());
        }
    }

    /**
     * Binds and wires every view once. Several sections come from ViewStubs, which inflate a
     * single time, and others from detached layouts that getTab_TransView and setValue attach
     * later. initialized is set before setExpand can run, so the collapsible section is sized in
     * the same pass.
     */
    public void initViews() {
        if (initialized) {
            return;
        }
        // Both theme attributes are read from one TypedArray, which is recycled after use as the
        // platform requires.
        TypedArray array = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_data_text,
                R.attr.com_talrotia_quote_data});
        labelColor = array.getColor(0, -16777216);
        valueColor = array.getColor(1, -16777216);
        array.recycle();
        hintNominal = (TransTextView) nominalHintView.findViewById(R.id.nominal);
        hintChange = (TransTextView) nominalHintView.findViewById(R.id.change);
        hintChangePercent = (TransTextView) nominalHintView.findViewById(R.id.changepre);
        AppUtils.reSizeView(hintArrow = (ImageView) nominalHintView.findViewById(R.id.arrow),
                13, 11);
        View stock1View = ((ViewStub) rootView.findViewById(R.id.stock1_stub)).inflate();
        suspendText = (TransTextView) stock1View.findViewById(R.id.suspend);
        vcmText = (TransTextView) stock1View.findViewById(R.id.vcm);
        reminderText = (TransTextView) stock1View.findViewById(R.id.reminder);
        finStatusText = (TransTextView) stock1View.findViewById(R.id.fin_status);
        currencyText = (TransTextView) stock1View.findViewById(R.id.mark_t);
        monthHighLayout = (LinearLayout) stock1View.findViewById(R.id.month_high);
        (nominalText = (TransTextView) stock1View.findViewById(R.id.nominal))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the nominal or the bid opens a buy order, and tapping the ask opens a
                // sell order, each priced from the text currently shown.
                QuoteHelper.openNewOrderWindow("B", StringUtil.parseDouble(StockQuotePanel.this.getNominal()), StockQuotePanel.this.code);
            }
        });
        changeText = (TransTextView) stock1View.findViewById(R.id.change);
        changePercentText = (TransTextView) stock1View.findViewById(R.id.changepre);
        nominalArrow = (ImageView) stock1View.findViewById(R.id.arrow);
        highText = (TransTextView) stock1View.findViewById(R.id.high);
        lowText = (TransTextView) stock1View.findViewById(R.id.low);
        openText = (TransTextView) stock1View.findViewById(R.id.open);
        closeText = (TransTextView) stock1View.findViewById(R.id.close);
        openLabel = (TransTextView) stock1View.findViewById(R.id.open_text);
        closeLabel = (TransTextView) stock1View.findViewById(R.id.close_text);
        bidText = (TransTextView) stock1View.findViewById(R.id.bid);
        askText = (TransTextView) stock1View.findViewById(R.id.ask);
        bidLabel = (TransTextView) stock1View.findViewById(R.id.bid_text);
        askLabel = (TransTextView) stock1View.findViewById(R.id.ask_text);
        askLayout = (LinearLayout) stock1View.findViewById(R.id.ask_ll);
        (bidLayout = (LinearLayout) stock1View.findViewById(R.id.bid_ll))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteHelper.openNewOrderWindow("B", StringUtil.parseDouble(StockQuotePanel.this.getBid()), StockQuotePanel.this.code);
            }
        });
        askLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteHelper.openNewOrderWindow("S", StringUtil.parseDouble(StockQuotePanel.this.getAsk()), StockQuotePanel.this.code);
            }
        });
        highLabel = (TransTextView) stock1View.findViewById(R.id.high_text);
        lowLabel = (TransTextView) stock1View.findViewById(R.id.low_text);
        // The onhand, stock3 and stock2 stubs are inflated in turn. stock3, which holds the
        // service shortcuts, is hidden as soon as its views are bound.
        View onHandView = ((ViewStub) rootView.findViewById(R.id.onhand_stub)).inflate();
        onHandLayout = (LinearLayout) onHandView.findViewById(R.id.onHand_ll);
        holdingText = (TransTextView) onHandView.findViewById(R.id.holding);
        holdingValueText = (TransTextView) onHandView.findViewById(R.id.holding_value);
        View stock3View = ((ViewStub) rootView.findViewById(R.id.stock3_stub)).inflate();
        loanLayout = (LinearLayout) stock3View.findViewById(R.id.loan_ll);
        marginableLayout = (LinearLayout) stock3View.findViewById(R.id.marginable_ll);
        calculatorLayout = (LinearLayout) stock3View.findViewById(R.id.calculator_ll);
        hotlineLayout = (LinearLayout) stock3View.findViewById(R.id.hotline_ll);
        chatLiveLayout = (LinearLayout) stock3View.findViewById(R.id.chatlive_ll);
        marginableIcon = (ImageView) stock3View.findViewById(R.id.icon_marginable);
        calculatorIcon = (ImageView) stock3View.findViewById(R.id.icon_calculator);
        hotlineIcon = (ImageView) stock3View.findViewById(R.id.icon_hotline);
        chatLiveIcon = (ImageView) stock3View.findViewById(R.id.icon_chatlive);
        loanRatioText = (TransTextView) stock3View.findViewById(R.id.loan);
        stock3View.setVisibility(View.GONE);
        AppUtils.reSizeView(marginableIcon, 30, 30);
        AppUtils.reSizeView(calculatorIcon, 30, 30);
        AppUtils.reSizeView(hotlineIcon, 30, 30);
        AppUtils.reSizeView(chatLiveIcon, 30, 30);
        AppUtils.reSizeView(loanRatioText, -2, 30);
        loanLayout.setOnClickListener(serviceClickListener);
        marginableLayout.setOnClickListener(serviceClickListener);
        calculatorLayout.setOnClickListener(serviceClickListener);
        hotlineLayout.setOnClickListener(serviceClickListener);
        chatLiveLayout.setOnClickListener(serviceClickListener);
        View stock2View = ((ViewStub) rootView.findViewById(R.id.stock2_stub)).inflate();
        turnoverLabel = (TransTextView) stock2View.findViewById(R.id.turnover_text);
        turnoverText = (TransTextView) stock2View.findViewById(R.id.turnover);
        volumeLabel = (TransTextView) stock2View.findViewById(R.id.volume_text);
        volumeText = (TransTextView) stock2View.findViewById(R.id.volume);
        boardLotLabel = (TransTextView) stock2View.findViewById(R.id.boardlot_text);
        boardLotText = (TransTextView) stock2View.findViewById(R.id.boardlot);
        spreadLabel = (TransTextView) stock2View.findViewById(R.id.spread_text);
        spreadText = (TransTextView) stock2View.findViewById(R.id.spread);
        admissionLabel = (TransTextView) stock2View.findViewById(R.id.admission_text);
        admissionText = (TransTextView) stock2View.findViewById(R.id.admission);
        AppUtils.reSizeView(expandIcon = (ImageView) stock2View.findViewById(R.id.expand),
                14, 12);
        // The padding scales with density and the app resize factor: density 2 and factor 1 give 6
        // pixels on each side.
        int padding = (int) (AppUtils.density * 3.0F * AppUtils.getResize());
        expandIcon.setPadding(padding, padding, padding, padding);
        expandButton = stock2View.findViewById(R.id.expand_ll);
        View otherField = otherFieldView = stock2View.findViewById(R.id.other_field);
        // Set before the measurement branch, because setExpand returns early while this is false.
        initialized = true;
        if (otherFieldHeight == 0) {
            // Measure the collapsible section once it is laid out.
            otherField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // measure(0, 0) passes UNSPECIFIED for both sides, which gives the section's
                    // natural height. The listener then removes itself, so the measurement runs
                    // only once.
                    StockQuotePanel.this.otherFieldView.measure(0, 0);
                    StockQuotePanel panel = StockQuotePanel.this;
                    panel.otherFieldHeight = panel.otherFieldView.getMeasuredHeight();
                    StockQuotePanel.this.setExpand();
                    StockQuotePanel.this.otherFieldView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            setExpand();
        }
        // Animates the top padding between 0 and minus the measured height over 400 ms, and turns
        // the icon by 180 degrees. The button is unclickable while the animator runs, so two
        // animations cannot fight over the padding. Both flags flip at click time, before the
        // animation ends.
        View.OnClickListener expandListener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ValueAnimator animator = new ValueAnimator();
                if (QuoteHelper.isExpanded) {
                    animator.setIntValues(0, -StockQuotePanel.this.otherFieldHeight);
                } else {
                    animator.setIntValues(-StockQuotePanel.this.otherFieldHeight, 0);
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int intValue = (Integer) animator.getAnimatedValue();
                        StockQuotePanel.this.otherFieldView.setPadding(0, intValue, 0, 0);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        StockQuotePanel.this.expandButton.setClickable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {
                        StockQuotePanel.this.expandButton.setClickable(false);
                    }
                });
                animator.setDuration(400L).start();
                ViewCompat.animate(StockQuotePanel.this.expandIcon).rotationBy(180.0F).setDuration(400L).start();
                StockQuotePanel panel = StockQuotePanel.this;
                panel.toggled = !panel.toggled;
                QuoteHelper.isExpanded ^= true;
            }
        };
        expandButton.setOnClickListener(expandListener);
        // Tapping anywhere on the price block toggles the section as well.
        stock1View.setOnClickListener(expandListener);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_ll);
        this.bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_ll);
        line4 = rootView.findViewById(R.id.line4);
        line5 = rootView.findViewById(R.id.line5);
        line6 = rootView.findViewById(R.id.line6);
        line7 = rootView.findViewById(R.id.line7);
        field0Label = (TransTextView) stock2View.findViewById(R.id.field0);
        field0Value = (TransTextView) stock2View.findViewById(R.id.value0);
        field1Label = (TransTextView) stock2View.findViewById(R.id.field1);
        field1Value = (TransTextView) stock2View.findViewById(R.id.value1);
        field2Label = (TransTextView) stock2View.findViewById(R.id.field2);
        field2Value = (TransTextView) stock2View.findViewById(R.id.value2);
        field3Label = (TransTextView) stock2View.findViewById(R.id.field3);
        field3Value = (TransTextView) stock2View.findViewById(R.id.value3);
        extraLabel1 = (TransTextView) stock2View.findViewById(R.id.extra_l1);
        extraValue1 = (TransTextView) stock2View.findViewById(R.id.extra_r1);
        extraLabel2 = (TransTextView) stock2View.findViewById(R.id.extra_l2);
        extraValue2 = (TransTextView) stock2View.findViewById(R.id.extra_r2);
        extraLabel3 = (TransTextView) stock2View.findViewById(R.id.extra_l3);
        extraValue3 = (TransTextView) stock2View.findViewById(R.id.extra_r3);
        extraLabel4 = (TransTextView) stock2View.findViewById(R.id.extra_l4);
        extraValue4 = (TransTextView) stock2View.findViewById(R.id.extra_r4);
        extraLabel5 = (TransTextView) stock2View.findViewById(R.id.extra_l5);
        extraValue5 = (TransTextView) stock2View.findViewById(R.id.extra_r5);
        extraLabel6 = (TransTextView) stock2View.findViewById(R.id.extra_l6);
        extraValue6 = (TransTextView) stock2View.findViewById(R.id.extra_r6);
        extraLabel7 = (TransTextView) stock2View.findViewById(R.id.extra_l7);
        extraValue7 = (TransTextView) stock2View.findViewById(R.id.extra_r7);
        extraLabel8 = (TransTextView) stock2View.findViewById(R.id.extra_l8);
        extraValue8 = (TransTextView) stock2View.findViewById(R.id.extra_r8);
        extraLabel9 = (TransTextView) stock2View.findViewById(R.id.extra_l9);
        extraValue9 = (TransTextView) stock2View.findViewById(R.id.extra_r9);
        extraLabel10 = (TransTextView) stock2View.findViewById(R.id.extra_l10);
        extraValue10 = (TransTextView) stock2View.findViewById(R.id.extra_r10);
        extraLabel11 = (TransTextView) stock2View.findViewById(R.id.extra_l11);
        extraValue11 = (TransTextView) stock2View.findViewById(R.id.extra_r11);
        extraLabel12 = (TransTextView) stock2View.findViewById(R.id.extra_l12);
        extraValue12 = (TransTextView) stock2View.findViewById(R.id.extra_r12);
        extraLabel13 = (TransTextView) stock2View.findViewById(R.id.extra_l13);
        extraValue13 = (TransTextView) stock2View.findViewById(R.id.extra_r13);
        extraLabel14 = (TransTextView) stock2View.findViewById(R.id.extra_l14);
        extraValue14 = (TransTextView) stock2View.findViewById(R.id.extra_r14);
        extraLabel15 = (TransTextView) stock2View.findViewById(R.id.extra_l15);
        extraValue15 = (TransTextView) stock2View.findViewById(R.id.extra_r15);
        View relatedView = ((ViewStub) rootView.findViewById(R.id.related_stub)).inflate();
        this.extraDivider = relatedView.findViewById(R.id.extra_divider);
        ahSeparator = relatedView.findViewById(R.id.ah_separator);
        dtdcSeparator = relatedView.findViewById(R.id.dtdc_separator);
        ahLayout = (LinearLayout) relatedView.findViewById(R.id.ah_ll);
        dtdcLayout = (LinearLayout) relatedView.findViewById(R.id.dtdc_ll);
        adrLayout = (LinearLayout) relatedView.findViewById(R.id.adr_ll);
        underlyingLayout = (LinearLayout) relatedView.findViewById(R.id.underly_ll);
        ahCodeText = (TransTextView) relatedView.findViewById(R.id.ah_code);
        // Opens the related A share in this fragment. An A.-prefixed code starting with 6 becomes
        // SH., one matching the SZ pattern becomes SZ., and a code without the prefix is passed on
        // unchanged.
        ahLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StockQuotePanel.this.fragment == null) {
                    return;
                }
                if (StockQuotePanel.this.aShareCode.startsWith("A.")) {
                    if (StockQuotePanel.this.aShareCode.replace("A.", "").startsWith("6")) {
                        StockQuotePanel.this.fragment.onChange("SH." + StockQuotePanel.this.aShareCode.replace("A.", ""));
                    }
                    if (StockQuotePanel.this.aShareCode.replace("A.", "").matches("^[0,3]\\d{5}$")) {
                        StockQuotePanel.this.fragment.onChange("SZ." + StockQuotePanel.this.aShareCode.replace("A.", ""));
                    }
                } else {
                    StockQuotePanel.this.fragment.onChange(StockQuotePanel.this.aShareCode);
                }
            }
        });
        ahDelayMark = (TransTextView) relatedView.findViewById(R.id.ah_dl_mark);
        ahNominalText = (TransTextView) relatedView.findViewById(R.id.ah_nominal);
        ahArrow = (ImageView) relatedView.findViewById(R.id.ah_img);
        ahChangeText = (TransTextView) relatedView.findViewById(R.id.ah_chg);
        adrCodeText = (TransTextView) relatedView.findViewById(R.id.adr_code);
        adrNominalText = (TransTextView) relatedView.findViewById(R.id.adr_nominal);
        adrArrow = (ImageView) relatedView.findViewById(R.id.adr_img);
        adrChangeText = (TransTextView) relatedView.findViewById(R.id.adr_chg);
        dtdcCodeText = (TransTextView) relatedView.findViewById(R.id.dtdc_code);
        // dtdcCode is passed to the fragment unchanged.
        dtdcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StockQuotePanel.this.fragment != null) {
                    StockQuotePanel.this.fragment.onChange(StockQuotePanel.this.dtdcCode);
                }
            }
        });
        dtdcCurrencyText = (TransTextView) relatedView.findViewById(R.id.dtdc_currency);
        dtdcDelayMark = (TransTextView) relatedView.findViewById(R.id.dtdc_dl_mark);
        dtdcNominalText = (TransTextView) relatedView.findViewById(R.id.dtdc_nominal);
        dtdcArrow = (ImageView) relatedView.findViewById(R.id.dtdc_img);
        dtdcChangeText = (TransTextView) relatedView.findViewById(R.id.dtdc_chg);
        underlyingCodeText = (TransTextView) relatedView.findViewById(R.id.underly_code);
        underlyingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Numeric underlying codes open in this fragment. Other codes are stored as
                // AppUiHelper.pendingUrl, with their name registered, and open in a common
                // activity.
                if (!TextUtils.isEmpty(StockQuotePanel.this.underlyingCode)) {
                    if (StockQuotePanel.this.underlyingCode.matches("[0-9]+")) {
                        AppUiHelper.setGAevent("Quote", "Quote_Quote_ClickUnderlying");
                        if (StockQuotePanel.this.fragment != null) {
                            StockQuotePanel.this.fragment.onChange(StockQuotePanel.this.underlyingCode);
                        }
                    } else {
                        StockQuotePanel panel = StockQuotePanel.this;
                        AppUiHelper.pendingUrl = panel.underlyingCode;
                        // underlyingName may already carry the " #" suffix that setValue adds
                        // outside the SS config, and that suffixed name is what goes into
                        // extraParamsMap.
                        AppUiHelper.extraParamsMap.put(AppUiHelper.pendingUrl, panel.underlyingName);
                        AppUiHelper.startCommonAct(7);
                    }
                }
            }
        });
        underlyingNameText = (TransTextView) relatedView.findViewById(R.id.underly_name);
        underlyingDelayMark = (TransTextView) relatedView.findViewById(R.id.underly_dl_mark);
        underlyingNominalText = (TransTextView) relatedView.findViewById(R.id.underly_nominal);
        underlyingChangeText = (TransTextView) relatedView.findViewById(R.id.underly_chg);
        underlyingArrow = (ImageView) relatedView.findViewById(R.id.underly_img);
        // casPosView is inflated without a parent; setValue adds it to topLayout and removes it
        // again.
        refPriceText = (TextView) (casPosView = LayoutInflater.from(AppUtils.mainActivity)
                .inflate(R.layout.cas_pos_line_item, null))
                .findViewById(R.id.pos_cas_refprice);
        bidRangeText = (TextView) casPosView.findViewById(R.id.bid_price_range);
        askRangeText = (TextView) casPosView.findViewById(R.id.ask_price_range);
        statusText = (TextView) casPosView.findViewById(R.id.cur_status);
        bidDownTitle = (TransTextView) casPosView.findViewById(R.id.bid_down_title);
        askUpTitle = (TransTextView) casPosView.findViewById(R.id.ask_up_title);
        (casPosClose = (ImageView) casPosView.findViewById(R.id.pos_cas_close)).setVisibility(View.GONE);
        // transTabView is also inflated detached and reaches the screen only through
        // getTab_TransView.
        inlineWarrantLayout = (transTabView = (ViewGroup) LayoutInflater.from(AppUtils.mainActivity)
                .inflate(R.layout.com_talrotia_a_stock_tab_trans, null))
                .findViewById(R.id.warrant_inline_ly);
        AppUtils.reSizeView(warrantChartView = transTabView.findViewById(R.id.warrant_inline_chart),
                0, InlineWarrantDrawable.chartHeight);
        warrantChart = new InlineWarrantDrawable();
        // Under the SS config the chart does not calculate its rate itself; setValue then feeds it
        // the rate from key 503.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            warrantChart.setNeedCaculate(false);
        }
        AppUtils.setBackgroundDrawable(warrantChartView, warrantChart);
        transTabView.findViewById(R.id.warrant_title_ly)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_etnte_warrant_edu);
                AppUiHelper.startCommonAct(1021);
            }
        });
        AppUtils.reSizeView(transTabView.findViewById(R.id.guide_icon), 15,
                15);
        warrantTitle = (TransTextView) transTabView.findViewById(R.id.warrant_inline_title);
        AppUtils.reSizeView(transTabView.findViewById(R.id.ll_1), 0, 170);
        wholeVwapText = (TransTextView) transTabView.findViewById(R.id.whole_vwap);
        brokerVwapText = (TransTextView) transTabView.findViewById(R.id.brock_vwap);
        privateVwapText = (TransTextView) transTabView.findViewById(R.id.private_vwap);
        capitalAnalysisTitle = (TransTextView) transTabView.findViewById(R.id.capital_analysis);
        fiveTopTitle = (TransTextView) transTabView.findViewById(R.id.fiveTop);
        AppUtils.reSizeView(transTabView.findViewById(R.id.cap_more), 18,
                18);
        AppUtils.reSizeView(transTabView.findViewById(R.id.trans_more), 18,
                18);
        // dividendView is a third detached layout. Its click opens the dividend record screen for
        // the current code only when hasDividend is set.
        AppUtils.reSizeView(dividendArrow = (ImageView) (dividendView = (ViewGroup) LayoutInflater.from(AppUtils.mainActivity)
                .inflate(R.layout.com_talrotia_quote_content6, null))
                .findViewById(R.id.dividend_arrow), 18, 18);
        dividendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StockQuotePanel.this.hasDividend) {
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_quote_dividen_record);
                    AppUiHelper.pendingUrl = StockQuotePanel.this.code;
                    AppUiHelper.startCommonAct(3);
                }
            }
        });
        dividendNoData = (TransTextView) dividendView.findViewById(R.id.dividend_nodata);
        dividendLayout = (LinearLayout) dividendView.findViewById(R.id.dividend_ll);
        dividendEvent = (TransTextView) dividendView.findViewById(R.id.event);
        dividendPublication = (TransTextView) dividendView.findViewById(R.id.publication_data);
        dividendExDate = (TransTextView) dividendView.findViewById(R.id.ex_date);
        dividendPayDate = (TransTextView) dividendView.findViewById(R.id.pay_date);
        // The adapter starts empty, and setFocusable(false) keeps the list from taking focus away
        // from the page.
        ListView transListView = (MyListView) transTabView.findViewById(R.id.trans_listview);
        AppUtils.reSizeView(transTabView.findViewById(R.id.view5), 13, 13);
        AppUtils.reSizeView(transTabView.findViewById(R.id.view6), 13, 13);
        transListView.setAdapter(fiveTopAdapter = new FiveTopTurnoverAdapter());
        transListView.setFocusable(false);
        // Both entries open screen 38 for the current code; AppUtils.selectedRowIndex is set to 0
        // here and to 2 for the list entry.
        transTabView.findViewById(R.id.pie_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.selectedRowIndex = 0;
                AppUiHelper.pendingUrl = StockQuotePanel.this.code;
                AppUiHelper.startCommonAct(38);
            }
        });
        transTabView.findViewById(R.id.trans_list_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.selectedRowIndex = 2;
                AppUiHelper.pendingUrl = StockQuotePanel.this.code;
                AppUiHelper.startCommonAct(38);
            }
        });
        netFlowText = (TransTextView) transTabView.findViewById(R.id.net_flow);
        inFlowText = (TransTextView) transTabView.findViewById(R.id.in_flow);
        outFlowText = (TransTextView) transTabView.findViewById(R.id.out_flow);
        pieChart = (PieChatView) transTabView.findViewById(R.id.pieChart);
        TransTextView[] legendLabels = {(TransTextView) transTabView.findViewById(R.id.blk_s_txt),
                (TransTextView) transTabView.findViewById(R.id.pri_s_txt),
                (TransTextView) transTabView.findViewById(R.id.pri_b_txt),
                (TransTextView) transTabView.findViewById(R.id.blk_b_txt)};
        int[] pieChartColors = QuoteHelper.getPieChartColors();
        // Legend colors are taken from QuoteHelper.getPieChartColors by index, so it must supply
        // at least four colors in the order of pieValueTexts.
        for (int index = 0; index < 4; index++) {
            legendLabels[index].setBackgroundColor(pieChartColors[index]);
        }
        pieValueTexts = new TransTextView[]{(TransTextView) transTabView.findViewById(R.id.block_sell),
                (TransTextView) transTabView.findViewById(R.id.private_sell),
                (TransTextView) transTabView.findViewById(R.id.private_buy),
                (TransTextView) transTabView.findViewById(R.id.block_buy)};
        // Hidden until setValue finds a non-indicator VCM record.
        vcmHistoryLayout = transTabView.findViewById(R.id.vcm_hist_ll);
        vcmHistoryContainer = (ViewGroup) transTabView.findViewById(R.id.vcm_hist_ll_all_hist);
        vcmHistoryLayout.setVisibility(View.GONE);
    }

    /**
     * Formats the related A share quote into a_nominal, a_chg and a_chgpre for updateAShareView.
     * The nominal uses 2 decimals while the shown code is neither SH. nor SZ., and 3 decimals
     * otherwise.
     */
    public void setAShareData(Map<String, Object> map, Map<String, Object> result) {
        if (map.containsKey("34")) {
            Object nominal = map.get("34");
            int type = codeType;
            result.put("a_nominal", StringUtil.formatStockNominal(nominal, type != 102 && type != 103 ? 2 : 3));
        }
        if (map.containsKey("40")) {
            result.put("a_chg", StringUtil.formateChg(map.get("40"), 2, true));
        }
        if (map.containsKey("36")) {
            result.put("a_chgpre", StringUtil.formatChgPer(map.get("36"), 2, true));
        }
    }

    /**
     * Draws the cash-flow figures from the stored PricePercent fields; the map keys only decide
     * whether to redraw. Net flow is total bid minus ask, shown only when their sum is positive.
     * Block flow is block bid minus ask, and the third figure is net minus block. For example,
     * total bid 5M and ask 3M with block 2M and 1.5M give 2M, 0.5M and 1.5M.
     */
    public void setCashFlow(HashMap<String, Object> map) {
        if (map.containsKey("88") || map.containsKey("400")) {
            if (map.containsKey("88")) {
                PricePercent total = totalCashFlow;
                if (total != null && total.getBid() + totalCashFlow.getAsk() > 0.0) {
                    double netFlow = totalCashFlow.getBid() - totalCashFlow.getAsk();
                    netFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(netFlow), 2, true));
                    netFlowText.setTextColor(QuoteHelper.getColorByUpDown(netFlow));
                }
            }
            if (map.containsKey("400")) {
                PricePercent block = blockCashFlow;
                if (block != null) {
                    double inFlow = block.getBid() - blockCashFlow.getAsk();
                    inFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(inFlow), 2, true));
                    inFlowText.setTextColor(QuoteHelper.getColorByUpDown(inFlow));
                }
            }
            PricePercent total = totalCashFlow;
            if (total != null && blockCashFlow != null) {
                double outFlow = total.getBid() - totalCashFlow.getAsk() - (blockCashFlow.getBid() - blockCashFlow.getAsk());
                outFlowText.setText(StringUtil.format2KBMIncludeLan(Double.valueOf(outFlow), 2, true));
                outFlowText.setTextColor(QuoteHelper.getColorByUpDown(outFlow));
                // The slices follow pieValueTexts order: block ask, total ask minus block ask,
                // total bid minus block bid, block bid. With the numbers above that is 1.5M, 1.5M,
                // 3M and 2M.
                QuoteHelper.updateBuySellPieChart(pieChart,
                        new double[]{blockCashFlow.getAsk(), totalCashFlow.getAsk() - blockCashFlow.getAsk(),
                                totalCashFlow.getBid() - blockCashFlow.getBid(), blockCashFlow.getBid()},
                        pieValueTexts);
            }
        }
        // The VWAP texts come straight from the map, independent of the flow figures.
        if (map.containsKey("wholevwap")) {
            wholeVwapText.setText(map.get("wholevwap").toString());
        }
        if (map.containsKey("brockvwap")) {
            brokerVwapText.setText(map.get("brockvwap").toString());
        }
    }

    /**
     * Formats the DTDC quote into dtdc_* result keys. The previous close goes straight into
     * dtdcClose, where setValue reads it to format dtdc_nominal. setValue reads dtdc_chgpre
     * unchecked whenever dtdc_chg is present, so both need to arrive together.
     */
    public void setDTDCData(Map<String, Object> map, Map<String, Object> result) {
        if (map.containsKey("85")) {
            result.put("dtdc_currency", QuoteHelper.getCurrencyFromMap(map, "85"));
        }
        if (map.containsKey("34")) {
            result.put("dtdc_nominal", StringUtil.formatStockNominal(map.get("34"), 3));
        }
        if (map.containsKey("49")) {
            dtdcClose = StringUtil.formatStockNominal(map.get("49"), 3);
        }
        if (map.containsKey("40")) {
            result.put("dtdc_chg", StringUtil.formateChg(map.get("40"), 3, true));
        }
        if (map.containsKey("36")) {
            result.put("dtdc_chgpre", StringUtil.formatChgPer(map.get("36"), 2, true));
        }
    }

    /**
     * Applies the stored expanded state without animation: padding 0 when expanded, minus the
     * height when collapsed. With no measured height, the section is hidden and the expand image
     * is used.
     */
    public void setExpand() {
        if (!initialized) {
            return;
        }
        int height = this.otherFieldHeight;
        int expandRes = R.drawable.com_talrotia_nav_expand;
        if (height > 0) {
            otherFieldView.setVisibility(View.VISIBLE);
            otherFieldView.setPadding(0, QuoteHelper.isExpanded ? 0 : -this.otherFieldHeight, 0, 0);
            expandIcon.setImageResource(QuoteHelper.isExpanded ^ toggled ? R.drawable.com_talrotia_nav_collapse : expandRes);
        } else {
            otherFieldView.setVisibility(View.GONE);
            expandIcon.setImageResource(R.drawable.com_talrotia_nav_expand);
        }
    }

    /**
     * Dispatches formatting by codeType: SH. and SZ. go to formatAShareData, US to formatUsData,
     * and everything else to formatHkData. Streaming codes of the last group also have their
     * cash-flow keys formatted from the same map.
     */
    public void setReturnData(Map<String, Object> map, Map<String, Object> result) {
        int type = codeType;
        if (type != 102 && type != 103) {
            if (type == 104) {
                formatUsData(map, result);
            } else {
                formatHkData(map, result);
                if (isStreaming) {
                    formatCashFlowData(map, result);
                }
            }
        } else {
            formatAShareData(map, result);
        }
    }

    /**
     * Handles a CCOG feed of string fields in two roles. For a CCOG code, keys 1, 3, 5, 6, 7, 8,
     * 11 and 12 become display keys 34, 49, 41, 42, 38, 37, 53 and 52 and go straight to
     * updatePriceViews. When the shown code's related A share is CCOG, keys 1 and 3 feed the A
     * share row instead.
     */
    public void setReturnDataCCOG(HashMap<String, String> map) {
        HashMap<String, Object> result = new HashMap<>();
        if (isCcog) {
            if (map.containsKey("1")) {
                double checkData = QuoteHelper.checkData(map.get("1"));
                this.ccogNominal = checkData;
                // Values at or below zero are left out of the result, so the previous text stays
                // on screen; the stored double is still updated.
                if (checkData > 0.0) {
                    result.put("34", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            if (map.containsKey("3")) {
                double checkData = QuoteHelper.checkData(map.get("3"));
                this.ccogClose = checkData;
                if (checkData > 0.0) {
                    result.put("49", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            if (map.containsKey("5")) {
                double checkData = QuoteHelper.checkData(map.get("5"));
                if (checkData > 0.0) {
                    result.put("41", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            if (map.containsKey("6")) {
                double checkData = QuoteHelper.checkData(map.get("6"));
                if (checkData > 0.0) {
                    result.put("42", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            // Volume and turnover arrive as K/B/M text, are parsed back to numbers and then
            // reformatted.
            boolean containsKey = map.containsKey("7");
            String empty = "";
            if (containsKey) {
                result.put("38",
                        map.get("7") == null ? ""
                        : StringUtil.formatToKBMVolume(StringUtil.formatKMBToDouble(map.get("7")), 2));
            }
            if (map.containsKey("8")) {
                result.put("37",
                        map.get("8") != null ? StringUtil.formatToKBM(StringUtil.formatKMBToDouble(map.get("8")), 2) : empty);
            }
            if (map.containsKey("11")) {
                double checkData = QuoteHelper.checkData(map.get("11"));
                if (checkData > 0.0) {
                    result.put("53", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            if (map.containsKey("12")) {
                double checkData = QuoteHelper.checkData(map.get("12"));
                if (checkData > 0.0) {
                    result.put("52", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            // The change is recomputed from the stored nominal and close whenever either arrives
            // above zero: nominal 10.50 and close 10.00 give +0.50 and 5.00%.
            if (result.containsKey("34") || result.containsKey("49")) {
                double nominal = this.ccogNominal;
                if (nominal > 0.0) {
                    double close = this.ccogClose;
                    if (close > 0.0) {
                        result.put("40", StringUtil.formateChg(nominal - close, 2, true));
                        double currentNominal = this.ccogNominal;
                        double currentClose = this.ccogClose;
                        result.put("36", StringUtil.formatChgPer(Double.valueOf((currentNominal - currentClose) * 100.0 / currentClose), 2, true));
                    }
                }
            }
            if (initialized) {
                updatePriceViews(result);
            }
        } else if (BSStockListUtil.isCCOG(aShareCode)) {
            if (map.containsKey("1")) {
                double checkData = QuoteHelper.checkData(map.get("1"));
                this.ccogANominal = checkData;
                if (checkData > 0.0) {
                    result.put("a_nominal", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            if (map.containsKey("3")) {
                double checkData = QuoteHelper.checkData(map.get("3"));
                this.ccogAClose = checkData;
                if (checkData > 0.0) {
                    result.put("a_close", StringUtil.formatRoundNumber(Double.valueOf(checkData), 2));
                }
            }
            if (result.containsKey("a_nominal") || result.containsKey("a_close")) {
                double nominal = this.ccogANominal;
                if (nominal > 0.0) {
                    double close = this.ccogAClose;
                    if (close > 0.0) {
                        result.put("a_chg", StringUtil.formateChg(nominal - close, 2, true));
                        double currentNominal = this.ccogANominal;
                        double currentClose = this.ccogAClose;
                        result.put("a_chgpre",
                                StringUtil.formatChgPer(Double.valueOf((currentNominal - currentClose) * 100.0 / currentClose), 2, true));
                    }
                }
            }
            // updateAShareView runs without an initialized check here, so the related-row views
            // must already exist.
            updateAShareView(result);
        }
    }

    /**
     * Formats the underlying quote into un* keys. Numeric codes get 3 decimals and others 2; for
     * example "700" gives 3, and a code containing letters gives 2. The name is assembled from
     * keys 2, 3 and 4, and the close goes straight into underlyingClose.
     */
    public void setUnderlyData(Map<String, Object> map, Map<String, Object> result) {
        int digit;
        if (StringUtil.isNumeric(underlyingCode)) {
            digit = 3;
        } else {
            digit = 2;
        }
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            String name = AppUtils.processCodeName(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(name)) {
                result.put("unname", name);
            }
        }
        boolean containsKey = map.containsKey("34");
        String empty = "";
        if (containsKey) {
            result.put("unnominal", map.get("34") == null ? "" : StringUtil.formatRoundNumber(map.get("34"), digit));
        }
        if (map.containsKey("49")) {
            underlyingClose = map.get("49") != null ? StringUtil.formatRoundNumber(map.get("49"), digit) : empty;
        }
        if (map.containsKey("40")) {
            result.put("unchg", StringUtil.formateChg(map.get("40"), digit, true));
        }
        if (map.containsKey("36")) {
            result.put("unchgpre", StringUtil.formatChgPer(map.get("36"), 2, true));
        }
    }

    /**
     * Writes a result map into the rows; US layouts are written by setValueUS. A map is ignored
     * only when the views are missing and the map is empty. Shared keys come first, then
     * type-specific rows, then the related A share, VCM, CAS and POS panels, and the price block
     * last, so the extremes and board lot are already set when updatePriceViews uses them.
     */
    public void setValue(HashMap<String, Object> map) {
        if (!initialized && map.size() == 0) {
            return;
        }
        // Suspension, currency, board lot, open and spread apply to every type.
        if (map.containsKey("286")) {
            AppUiHelper.checkSuspend(map.get("286").toString(), suspendText);
        }
        if (map.containsKey("85")) {
            String currencyValue = currency = map.get("85").toString();
            currencyText.setText(currencyValue);
        }
        if (map.containsKey("84")) {
            boardLot = StringUtil.parseToLong(map.get("84").toString());
            boardLotText.setText(map.get("84").toString());
        }
        if (map.containsKey("54")) {
            openText.setText(map.get("54").toString());
        }
        if (map.containsKey("86")) {
            spreadText.setText(map.get("86").toString());
        }
        // Month and year extremes are stored first, because the price block at the end compares
        // the day's high and low with them.
        if (map.containsKey("9")) {
            monthHigh = map.get("9").toString();
        }
        if (map.containsKey("11")) {
            this.yearHigh = map.get("11").toString();
        }
        if (map.containsKey("10")) {
            monthLow = map.get("10").toString();
        }
        if (map.containsKey("12")) {
            yearLow = map.get("12").toString();
        }
        int type = codeType;
        // All types except SH. and SZ.; those take the else branch near the end.
        if (type != 102 && type != 103) {
            if (map.containsKey("39")) {
                field0Value.setText(map.get("39").toString());
            }
            if (map.containsKey("217")) {
                eventDate = map.get("217").toString();
            }
            // When the reminder check returns false, the reminder loses its click listener.
            if (map.containsKey("223") && !AppUiHelper.checkReminder(true,
                    QuoteHelper.getEventHK(map.get("223").toString(), eventDate), reminderText, false)) {
                reminderText.setOnClickListener(null);
            }
            int currentType = codeType;
            int defaultDigit = 2;
            // Type 0 covers its own rows, short selling, ADR and DTDC. The else branch serves
            // types 1 and 2.
            if (currentType == 0) {
                if (map.containsKey("420")) {
                    shortSellBenchmark = map.get("420").toString();
                }
                if (map.containsKey("55")) {
                    field2Value.setText(map.get("55").toString());
                }
                if (map.containsKey("9")) {
                    extraValue10.setText(monthHigh);
                }
                if (map.containsKey("11")) {
                    extraValue11.setText(this.yearHigh);
                }
                if (map.containsKey("10")) {
                    extraValue13.setText(monthLow);
                }
                if (map.containsKey("12")) {
                    extraValue14.setText(yearLow);
                }
                if (isEtf) {
                    if (map.containsKey("289")) {
                        field1Value.setText(map.get("289").toString());
                    }
                    if (map.containsKey("436")) {
                        String value = map.get("436").toString();
                        if (!TextUtils.isEmpty(value)) {
                            // currency already ends in a space from formatHkData, so the cell
                            // reads as currency, a space and the value.
                            field3Value.setText(currency + value);
                        }
                    }
                    if (map.containsKey("421")) {
                        extraValue1.setText(map.get("421").toString());
                    }
                    // The ETF category name is built from keys 248, 249 and 250 by
                    // AppUtils.processCodeName.
                    if (map.containsKey("248") || map.containsKey("249") || map.containsKey("250")) {
                        extraValue3.setText(AppUtils.processCodeName(map.get("248"), map.get("249"),
                                map.get("250")));
                    }
                    // Short-sell volume and ratio are kept in fields for the trigger check on key
                    // 227; empty text blanks the cell.
                    if (map.containsKey("78")) {
                        String volume = shortSellVolume = map.get("78").toString();
                        extraValue4.setText(TextUtils.isEmpty(volume) ? ""
                                : StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong(shortSellVolume)), 2));
                    }
                    if (map.containsKey("419")) {
                        String ratio = shortSellRatio = map.get("419").toString();
                        extraValue5.setText(TextUtils.isEmpty(ratio) ? "" : StringUtil.formatRoundNumber(shortSellRatio, 2) + "%");
                    }
                    if (map.containsKey("5")) {
                        extraValue6.setText(map.get("5").toString());
                    }
                    if (map.containsKey("18")) {
                        extraValue7.setText(map.get("18").toString());
                    }
                    if (map.containsKey("418")) {
                        extraValue8.setText(map.get("418").toString());
                    }
                    if (map.containsKey("6")) {
                        extraValue9.setText(map.get("6").toString());
                    }
                    if (map.containsKey("7")) {
                        this.extraValue12.setText(map.get("7").toString());
                    }
                    if (map.containsKey("8")) {
                        extraValue15.setText(map.get("8").toString());
                    }
                } else {
                    if (map.containsKey("210")) {
                        nbvCurrency = map.get("210").toString();
                    }
                    if (map.containsKey("43")) {
                        field1Value.setText(map.get("43").toString());
                    }
                    if (map.containsKey("44")) {
                        String value = map.get("44").toString();
                        if (!TextUtils.isEmpty(value)) {
                            // nbvCurrency comes from key 210 with a trailing space and may come
                            // from an earlier map.
                            field3Value.setText(nbvCurrency + value);
                        }
                    }
                    if (map.containsKey("57")) {
                        extraValue1.setText(map.get("57").toString());
                    }
                    if (map.containsKey("56")) {
                        extraValue2.setText(map.get("56").toString());
                    }
                    if (map.containsKey("209")) {
                        String value = map.get("209").toString();
                        if (!TextUtils.isEmpty(value)) {
                            extraValue3.setText(nbvCurrency + value);
                        }
                    }
                    if (map.containsKey("78")) {
                        String volume = shortSellVolume = map.get("78").toString();
                        extraValue4.setText(TextUtils.isEmpty(volume) ? ""
                                : StringUtil.formatToKBM(Long.valueOf(StringUtil.parseToLong(shortSellVolume)), 2));
                    }
                    if (map.containsKey("419")) {
                        String ratio = shortSellRatio = map.get("419").toString();
                        extraValue5.setText(TextUtils.isEmpty(ratio) ? "" : StringUtil.formatRoundNumber(shortSellRatio, 2) + "%");
                    }
                    if (map.containsKey("5")) {
                        extraValue6.setText(map.get("5").toString());
                    }
                    if (map.containsKey("18")) {
                        extraValue7.setText(map.get("18").toString());
                    }
                    if (map.containsKey("418")) {
                        extraValue8.setText(map.get("418").toString());
                    }
                    if (map.containsKey("6")) {
                        extraValue9.setText(map.get("6").toString());
                    }
                    if (map.containsKey("7")) {
                        this.extraValue12.setText(map.get("7").toString());
                    }
                    if (map.containsKey("8")) {
                        extraValue15.setText(map.get("8").toString());
                    }
                    // The ADR caption gets " #" outside the SS config. The arrow receives its
                    // drawable but stays GONE, and the direction shows through color.
                    if (hasAdr) {
                        adrCodeText.setText(new StringBuilder()
                                .append(AppUtils.getString(R.string.com_talrotia_fid_adr_close))
                                .append(ConfigurationUtils.isHkQuoteTypeSs() ? "" : " #").toString());
                        if (map.containsKey("90")) {
                            adrNominalText.setText(map.get("90").toString());
                        }
                        if (map.containsKey("91")) {
                            String adrChange = map.get("91").toString();
                            adrChangeText.setText("" + adrChange);
                            if (!TextUtils.isEmpty(adrChange)) {
                                Object[] currentColorArrowInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                                        adrChange);
                                adrNominalText.setTextColor((Integer) currentColorArrowInt[0]);
                                adrChangeText.setTextColor((Integer) currentColorArrowInt[0]);
                                AppUtils.reSizeView(adrArrow, 13, 11);
                                adrArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
                                adrArrow.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // With all three short-sell values known, QuoteHelper.checkHighShortSellTrigger
                // chooses the caption. It is either the high short-sell caption plus the date,
                // with a popup on tap, or the short caption plus the date, with no listener.
                if (map.containsKey("227")) {
                    boolean checkHighShortSellTrigger = QuoteHelper.checkHighShortSellTrigger(shortSellLabel,
                            shortSellVolume, shortSellBenchmark, shortSellRatio);
                    String shortSellDate = QuoteHelper.getShortSellDate(map.get("227").toString());
                    String label;
                    if (checkHighShortSellTrigger) {
                        label = AppUtils.getString(R.string.com_talrotia_high_shortsell)
                                + shortSellDate;
                        shortSellLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StockQuotePanel panel = StockQuotePanel.this;
                                panel.shortSellPopup = QuoteHelper.showHighShortSellPopup(panel.rootView, StockQuotePanel.this.shortSellPopup);
                            }
                        });
                    } else {
                        label = AppUtils.getString(R.string.com_talrotia_fid_shortsell_short)
                                + shortSellDate;
                        shortSellLabel.setOnClickListener(null);
                    }
                    shortSellLabel.setText(label);
                }
                // The DTDC row uses dtdcClose from setDTDCData or from a dtdc_close key. A change
                // needs dtdc_chgpre in the same map.
                if (isDtdc) {
                    dtdcDelayMark.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                    dtdcCodeText.setText(StringUtil.formatCode(dtdcCode, 5));
                    if (map.containsKey("dtdc_currency")) {
                        dtdcCurrencyText.setText(map.get("dtdc_currency").toString());
                    }
                    if (map.containsKey("dtdc_close")) {
                        dtdcClose = map.get("dtdc_close").toString();
                    }
                    if (map.containsKey("dtdc_nominal")) {
                        dtdcNominalText.setText(QuoteHelper.getNominalText(map.get("dtdc_nominal").toString(), dtdcClose));
                    }
                    if (map.containsKey("dtdc_chg")) {
                        String change = map.get("dtdc_chg").toString();
                        String changePercent = map.get("dtdc_chgpre").toString();
                        dtdcChangeText.setText(change + changePercent);
                        Object[] currentColorArrowInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                                change);
                        dtdcNominalText.setTextColor((Integer) currentColorArrowInt[0]);
                        dtdcChangeText.setTextColor((Integer) currentColorArrowInt[0]);
                        AppUtils.reSizeView(dtdcArrow, 13, 11);
                        dtdcArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
                        dtdcArrow.setVisibility(View.GONE);
                    }
                }
            } else {
                // Types 1 and 2 share the keys 75 and 76 in extraValue4 and extraValue5.
                if (map.containsKey("75")) {
                    extraValue4.setText(map.get("75").toString());
                }
                if (map.containsKey("76")) {
                    extraValue5.setText(map.get("76").toString());
                }
                // The underlying row is filled only when updateCode found an underlying code.
                // Numeric codes show at width 5, with their nominal passed through getNominalText.
                // Other codes drop everything up to the first dot, so "X.ABC" shows "ABC", and
                // they show the raw nominal.
                if (!TextUtils.isEmpty(underlyingCode)) {
                    String underlying = underlyingCode;
                    boolean matches = underlying.matches("[0-9]+");
                    String displayCode;
                    if (!matches) {
                        underlyingDelayMark.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                        displayCode = underlying.substring(underlying.indexOf(".") + 1);
                    } else {
                        underlyingDelayMark.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                        displayCode = StringUtil.formatCode(underlying, 5);
                    }
                    underlyingCodeText.setText(displayCode);
                    // The stored name may gain " #" for the later click, while the cell shows the
                    // name without the suffix.
                    if (map.containsKey("unname")) {
                        underlyingName = map.get("unname").toString();
                        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
                            underlyingName = underlyingName + " #";
                        }
                        underlyingNameText.setText(map.get("unname").toString());
                    }
                    if (map.containsKey("unclose")) {
                        underlyingClose = map.get("unclose").toString();
                    }
                    if (map.containsKey("unnominal")) {
                        String nominal = map.get("unnominal").toString();
                        underlyingNominalText.setText(matches ? QuoteHelper.getNominalText(nominal, underlyingClose) : nominal);
                    }
                    // The change is drawn only when unchgpre arrives, and unchg is then read
                    // unchecked.
                    if (map.containsKey("unchgpre")) {
                        String change = map.get("unchg").toString();
                        String changePercent = map.get("unchgpre").toString();
                        underlyingChangeText.setText(change + changePercent);
                        Object[] currentColorArrowInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                                change);
                        underlyingNominalText.setTextColor((Integer) currentColorArrowInt[0]);
                        underlyingChangeText.setTextColor((Integer) currentColorArrowInt[0]);
                        AppUtils.reSizeView(underlyingArrow, 13, 11);
                        underlyingArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
                        underlyingArrow.setVisibility(View.GONE);
                    }
                }
                if (map.containsKey("22")) {
                    extraValue6.setText(map.get("22").toString());
                }
                // A non-empty day count gets a space and the day word; an empty one stays empty.
                if (map.containsKey("80")) {
                    String days = map.get("80").toString();
                    String daysText = !TextUtils.isEmpty(days)
                            ? days + " "
                            + AppUtils.getString(R.string.com_talrotia_day)
                            : days;
                    extraValue7.setText(daysText);
                }
                if (map.containsKey("5")) {
                    extraValue8.setText(map.get("5").toString());
                }
                if (map.containsKey("417")) {
                    extraValue9.setText(map.get("417").toString());
                }
                // Reformats from day/month/two-digit year to year-month-day by switching the
                // pattern of one SimpleDateFormat. A parse failure leaves the old text.
                if (map.containsKey("70")) {
                    SimpleDateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yy");
                    try {
                        Date date = simpleDateFormat.parse(map.get("70").toString());
                        simpleDateFormat.applyPattern("yyyy-MM-dd");
                        extraValue10.setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("6")) {
                    extraValue11.setText(map.get("6").toString());
                }
                // Same as above for key 21, but the input is month/day/four-digit year.
                if (map.containsKey("21")) {
                    SimpleDateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date date = simpleDateFormat.parse(map.get("21").toString());
                        simpleDateFormat.applyPattern("yyyy-MM-dd");
                        extraValue13.setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (map.containsKey("7")) {
                    extraValue14.setText(map.get("7").toString());
                }
                if (codeType == 1) {
                    if (isInlineWarrant) {
                        // Highlight whichever of the up/low strike prices is nearer.
                        double toUp = this.toUpPrice;
                        // Both distances must be known (not -1) and different, otherwise the
                        // current highlight stays. For example, 0.8 to the up strike and 1.2 to
                        // the low strike paint field2Value red and reset extraValue2 if it was
                        // red.
                        if (toUp >= 0.0) {
                            double toLow = toLowPrice;
                            if (toLow >= 0.0 && toUp != toLow) {
                                TransTextView previous = this.highlightedWarrantPrice;
                                TransTextView view;
                                if (toUp < toLow) {
                                    view = field2Value;
                                } else {
                                    view = extraValue2;
                                }
                                this.highlightedWarrantPrice = view;
                                if (view != previous) {
                                    view.setTextColor(AppUtils.getColor(R.color.com_talrotia_red));
                                    if (previous != null) {
                                        previous.setTextColor(valueColor);
                                    }
                                }
                            }
                        }
                        if (map.containsKey("495")) {
                            field1Value.setText(map.get("495").toString());
                        }
                        // Either key redraws the full text from the stored distance and percent,
                        // so one arriving alone still shows the other's last value.
                        if (map.containsKey("499") || map.containsKey("500")) {
                            field2Value.setText(new StringBuilder().append(QuoteHelper.formatInlineWarrPrice(this.toUpPrice))
                                    .append(TextUtils.isEmpty(upStrikeChangePercent) ? "" : upStrikeChangePercent).toString());
                        }
                        if (map.containsKey("503")) {
                            field3Value.setText(map.get("503").toString());
                        }
                        if (map.containsKey("494")) {
                            extraValue1.setText(map.get("494").toString());
                        }
                        if (map.containsKey("501") || map.containsKey("502")) {
                            extraValue2.setText(new StringBuilder().append(QuoteHelper.formatInlineWarrPrice(toLowPrice))
                                    .append(TextUtils.isEmpty(lowStrikeChangePercent) ? "" : lowStrikeChangePercent).toString());
                        }
                        if (map.containsKey("498")) {
                            extraValue3.setText(map.get("498").toString());
                        }
                        if (map.containsKey("504")) {
                            // "Y" and "N" map to the in-strike and out-strike captions; any other
                            // value blanks the cell.
                            String strikeStatus = "Y".equals(map.get("504"))
                                    ? AppUtils.getString(R.string.com_talrotia_fid_instrike)
                                    : "N".equals(map.get("504"))
                                    ? AppUtils.getString(R.string.com_talrotia_fid_outstrike)
                                    : "";
                            this.extraValue12.setText(strikeStatus);
                        }
                        if (map.containsKey("505")) {
                            extraValue15.setText(map.get("505").toString());
                        }
                        // Blank or non-numeric inputs become NaN for the chart. The chart is
                        // invalidated only when one of its inputs arrived in this map.
                        if (warrantChart != null) {
                            boolean changed;
                            if (map.containsKey("unnominal")) {
                                warrantChart.setUnderlyNominal(StringUtil.parseDouble(map.get("unnominal").toString(), Double.NaN));
                                int digit = StringUtil.isNumeric(underlyingCode) ? 3 : defaultDigit;
                                warrantChart.setDigit(digit);
                                changed = true;
                            } else {
                                changed = false;
                            }
                            if (map.containsKey("495")) {
                                warrantChart.setUpLimitPrice(StringUtil.parseDouble(map.get("495").toString(), Double.NaN));
                                changed = true;
                            }
                            if (map.containsKey("494")) {
                                warrantChart.setLowerLimtPrice(StringUtil.parseDouble(map.get("494").toString(), Double.NaN));
                                changed = true;
                            }
                            // Key 503 is used only when the chart does not calculate its own rate,
                            // the SS case set up in initViews, and its percent sign is stripped
                            // first.
                            if (!warrantChart.isNeedCaculate() && map.containsKey("503")) {
                                warrantChart.setRate(StringUtil.parseDouble(map.get("503").toString().replace("%", ""),
                                        Double.NaN));
                                changed = true;
                            }
                            if (changed) {
                                warrantChartView.invalidate();
                            }
                        }
                    } else {
                        if (map.containsKey("20")) {
                            field1Value.setText(map.get("20").toString());
                        }
                        if (map.containsKey("79")) {
                            field2Value.setText(map.get("79").toString());
                        }
                        if (map.containsKey("68")) {
                            field3Value.setText(map.get("68").toString());
                        }
                        if (map.containsKey("200")) {
                            extraValue1.setText(map.get("200").toString());
                        }
                        if (map.containsKey("64")) {
                            extraValue2.setText(map.get("64").toString());
                        }
                        if (map.containsKey("66")) {
                            extraValue3.setText(map.get("66").toString());
                        }
                    }
                } else {
                    if (map.containsKey("28")) {
                        field1Value.setText(map.get("28").toString());
                    }
                    if (map.containsKey("203")) {
                        // A key 234 of "1" replaces the key 203 value with the called caption.
                        if (map.containsKey("234") && "1".equals(map.get("234"))) {
                            field2Value.setText(AppUtils.getString(R.string.com_talrotia_fid_iscalled));
                        } else {
                            field2Value.setText(map.get("203").toString());
                        }
                    }
                    if (map.containsKey("202")) {
                        field3Value.setText(map.get("202").toString());
                    }
                    if (map.containsKey("20")) {
                        extraValue1.setText(map.get("20").toString());
                    }
                    if (map.containsKey("79")) {
                        extraValue2.setText(map.get("79").toString());
                    }
                    if (map.containsKey("67")) {
                        extraValue3.setText(map.get("67").toString());
                    }
                }
            }
            // Streaming maps of these types also carry cash-flow keys, so the flow figures redraw
            // here.
            if (isStreaming) {
                setCashFlow(map);
            }
        } else {
            // SH. and SZ. codes take their reminder from key 315, then fill the fields and extras
            // by key.
            if (map.containsKey("315")) {
                AppUiHelper.checkReminder(false, map.get("315").toString(), reminderText, false);
            }
            if (map.containsKey("18")) {
                field0Value.setText(map.get("18").toString());
            }
            if (map.containsKey("43")) {
                field1Value.setText(map.get("43").toString());
            }
            if (map.containsKey("324S1")) {
                field2Value.setText(map.get("324S1").toString());
            }
            if (map.containsKey("59")) {
                field3Value.setText(map.get("59").toString());
            }
            if (map.containsKey("325")) {
                extraValue1.setText(map.get("325").toString());
            }
            if (map.containsKey("326")) {
                extraValue2.setText(map.get("326").toString());
            }
            if (map.containsKey("OrderRatioAH")) {
                extraValue3.setText(map.get("OrderRatioAH").toString());
            }
            if (map.containsKey("237")) {
                extraValue10.setText(map.get("237").toString());
            }
            if (map.containsKey("323")) {
                extraValue13.setText(map.get("323").toString());
            }
            if (map.containsKey("238")) {
                extraValue11.setText(map.get("238").toString());
            }
            if (map.containsKey("239")) {
                extraValue14.setText(map.get("239").toString());
            }
            if (map.containsKey("9")) {
                extraValue4.setText(map.get("9").toString());
            }
            if (map.containsKey("10")) {
                extraValue7.setText(map.get("10").toString());
            }
            if (map.containsKey("11")) {
                extraValue5.setText(map.get("11").toString());
            }
            if (map.containsKey("12")) {
                extraValue8.setText(map.get("12").toString());
            }
            if (map.containsKey("5")) {
                extraValue6.setText(map.get("5").toString());
            }
            if (map.containsKey("6")) {
                extraValue9.setText(map.get("6").toString());
            }
            if (map.containsKey("7")) {
                this.extraValue12.setText(map.get("7").toString());
            }
            if (map.containsKey("8")) {
                extraValue15.setText(map.get("8").toString());
            }
        }
        // Non-CCOG related A shares arrive in this map; CCOG ones are drawn from
        // setReturnDataCCOG.
        if (isAh && !BSStockListUtil.isCCOG(aShareCode)) {
            updateAShareView(map);
        }
        // The VCM struct is drawn into topLayout and bottomLayout, and then the history is rebuilt
        // from scratch. Records are reversed in place, so rows appear in the opposite of received
        // order, and indicator records are left out.
        if (map.containsKey("422")) {
            IndicatorDay vcmData = (IndicatorDay) map.get("422");
            QuoteHelper.updateVcmStruct(vcmData, topLayout, bottomLayout);
            if (vcmData != null) {
                List<IndicatorRecord> allRecord = vcmData.getAllRecord();
                if (allRecord != null && allRecord.size() > 0) {
                    vcmHistoryContainer.removeAllViews();
                    Collections.reverse(allRecord);
                    for (IndicatorRecord record : allRecord) {
                        if (!record.isIndicator()) {
                            vcmHistoryLayout.setVisibility(View.VISIBLE);
                            View view = LayoutInflater.from(AppUtils.mainActivity)
                                    .inflate(R.layout.vcm_hist_item, null);
                            TextView timeView = (TextView) view.findViewById(R.id.vcm_time);
                            TextView refPriceView = (TextView) view.findViewById(R.id.vcm_ref_price);
                            TextView rangeView = (TextView) view.findViewById(R.id.bid_ask_range);
                            timeView.setText(AppUtils.getLow_High(record.getStartTime(),
                                    record.getEndTime()));
                            refPriceView.setText(record.getRefPrice());
                            rangeView.setText(AppUtils.getLow_HighCASPOS(record.getLowPrice(),
                                    record.getUpperPrice()));
                            vcmHistoryContainer.addView(view);
                        }
                    }
                }
            }
        }
        // The CAS panel stays up while casFlag is non-empty, and the flag may come from an earlier
        // map. A map that carries key 435 with an empty flag removes the panel.
        if (map.containsKey("435")) {
            this.casFlag = map.get("435").toString();
        }
        if (!StringUtil.isEmpty(this.casFlag)) {
            bidDownTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_down));
            askUpTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_up));
            if (map.containsKey("424")) {
                refPriceText.setText(map.get("424").toString());
            }
            // Band edges are formatted again at three decimals and shown as "--" when empty.
            if (map.containsKey("426") || map.containsKey("425")) {
                if (map.containsKey("425")) {
                    casUpperPrice = StringUtil.formatStockNominal(map.get("425"), 3);
                }
                if (map.containsKey("426")) {
                    casLowerPrice = StringUtil.formatStockNominal(map.get("426"), 3);
                }
                bidRangeText.setText(TextUtils.isEmpty(casLowerPrice) ? "--" : casLowerPrice);
                askRangeText.setText(TextUtils.isEmpty(casUpperPrice) ? "--" : casUpperPrice);
            }
            if (map.containsKey("427")) {
                Logger.debug("test_casvcm", "valueMap.get(F.CAS_DIRECTION) = " + map.get("427"));
                casDirection = map.get("427") != null ? map.get("427").toString() : "";
            }
            // N, B and S each pick a caption and color, and any other direction shows "- -" in
            // black. An empty direction leaves the status text empty for now.
            if (!TextUtils.isEmpty(casDirection)) {
                if ("N".equals(casDirection)) {
                    casStatusText = AppUtils.getString(R.string.com_talrotia_fid_imbal_n2);
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                } else if ("B".equals(casDirection)) {
                    casStatusText = AppUtils.getString(R.string.com_talrotia_fid_imbal_b2);
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_bid));
                } else if ("S".equals(casDirection)) {
                    casStatusText = AppUtils.getString(R.string.com_talrotia_fid_imbal_s2);
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_ask));
                } else {
                    casStatusText = "- -";
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                }
            } else {
                casStatusText = "";
            }
            // Only a flag of "1" shows the direction with the imbalance on a second line; any
            // other non-empty flag shows "- -".
            if ("1".equals(this.casFlag)) {
                if (map.containsKey("428")) {
                    this.casImbalanceQty = map.get("428") != null ? map.get("428").toString() : "";
                }
                if (!TextUtils.isEmpty(this.casImbalanceQty)) {
                    casStatusText = casStatusText + "\n" + this.casImbalanceQty;
                }
                if (TextUtils.isEmpty(casStatusText)) {
                    casStatusText = "- -";
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                }
                statusText.setText(casStatusText);
            } else {
                statusText.setText("- -");
                statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
            }
            // Attaching the panel clears topLayout first, so it replaces whatever VCM content was
            // there.
            if (casPosView.getParent() == null) {
                topLayout.removeAllViews();
                topLayout.addView(casPosView);
            }
        } else if (map.containsKey("435") && casPosView.getParent() != null) {
            topLayout.removeView(casPosView);
        }
        // toString runs inside a try, so a null key 525 only logs and leaves posStatus unchanged.
        if (map.containsKey("525")) {
            try {
                this.posStatus = map.get("525").toString();
            } catch (Exception e) {
                Logger.debug("test_vcm", "error D_POSStatus = " + map.get("525"));
            }
        }
        // POS status "1" drives the same panel from the POS bands. When both bid-high and ask-low
        // are empty, each side shows a single value under down and up titles. Otherwise the titles
        // switch to buy and sell, and each side shows a low-to-high range.
        if ("1".equals(this.posStatus)) {
            bidDownTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_down));
            askUpTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_up));
            if (map.containsKey("526") && map.get("526") != null) {
                refPriceText.setText(StringUtil.formatStockNominal(map.get("526").toString(), 3));
            }
            if (map.containsKey("527")) {
                posBidHigh = StringUtil.formatStockNominal(map.get("527"), 3);
            }
            if (map.containsKey("528")) {
                posBidLow = StringUtil.formatStockNominal(map.get("528"), 3);
            }
            if (map.containsKey("529")) {
                posAskHigh = StringUtil.formatStockNominal(map.get("529"), 3);
            }
            if (map.containsKey("530")) {
                posAskLow = StringUtil.formatStockNominal(map.get("530"), 3);
            }
            if (TextUtils.isEmpty(posBidHigh) && TextUtils.isEmpty(posAskLow)) {
                bidRangeText.setText(TextUtils.isEmpty(posBidLow) ? "--" : posBidLow);
                askRangeText.setText(TextUtils.isEmpty(posAskHigh) ? "--" : posAskHigh);
            } else {
                bidDownTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_chart_summary_buy));
                askUpTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_chart_summary_sell));
                bidRangeText.setText(AppUtils.getLow_HighCASPOS(posBidLow, posBidHigh));
                askRangeText.setText(AppUtils.getLow_HighCASPOS(posAskLow, posAskHigh));
            }
            if (map.containsKey("427")) {
                casDirection = map.get("427") != null ? map.get("427").toString() : "";
            }
            if (!TextUtils.isEmpty(casDirection)) {
                if ("N".equals(casDirection)) {
                    casStatusText = AppUtils.getString(R.string.com_talrotia_fid_imbal_n2);
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                } else if ("B".equals(casDirection)) {
                    casStatusText = AppUtils.getString(R.string.com_talrotia_fid_imbal_b2);
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_bid));
                } else if ("S".equals(casDirection)) {
                    casStatusText = AppUtils.getString(R.string.com_talrotia_fid_imbal_s2);
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_ask));
                } else {
                    casStatusText = "- -";
                    statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                }
            } else {
                casStatusText = "";
            }
            // Here the imbalance is appended regardless of the CAS flag.
            if (map.containsKey("428")) {
                this.casImbalanceQty = map.get("428") != null ? map.get("428").toString() : "";
            }
            if (!TextUtils.isEmpty(this.casImbalanceQty)) {
                casStatusText = casStatusText + "\n" + this.casImbalanceQty;
            }
            if (TextUtils.isEmpty(casStatusText)) {
                casStatusText = "- -";
                statusText.setTextColor(AuxiliaryUtil.getColor(R.color.black));
            }
            statusText.setText(casStatusText);
            if (casPosView.getParent() == null) {
                topLayout.removeAllViews();
                topLayout.addView(casPosView);
            }
        }
        // Non-CCOG codes take prices from this map. CCOG prices arrive through setReturnDataCCOG,
        // so only the high and low highlighting runs again, against the texts already shown,
        // because this map may have changed the month and year extremes.
        if (!isCcog) {
            updatePriceViews(map);
            int currentType = codeType;
            // Key 327 adjusts the nominal arrow for SH. and SZ. codes through
            // HKQuoteHelper.checkLimitUpAndDown.
            if ((currentType == 102 || currentType == 103) && map.containsKey("327")) {
                HKQuoteHelper.checkLimitUpAndDown(map.get("327").toString(), nominalArrow);
            }
        } else if (!TextUtils.isEmpty(highText.getText()) || !TextUtils.isEmpty(lowText.getText())) {
            if (!TextUtils.isEmpty(highText.getText())) {
                AppUiHelper.handleHighLow(true, highLabel, highText, highText.getText(), this.yearHigh, monthHigh, labelColor, valueColor);
            }
            if (!TextUtils.isEmpty(lowText.getText())) {
                AppUiHelper.handleHighLow(false, lowLabel, lowText, lowText.getText(), yearLow, monthLow, labelColor, valueColor);
            }
            AppUiHelper.checkMth52HighLow(highText.getText(), lowText.getText(), this.yearHigh, yearLow, monthHigh, monthLow, monthHighLayout);
        }
    }

    /**
     * US counterpart of setValue, with the same early return. Prices get the same nominal and
     * color handling as in updatePriceViews, but without the board-lot admission figure. The high
     * and low highlighting runs again at the end against the shown texts, so extremes that arrive
     * without a new high or low still take effect.
     */
    public void setValueUS(HashMap<String, Object> map) {
        if (!initialized && map.size() == 0) {
            return;
        }
        if (map.containsKey("286")) {
            AppUiHelper.checkSuspend(map.get("286").toString(), suspendText);
        }
        if (map.containsKey("223")) {
            AppUiHelper.checkReminder(true, map.get("223").toString(), reminderText, false);
        }
        // The exchange fills field0Value and decides whether key 470 or key 471 feeds the
        // financial status check.
        if (map.containsKey("451")) {
            String exchange = map.get("451").toString();
            field0Value.setText(exchange);
            AppUiHelper.checkFinStatus(finStatusText, map.get("NASDAQ".equals(exchange) ? "470" : "471"), true);
        }
        if (map.containsKey("85")) {
            String currencyValue = currency = map.get("85").toString();
            currencyText.setText(currencyValue);
        }
        if (map.containsKey("54")) {
            openText.setText(map.get("54").toString());
        }
        if (map.containsKey("9")) {
            monthHigh = map.get("9").toString();
        }
        if (map.containsKey("11")) {
            yearHigh = map.get("11").toString();
        }
        if (map.containsKey("10")) {
            monthLow = map.get("10").toString();
        }
        if (map.containsKey("12")) {
            yearLow = map.get("12").toString();
        }
        if (map.containsKey("38")) {
            turnoverText.setText(map.get("38").toString());
        }
        if (map.containsKey("18")) {
            volumeText.setText(map.get("18").toString());
        }
        if (map.containsKey("43")) {
            boardLotText.setText(map.get("43").toString());
        }
        if (map.containsKey("9")) {
            admissionText.setText(map.get("9").toString());
        }
        if (map.containsKey("11")) {
            spreadText.setText(map.get("11").toString());
        }
        if (map.containsKey("55")) {
            field1Value.setText(map.get("55").toString());
        }
        if (map.containsKey("10")) {
            field2Value.setText(map.get("10").toString());
        }
        if (map.containsKey("12")) {
            field3Value.setText(map.get("12").toString());
        }
        if (map.containsKey("5")) {
            extraValue1.setText(map.get("5").toString());
        }
        if (map.containsKey("6")) {
            extraValue2.setText(map.get("6").toString());
        }
        if (map.containsKey("7")) {
            extraValue3.setText(map.get("7").toString());
        }
        // The previous close is read before the nominal, which is formatted against it.
        if (map.containsKey("49")) {
            String close = prevClose = map.get("49").toString();
            this.closeText.setText(close);
        }
        if (map.containsKey("34")) {
            String nominal = map.get("34").toString();
            String text = nominalText.getText();
            if (!"".equals(text) && !text.equals(nominal)) {
                AppUiHelper.startAniFIFO(nominalText);
            }
            String formattedNominal = QuoteHelper.getNominalText(nominal, prevClose);
            nominalText.setText(formattedNominal);
            hintNominal.setText(formattedNominal);
            if (onHandLayout.getVisibility() == View.VISIBLE) {
                updateHoldingValue(formattedNominal, holdingText.getText());
            }
            // An empty nominal also blanks a previous close that is still on screen.
            if (TextUtils.isEmpty(nominal) && !TextUtils.isEmpty(this.closeText.getText())) {
                this.closeText.setText("");
            }
        }
        if (map.containsKey("40")) {
            String change = map.get("40").toString();
            changeText.setText(change);
            hintChange.setText(change);
            Object[] currentColorArrowInt = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,
                    change);
            nominalText.setTextColor((Integer) currentColorArrowInt[0]);
            changeText.setTextColor((Integer) currentColorArrowInt[0]);
            changePercentText.setTextColor((Integer) currentColorArrowInt[0]);
            hintNominal.setTextColor((Integer) currentColorArrowInt[0]);
            hintChange.setTextColor((Integer) currentColorArrowInt[0]);
            hintChangePercent.setTextColor((Integer) currentColorArrowInt[0]);
            AppUtils.reSizeView(nominalArrow, -2, 13);
            nominalArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
            nominalArrow.setVisibility((Integer) currentColorArrowInt[2]);
            hintArrow.setImageDrawable((Drawable) currentColorArrowInt[1]);
            hintArrow.setVisibility((Integer) currentColorArrowInt[2]);
        }
        if (map.containsKey("36")) {
            changePercentText.setText(map.get("36").toString());
            hintChangePercent.setText(map.get("36").toString());
        }
        if (map.containsKey("41")) {
            String high = map.get("41").toString();
            highText.setText(high);
            AppUiHelper.handleHighLow(true, highLabel, highText, high, yearHigh, monthHigh, labelColor, valueColor);
        }
        if (map.containsKey("42")) {
            String low = map.get("42").toString();
            lowText.setText(low);
            AppUiHelper.handleHighLow(false, lowLabel, lowText, low, yearLow, monthLow, labelColor, valueColor);
        }
        if (map.containsKey("41") || map.containsKey("42")) {
            AppUiHelper.checkMth52HighLow(map.get("41"), map.get("42"), yearHigh, yearLow, monthHigh, monthLow, monthHighLayout);
        }
        if (map.containsKey("53")) {
            bidText.setText(map.get("53").toString());
        }
        if (map.containsKey("52")) {
            askText.setText(map.get("52").toString());
        }
        if (!TextUtils.isEmpty(highText.getText()) || !TextUtils.isEmpty(lowText.getText())) {
            if (!TextUtils.isEmpty(highText.getText())) {
                AppUiHelper.handleHighLow(true, highLabel, highText, highText.getText(), yearHigh, monthHigh, labelColor, valueColor);
            }
            if (!TextUtils.isEmpty(lowText.getText())) {
                AppUiHelper.handleHighLow(false, lowLabel, lowText, lowText.getText(), yearLow, monthLow, labelColor, valueColor);
            }
            AppUiHelper.checkMth52HighLow(highText.getText(), lowText.getText(), yearHigh, yearLow, monthHigh, monthLow, monthHighLayout);
        }
    }

    /**
     * Switches the panel to another code. It classifies the code and refreshes the related-row
     * visibility. It rebuilds the field captions only when the type, ETF flag or inline-warrant
     * flag changed, and refreshes the bid and ask captions on every call except for US. The margin
     * ratio is looked up last.
     */
    public void updateCode(String newCode) {
        if (TextUtils.isEmpty(newCode)) {
            return;
        }
        if (!initialized) {
            initViews();
        }
        code = newCode;
        boolean startsWith = newCode.startsWith("SH.");
        int visible = 0;
        int type;
        // The prefix decides the base type; MarketDataStore.getSecType can then override it with 1
        // or 2.
        if (startsWith) {
            type = 102;
        } else if (newCode.startsWith("SZ.")) {
            type = 103;
        } else if (newCode.startsWith("US.")) {
            type = 104;
        } else {
            type = 0;
        }
        boolean wasEtf = isEtf;
        isEtf = MarketDataStore.isETF(code);
        boolean wasInlineWarrant = this.isInlineWarrant;
        this.isInlineWarrant = false;
        int secType = MarketDataStore.getSecType(code);
        boolean hasRelatedInfo = true;
        if (secType == 1) {
            this.isInlineWarrant = MarketDataStore.isInlineWarrant(code);
            type = 1;
        } else if (MarketDataStore.getSecType(code) == 2) {
            type = 2;
        }
        // The format and set methods read isCcog, so it must match the new code before the next
        // map arrives.
        isCcog = BSStockListUtil.isCCOG(code);
        if (type != 102 && type != 103) {
            if (type == 0) {
                // Type 0 ETFs skip the AH and ADR lookups, leaving isAh, aShareCode and hasAdr as
                // clearAll or an earlier code left them. DTDC is looked up for every type 0 code.
                if (!isEtf) {
                    if (isAh = MarketDataStore.isAHCode(code)) {
                        aShareCode = MarketDataStore.getAShareCode(code);
                    }
                    ahLayout.setVisibility(isAh ? View.VISIBLE : View.GONE);
                    boolean adr = hasAdr = MarketDataStore.hasADR(code);
                    adrLayout.setVisibility(adr ? View.VISIBLE : View.GONE);
                }
                boolean dtdc;
                if ((dtdcCode = MarketDataStore.getDTDCCode(code)) != null) {
                    dtdc = true;
                } else {
                    dtdc = false;
                }
                isDtdc = dtdc;
                dtdcLayout.setVisibility(dtdc ? View.VISIBLE : View.GONE);
                currencyText.setText("");
            } else {
                // Types 1 and 2 show the underlying row only when MarketDataStore returns a
                // non-empty underlying code.
                String underlying = underlyingCode = MarketDataStore.getUnderlyingCode(code);
                underlyingLayout.setVisibility(TextUtils.isEmpty(underlying) ? View.GONE : View.VISIBLE);
            }
        } else {
            // SH. and SZ. codes look up their counterpart through an A.-prefixed key, so
            // "SH.600000" is searched as "A.600000". The row is shown when the result is
            // non-empty.
            boolean ah = isAh = !StringUtil.isEmpty(aShareCode = MarketDataStore.getAHCode("A." + newCode.substring(newCode.indexOf(".") + 1)));
            ahLayout.setVisibility(ah ? View.VISIBLE : View.GONE);
        }
        // Captions are rebuilt on a type change, and within types 0 and 1 only when the ETF or
        // inline-warrant flag flipped. isStreaming is refreshed only together with a type change.
        if (type != codeType) {
            codeType = type;
            isStreaming = AppUtils.isStreaming(code);
            updateFieldLabels(type);
        } else if (type == 0) {
            if (wasEtf != isEtf) {
                updateFieldLabels(type);
            }
        } else if (type == 1 && wasInlineWarrant != this.isInlineWarrant) {
            updateFieldLabels(type);
        }
        if (type != 104) {
            updateBidAskLabels(type);
        }
        // The warrant chart title gets " #" for numeric underlying codes when the code is not
        // streaming.
        if (this.isInlineWarrant) {
            String baseTitle = AppUtils.getString(R.string.com_talrotia_warrant_chart_title);
            String title = StringUtil.isNumeric(underlyingCode) && !isStreaming ? baseTitle + " #" : baseTitle;
            warrantTitle.setText(title);
        }
        inlineWarrantLayout.setVisibility(this.isInlineWarrant ? View.VISIBLE : View.GONE);
        // hasRelated is false only when there is no A share, DTDC or underlying row. When there is
        // no ADR either, all dividers are hidden.
        if (!isAh && !isDtdc && TextUtils.isEmpty(underlyingCode)) {
            hasRelatedInfo = false;
        }
        hasRelated = hasRelatedInfo;
        if (!hasAdr && !hasRelatedInfo) {
            this.extraDivider.setVisibility(View.GONE);
            ahSeparator.setVisibility(View.GONE);
            dtdcSeparator.setVisibility(View.GONE);
        } else {
            this.extraDivider.setVisibility(View.VISIBLE);
            // Each separator appears only if a row follows it: the A share separator when DTDC,
            // ADR or underlying follows, and the DTDC separator when ADR or underlying follows. 8
            // is View.GONE, and visible holds 0, View.VISIBLE.
            ahSeparator.setVisibility(isAh && (isDtdc || hasAdr || !TextUtils.isEmpty(underlyingCode)) ? View.VISIBLE : View.GONE);
            dtdcSeparator.setVisibility(!isDtdc || !hasAdr && TextUtils.isEmpty(underlyingCode) ? 8 : visible);
        }
        // The margin ratio comes from the map for the code's market, keyed by toExchangeCode; a
        // missing entry keeps "--".
        boolean marginable = BSStockListUtil.isMarginable("" + code);
        String marginRatio = "--";
        if (marginable) {
            int currentType = codeType;
            if (currentType == 102) {
                MarginRatioInfo stock = (MarginRatioInfo) BSStockListUtil.getMarginableStockMap_sh().get(toExchangeCode("" + code));
                if (stock != null) {
                    marginRatio = stock.getMargin_ratio();
                }
            } else if (currentType == 103) {
                MarginRatioInfo stock = (MarginRatioInfo) BSStockListUtil.getMarginableStockMap_sz().get(toExchangeCode("" + code));
                if (stock != null) {
                    marginRatio = stock.getMargin_ratio();
                }
            } else if (currentType == 104) {
                MarginRatioInfo stock = (MarginRatioInfo) BSStockListUtil.getMarginableStockMap_us().get(toExchangeCode("" + code));
                if (stock != null) {
                    marginRatio = stock.getMargin_ratio();
                }
            } else {
                MarginRatioInfo stock = (MarginRatioInfo) BSStockListUtil.getMarginableStockMap_hk().get(toExchangeCode("" + code));
                if (stock != null) {
                    marginRatio = stock.getMargin_ratio();
                }
            }
            loanRatioText.setText(marginRatio);
        } else {
            loanRatioText.setText("--");
        }
    }

    /**
     * Requests dividends for the current code and drops replies for an older code. The parsed
     * list's third element is the dividend list; with fewer than three elements the stored list
     * stays cleared and handleDividend shows the no-data state. Under the RT or DL config the list
     * is also handed to QuoteHelper.getRtData.
     */
    private void requestDividend() {
        final String requestCode = code;
        RequestApi.requestDividendPersonal(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.equals(requestCode, code)) {
                    return;
                }
                ArrayList<Object> list = new DividendParser().formatDividendPersonal(response);
                StockQuotePanel.this.dividendList.clear();
                if (list.size() >= 3) {
                    StockQuotePanel.this.dividendList = (ArrayList<HashMap<String, Object>>) list.get(2);
                    if (ConfigurationUtils.isHkQuoteTypeRT() || ConfigurationUtils.isHkQuoteTypeDL()) {
                        QuoteHelper.getRtData().setDividendData(StockQuotePanel.this.dividendList);
                    }
                }
                StockQuotePanel panel = StockQuotePanel.this;
                panel.handleDividend(panel.dividendList);
            }
        }, new AppUtils.RefreshErrorListener(), code);
    }

    /**
     * Parses the top-five reply with one row per line and columns split on commas. fiveTopMax is
     * the largest column 2 plus column 3 over rows with more than three columns; rows ending in
     * 1000,500 and 800,900 give 1700. Shorter rows are still added. A row whose parse throws is
     * skipped, since the add follows the comparison in the same try. An empty reply empties the
     * list but leaves fiveTopMax at its previous value.
     */
    private void requestFiveTop() {
        final String requestCode = code;
        RequestApi.requestFiveTopTurnover(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.equals(requestCode, code)) {
                    return;
                }
                StockQuotePanel.this.fiveTopData.clear();
                if (response != null && response.length() > 0) {
                    StockQuotePanel.this.fiveTopMax = 0.0;
                    String[] lines = response.split("\\n");
                    if (lines.length > 0) {
                        for (int index = 0; index < lines.length; index++) {
                            String[] columns = lines[index].split("\\,");
                            try {
                                if (columns.length > 3
                                        && StringUtil.parseDouble(columns[2]) + StringUtil.parseDouble(columns[3]) > StockQuotePanel.this.fiveTopMax) {
                                    StockQuotePanel.this.fiveTopMax = StringUtil.parseDouble(columns[2]) + StringUtil.parseDouble(columns[3]);
                                }
                                StockQuotePanel.this.fiveTopData.add(columns);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (ConfigurationUtils.isHkQuoteTypeRT() || ConfigurationUtils.isHkQuoteTypeDL()) {
                    QuoteHelper.getRtData().setFiveTopTurnoverData(StockQuotePanel.this.fiveTopData, StockQuotePanel.this.fiveTopMax);
                }
                StockQuotePanel panel = StockQuotePanel.this;
                panel.handleFiveTop(panel.fiveTopData, StockQuotePanel.this.fiveTopMax);
            }
        }, code);
    }

    /**
     * These accessors return the text currently shown, which the order-window clicks also parse.
     */
    public String getAsk() {
        return askText.getText();
    }

    public String getBid() {
        return bidText.getText();
    }

    /**
     * Returns -1 before the first updateCode.
     */
    public int getCodeType() {
        return codeType;
    }

    public String getNominal() {
        return nominalText.getText();
    }

    /**
     * Available before initViews, since the constructor inflates it.
     */
    public View getNominalView() {
        return nominalHintView;
    }

    /**
     * A null list is ignored, and the adapter keeps its current rows.
     */
    public void handleFiveTop(List<String[]> list, double max) {
        if (list != null) {
            fiveTopAdapter.setFiveTopTurnoverData(list, max);
        }
    }

    public boolean isAH() {
        return isAh;
    }

    public boolean isDTDC() {
        return isDtdc;
    }

    public boolean isETF() {
        return isEtf;
    }

    public boolean isInlineWarr() {
        return isInlineWarrant;
    }
}
