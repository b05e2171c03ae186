package raldelia;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.Map;

import app.model.QuoteData;
import watchlist.PortfolioManager;

/**
 * Quote helpers of the Stock Connect and A-share pages. A quote reply's field map is copied into a
 * QuoteData row with the A-share rules (2 decimals, A-share event, limit state) or the HK rules
 * (3 decimals, HK event, yield); both are the ones the watchlist uses, in PortfolioManager.
 */
public class HKQuoteHelper {

    /** A-share list view mode, restored from the setup preferences. */
    public static int ashareViewMode = 0;
    /** Tab the industry up/down pager opens on; the pager resets it to 0 once used. */
    public static int pendingIndex = 0;

    public static void setReturnCodeData(String code, QuoteData data, Map<String, Object> map) {
        PortfolioManager.setReturnDataForAshare(code, data, map);
    }

    public static void setReturnCodeDataForHK(String code, QuoteData data, Map<String, Object> map) {
        PortfolioManager.setReturnDataForHK(code, data, map);
    }

    /**
     * Field 327 of an A-share: "1" limit up, "2" limit down. At a limit the arrow shows the up or
     * down arrow in the colours of the up/down colour setting; any other state leaves it as set.
     */
    public static void checkLimitUpAndDown(String limitState, ImageView arrow) {
        if (arrow == null || TextUtils.isEmpty(limitState) || AppUtils.mainActivity == null) {
            return;
        }
        boolean up = "1".equals(limitState);
        if (!up && !"2".equals(limitState)) {
            return;
        }
        boolean redUp = SettingLibHelper.upDownColor == SettingLibHelper.RED_UP;
        int attr = up ? (redUp ? R.attr.com_talrotia_quote_arrow_up_red : R.attr.com_talrotia_quote_arrow_up_green)
                : (redUp ? R.attr.com_talrotia_quote_arrow_down_green : R.attr.com_talrotia_quote_arrow_down_red);
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{attr});
        arrow.setImageDrawable(a.getDrawable(0));
        a.recycle();
        arrow.setVisibility(View.VISIBLE);
    }
}
