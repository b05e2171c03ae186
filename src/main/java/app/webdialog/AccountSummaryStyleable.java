package app.webdialog;

import com.talrotia.centaline.android.R;

/**
 * The styleable attribute arrays of the app's custom views (res/values/attrs.xml, declare-styleable).
 * Callers read them by position, so each array's order is fixed:
 * TestView: 0 gravity, 1 selected text colour, 2 icon (drawable, or shown flag), 3 icon tint,
 * 4 bottom line, 5 underline, 6 padding, 7 stroke colour, 8 shadow, 9 special mode, 10 text,
 * 11 text colour, 12 text size, 13 font weight.
 * ShimmerLayout: 0 angle, 1 animation duration, 2 auto start, 3 shimmer colour.
 * MyGridViewLine: 0 line colour.
 * AccountSummaryCardView: 0 icon, 1 profit-and-loss label, 2 title.
 * QuotePackageAwareTextView: 0 message modes.
 */
public final class AccountSummaryStyleable {
    public static final int[] TestView = R.styleable.TestView;
    public static final int[] ShimmerLayout = R.styleable.ShimmerLayout;
    public static final int[] MyGridViewLine = R.styleable.MyGridViewLine;
    public static final int[] AccountSummaryCardView = R.styleable.AccountSummaryCardView;
    public static final int[] QuotePackageAwareTextView = R.styleable.QuotePackageAwareTextView;

    private AccountSummaryStyleable() {
    }
}
