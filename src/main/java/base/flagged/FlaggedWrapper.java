package base.flagged;

import logging.FeatureBase;

/**
 * Passes false to FeatureBase directly, without going through FlaggedBase.
 */
public class FlaggedWrapper extends FeatureBase {
    protected FlaggedWrapper() {
        super(false);
    }
}
