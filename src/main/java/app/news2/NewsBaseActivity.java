package app.news2;

/**
 * Only subclasses can construct this class. The constructor passes the subclass's context to
 * AlertDialog.
 */
public class NewsBaseActivity extends androidx.appcompat.app.AlertDialog {
    protected NewsBaseActivity(android.content.Context context) {
        super(context);
    }
}
