package app.news2;

/**
 * Only subclasses can construct this class. The constructor passes null to b_2.
 */
public class NewsBaseActivity extends androidx.appcompat.app.b_2 {
    protected NewsBaseActivity() {
        super(null);
    }
}
