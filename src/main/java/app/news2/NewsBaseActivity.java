package app.news2;

/**
 * Only subclasses can construct this class. The constructor passes null to AlertDialog.
 */
public class NewsBaseActivity extends androidx.appcompat.app.AlertDialog {
    protected NewsBaseActivity() {
        super(null);
    }
}
