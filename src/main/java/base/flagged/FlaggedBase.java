package base.flagged;

import logging.FeatureBase;

/**
 * Passes false to FeatureBase. The constructor is protected, so only subclasses and package code
 * can create instances.
 */
public class FlaggedBase extends FeatureBase{
    protected FlaggedBase(){
        super(false);
    }
}
