/*
 * Drives a panel of indicator buttons for a chart. It reads theme colors, highlights the buttons
 * for the indicators already in the main and sub lists, labels every button and wires the clicks.
 * Main indicators (MA, EMA, WMA, SAR, BB) work as a single choice, while sub indicators toggle on
 * and off up to a limit of four. Each click is resolved to a parameter object from the config and
 * reported through the change listener, and then only the affected buttons are repainted. The
 * settings button forwards to a separate menu listener.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.KDJParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.component.LibTransTextView;

import java.util.List;

import app.chart.drawing.TiConfigs;
import app.res.AttrRes;
import app.res.StringRes;
import app.res.ViewIds;

public class TiButtonPanel {
    private View view;

    /**
     * Active main and sub indicators. initViews iterates both to set the starting highlights, so
     * neither may be null when the panel is built. The click handler clears mainParams itself but
     * this class never changes subParams, so the sub counts it checks reflect whatever the
     * listener does with that list.
     */
    private List<TiParameter> mainParams;
    private List<TiParameter> subParams;
    private TiChangeListener changeListener;
    private TiSettingPopup.TiMenuListener settingListener;
    /**
     * Source of the parameter instances handed to the listener; while it is null, every indicator
     * click is ignored.
     */
    private TiConfigs.TiConfig paramSet;

    /**
     * The one main-indicator button currently drawn as active, kept so it can be reset to inactive
     * colors when another main choice is made.
     */
    protected View selectedView;
    /**
     * Theme colors read once in initViews, each falling back to white when the theme attribute is
     * missing.
     */
    int inactiveTitleColor, inactiveTextColor, activeTitleColor, activeTextColor;
    private Drawable activeBackground;
    /**
     * View tag keys under which each button keeps its title and text views, set at the end of
     * initViews so later color changes can skip the lookups.
     */
    public final int tagTitle = ViewIds.com_talrotia_tag_first;
    public final int tagText = ViewIds.com_talrotia_tag_second;

    public TiButtonPanel(View view, List<TiParameter> mainParams, List<TiParameter> optParams,
                         TiChangeListener changeListener, TiConfigs.TiConfig paramSet, TiSettingPopup.TiMenuListener settingListener) {
        this.view = view;
        this.mainParams = mainParams;
        this.subParams = optParams;
        this.changeListener = changeListener;
        this.paramSet = paramSet;
        this.settingListener = settingListener;
        initViews(view);
    }

    /**
     * Membership test used before adding or removing; it relies on List.contains, so it uses
     * TiParameter equality, and subclasses may override it.
     */
    protected boolean isContainTi(List<TiParameter> src, TiParameter other) {
        return src.contains(other);
    }

    /**
     * Maps the clicked button id to a parameter and to main or sub; an id that matches none falls
     * through as a sub click with a null parameter.
     */
    private View.OnClickListener tiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (paramSet == null) return;
            boolean isMainTi = true;
            TiParameter parameter = null;
            if (view.getId() == ViewIds.tiTvMA) {
                parameter = paramSet.sma;
            } else if (view.getId() == ViewIds.tiTvEMA) {
                parameter = paramSet.ema;
            } else if (view.getId() == ViewIds.tiTvWMA) {
                parameter = paramSet.wma;
            } else if (view.getId() == ViewIds.tiTvSAR) {
                parameter = paramSet.sar;
            } else if (view.getId() == ViewIds.tiTvBB) {
                parameter = paramSet.bb;
            } else if (view.getId() == ViewIds.tiTvDMI) {
                isMainTi = false;
                parameter = paramSet.dmi;
            } else if (view.getId() == ViewIds.tiTvMACD) {
                isMainTi = false;
                parameter = paramSet.macd;
            } else if (view.getId() == ViewIds.tiTvOBV) {
                isMainTi = false;
                parameter = paramSet.obv;
            } else if (view.getId() == ViewIds.tiTvRSI) {
                isMainTi = false;
                parameter = paramSet.rsi;
            } else if (view.getId() == ViewIds.tiTvROC) {
                isMainTi = false;
                parameter = paramSet.roc;
            } else if (view.getId() == ViewIds.tiTvSTC) {
                isMainTi = false;
                parameter = paramSet.stc;
            } else if (view.getId() == ViewIds.tiTvSTCL) {
                isMainTi = false;
                parameter = paramSet.stcl;
            } else if (view.getId() == ViewIds.tiTvVOL) {
                isMainTi = false;
                parameter = paramSet.vol;
            } else if (view.getId() == ViewIds.tiTvWILL) {
                isMainTi = false;
                parameter = paramSet.will;
            } else if (view.getId() == ViewIds.tiTvKDJ) {
                isMainTi = false;
                parameter = paramSet.kdj;
            } else {
                isMainTi = false;
            }
            // Main choices behave like a radio group: clicking the already active one returns
            // early, so a main indicator cannot be switched off from here. Otherwise the old
            // button is reset and the new one highlighted before the listener is told to add the
            // parameter.
            if (isMainTi) {
                // for main opt
                if (isContainTi(mainParams, parameter)) return;
                // remove already selected before
                mainParams.clear();
                if (selectedView != null) {
                    AppUtils.setBackgroundDrawable(selectedView, null);
                    applyTextColors(selectedView, inactiveTitleColor, inactiveTextColor);
                }
                selectedView = view;
                AppUtils.setBackgroundDrawable(view, activeBackground);
                applyTextColors(selectedView, activeTitleColor, activeTextColor);
                changeListener.addTi(true, parameter);
            } else {
                // Sub indicators toggle. A selected one is removed and reset to inactive colors,
                // and an unselected one is added while fewer than four are active. Example: with
                // three active, clicking a fourth adds it; with four active, a fifth click only
                // shows the warning toast.
                if (isContainTi(subParams, parameter)) {
                    if (subParams.size() < 1) return;
                    changeListener.removeTi(false, parameter);
                    AppUtils.setBackgroundDrawable(view, null);
                    applyTextColors(view, inactiveTitleColor, inactiveTextColor);
                } else {
                    if (subParams.size() < 4) {
                        changeListener.addTi(false, parameter);
                        AppUtils.setBackgroundDrawable(view, activeBackground);
                        applyTextColors(view, activeTitleColor, activeTextColor);
                    } else {
                        TalrotiaCustomToast toast = new TalrotiaCustomToast(AppUtils.context);
                        toast.setText(AppUtils.resources.getString(StringRes.com_talrotia_chart_warnTiMain_Fulled)).setDuration(1000).show();
                    }
                }
            }
        }
    };

    /**
     * Fallback that looks the two text views up by id on every call.
     */
    private void setTextColors(View view, int titleColor, int textColor) {
        LibTransTextView titleView = view.findViewById(ViewIds.ti_title);
        LibTransTextView textView = view.findViewById(ViewIds.ti_text);
        titleView.setTextColor(titleColor);
        textView.setTextColor(textColor);
    }

    /**
     * Prefers the views cached in the tags. Before initViews sets those tags, as in its starting
     * highlight loops, it falls back to setTextColors.
     */
    private void applyTextColors(View view, int titleColor, int textColor) {
        LibTransTextView textView = (LibTransTextView) view.getTag(tagText);
        LibTransTextView titleView = (LibTransTextView) view.getTag(tagTitle);
        if (textView == null || titleView == null)
            setTextColors(view, titleColor, textColor);
        else {
            textView.setTextColor(textColor);
            titleView.setTextColor(titleColor);
        }
    }

    private void initViews(View view) {
        // The attribute order fixes the indexes read below: 0 and 1 are the inactive title and
        // text colors, 2 and 3 the active ones, and 4 the active background.
        TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_chart_ti_inactive_title_text
                , AttrRes.com_talrotia_chart_ti_inactive_text
                , AttrRes.com_talrotia_chart_ti_active_title_text
                , AttrRes.com_talrotia_chart_ti_active_text
                , AttrRes.com_talrotia_chart_ti_active_bg});
        inactiveTitleColor = typedArray.getColor(0, Color.WHITE);
        inactiveTextColor = typedArray.getColor(1, Color.WHITE);
        activeTitleColor = typedArray.getColor(2, Color.WHITE);
        activeTextColor = typedArray.getColor(3, Color.WHITE);
        // May be null when the theme does not define this attribute.
        activeBackground = typedArray.getDrawable(4);
        // Called after all reads because the TypedArray must not be used once it is recycled.
        typedArray.recycle();

        // Highlights the buttons for the starting main list. An MaParameter picks its button by
        // getType: 0 for MA, 1 for EMA and 2 for WMA. Each match is stored in selectedView so that
        // the first later main click can reset it.
        for (int i = 0; i < mainParams.size(); i++) {
            if (mainParams.get(i) instanceof MaParameter) {
                int type = ((MaParameter) mainParams.get(i)).getType();
                if (type == 0) {
                    selectedView = view.findViewById(ViewIds.tiTvMA);
                } else if (type == 1) {
                    selectedView = view.findViewById(ViewIds.tiTvEMA);
                } else if (type == 2) {
                    selectedView = view.findViewById(ViewIds.tiTvWMA);
                }
                AppUtils.setBackgroundDrawable(selectedView, activeBackground);
            } else if (mainParams.get(i) instanceof SarParameter) {
                selectedView = view.findViewById(ViewIds.tiTvSAR);
                AppUtils.setBackgroundDrawable(selectedView, activeBackground);
            } else if (mainParams.get(i) instanceof BBollParameter) {
                selectedView = view.findViewById(ViewIds.tiTvBB);
                AppUtils.setBackgroundDrawable(selectedView, activeBackground);
            }
            applyTextColors(selectedView, activeTitleColor, activeTextColor);
        }
        // Highlights each starting sub indicator. A StcParameter of type 1 maps to the STC button
        // and any other type maps to STCL, the same split that TiHelper.getTypeByTiParameter uses.
        for (int i = 0; i < subParams.size(); i++) {
            View subView = null;
            if (subParams.get(i) instanceof DmiParameter) {
                subView = view.findViewById(ViewIds.tiTvDMI);
            } else if (subParams.get(i) instanceof MacdParameter) {
                subView = view.findViewById(ViewIds.tiTvMACD);
            } else if (subParams.get(i) instanceof ObvParameter) {
                subView = view.findViewById(ViewIds.tiTvOBV);
            } else if (subParams.get(i) instanceof SriParameter) {
                subView = view.findViewById(ViewIds.tiTvRSI);
            } else if (subParams.get(i) instanceof RocParameter) {
                subView = view.findViewById(ViewIds.tiTvROC);
            } else if (subParams.get(i) instanceof StcParameter && ((StcParameter) subParams.get(i)).getType() == 1) {
                subView = view.findViewById(ViewIds.tiTvSTC);
            } else if (subParams.get(i) instanceof StcParameter && ((StcParameter) subParams.get(i)).getType() != 1) {
                subView = view.findViewById(ViewIds.tiTvSTCL);
            } else if (subParams.get(i) instanceof VolParameter) {
                subView = view.findViewById(ViewIds.tiTvVOL);
            } else if (subParams.get(i) instanceof WillianParameter) {
                subView = view.findViewById(ViewIds.tiTvWILL);
            } else if (subParams.get(i) instanceof KDJParameter) {
                subView = view.findViewById(ViewIds.tiTvKDJ);
            }
            AppUtils.setBackgroundDrawable(subView, activeBackground);
            applyTextColors(subView, activeTitleColor, activeTextColor);
        }
        // The three arrays are parallel: index i gives a button id, its title and its second line
        // of text, so an entry added to one must go into all three at the same position.
        int[] tiViewIds = new int[]{
                ViewIds.tiTvMA, ViewIds.tiTvEMA, ViewIds.tiTvWMA, ViewIds.tiTvSAR, ViewIds.tiTvBB,
                ViewIds.tiTvDMI, ViewIds.tiTvMACD, ViewIds.tiTvOBV, ViewIds.tiTvROC,
                ViewIds.tiTvRSI, ViewIds.tiTvSTC, ViewIds.tiTvSTCL, ViewIds.tiTvVOL, ViewIds.tiTvWILL, ViewIds.tiTvKDJ
        };
        String[] titles = new String[]{
                AppUtils.getString(StringRes.com_talrotia_chart_optTiMa), AppUtils.getString(StringRes.com_talrotia_chart_optTi_ema), AppUtils.getString(StringRes.com_talrotia_chart_optTi_wma), AppUtils.getString(StringRes.com_talrotia_chart_optTiSar), AppUtils.getString(StringRes.com_talrotia_chart_optTiBb),
                AppUtils.getString(StringRes.com_talrotia_chart_optTiDmi), AppUtils.getString(StringRes.com_talrotia_chart_optTiMacd), AppUtils.getString(StringRes.com_talrotia_chart_optTiObv), AppUtils.getString(StringRes.com_talrotia_chart_optTiRoc),
                AppUtils.getString(StringRes.com_talrotia_chart_optTiRsi), AppUtils.getString(StringRes.com_talrotia_chart_optTiStc), AppUtils.getString(StringRes.com_talrotia_chart_optTiStcl), AppUtils.getString(StringRes.com_talrotia_chart_optTiVol), AppUtils.getString(StringRes.com_talrotia_chart_optTiWill), AppUtils.getString(StringRes.com_talrotia_chart_optTikdj)
        };
        String[] texts = new String[]{
                AppUtils.getString(StringRes.com_talrotia_chart_optTiMa2), AppUtils.getString(StringRes.com_talrotia_chart_optTi_ema2), AppUtils.getString(StringRes.com_talrotia_chart_optTi_wma2), AppUtils.getString(StringRes.com_talrotia_chart_optTiSar2), AppUtils.getString(StringRes.com_talrotia_chart_optTiBb2),
                AppUtils.getString(StringRes.com_talrotia_chart_optTiDmi2), AppUtils.getString(StringRes.com_talrotia_chart_optTiMacd2), AppUtils.getString(StringRes.com_talrotia_chart_optTiObv2), AppUtils.getString(StringRes.com_talrotia_chart_optTiRoc2),
                AppUtils.getString(StringRes.com_talrotia_chart_optTiRsi2), AppUtils.getString(StringRes.com_talrotia_chart_optTiStc2), AppUtils.getString(StringRes.com_talrotia_chart_optTiStcl2), AppUtils.getString(StringRes.com_talrotia_chart_optTiVol2), AppUtils.getString(StringRes.com_talrotia_chart_optTiWill2), AppUtils.getString(StringRes.com_talrotia_chart_optTikdj2)
        };
        // Attaches the shared click handler and caches each button's title and text views in its
        // tags for applyTextColors.
        for (int i = 0; i < tiViewIds.length; i++) {
            View ti = view.findViewById(tiViewIds[i]);
            ti.setOnClickListener(tiClickListener);
            LibTransTextView titleView = ti.findViewById(ViewIds.ti_title);
            titleView.setText(titles[i]);
            LibTransTextView textView = ti.findViewById(ViewIds.ti_text);
            textView.setText(texts[i]);
            ti.setTag(tagTitle, titleView);
            ti.setTag(tagText, textView);
        }

        // The settings button opens the indicator settings through settingListener, and only when
        // one was supplied.
        view.findViewById(ViewIds.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == ViewIds.setting) {
                    if (settingListener != null) settingListener.showTiSetting();
                }
            }
        });
    }
}
