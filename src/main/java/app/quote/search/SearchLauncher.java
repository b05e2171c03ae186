/*
 * Builds the intent that opens SearchActivity. Each setter stores one extra on the intent and
 * returns the builder for chaining. build then starts the activity from a fragment with request
 * code 123 and applies transition animations read from SettingHelper when the builder is
 * constructed.
 */
package app.quote.search;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.search.SearchActivity;
import com.talrotia.mq.setting.SettingHelper;

public class SearchLauncher {
    public static  boolean active;
    public static class SearchLauncherBuilder {
        private Intent intent;
        private int[] activityAnim;
        public SearchLauncherBuilder(Activity activity) {
            intent = new Intent(activity, SearchActivity.class);
            // The pair is read once here; build uses index 0 as the enter animation and index 1 as
            // the exit animation, so the array needs at least two entries.
            activityAnim = SettingHelper.getActivityAnim(activity);
        }
        public void build(Fragment fragment) {
            // The fragment gets the result in onActivityResult under request code 123, and
            // getActivity must not be null when this runs.
            fragment.startActivityForResult(intent, 123);
            fragment.getActivity().overridePendingTransition(activityAnim[0],activityAnim[1]);
        }
        public SearchLauncherBuilder isBroker(boolean isBroker) {
            // Calling a setter twice overwrites the extra, so the last value wins.
            intent.putExtra("isBroker", isBroker);
            return this;
        }
        public SearchLauncherBuilder isDualQuote(boolean isDualQuote) {
            intent.putExtra("isDualQuote", isDualQuote);
            return this;
        }
        public SearchLauncherBuilder isFromQuoteOrRefresh(boolean isFromQuoteOrRefresh) {
            intent.putExtra("isFromQuoteOrRefresh", isFromQuoteOrRefresh);
            return this;
        }
        public SearchLauncherBuilder isOnlyHCode(boolean isOnlyH) {
            // The extra key is isOnlyH, which differs from the method name.
            intent.putExtra("isOnlyH", isOnlyH);
            return this;
        }
        public SearchLauncherBuilder isTrade(boolean isTrade) {
            intent.putExtra("isTrade", isTrade);
            return this;
        }
        public SearchLauncherBuilder isWarrantCBBC(boolean isWarrantCBBC) {
            intent.putExtra("isWarrantCBBC", isWarrantCBBC);
            return this;
        }
        public SearchLauncherBuilder setTitleText(String title) {
            intent.putExtra("titleText", title);
            return this;
        }
        public SearchLauncherBuilder setType(int type) {
            intent.putExtra("searchType", type);
            return this;
        }
    }
}
