package base.flagged;

import common.FlagHolder;

/**
 * Passes false to FlagHolder directly, without going through FlaggedBase.
 */
public class FlaggedWrapper extends FlagHolder {
    protected FlaggedWrapper() {
        super(false);
    }
}
