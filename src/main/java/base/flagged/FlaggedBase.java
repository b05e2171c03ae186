package base.flagged;

import common.FlagHolder;

/**
 * Passes false to FlagHolder. The constructor is protected, so only subclasses and package code
 * can create instances.
 */
public class FlaggedBase extends FlagHolder{
    protected FlaggedBase(){
        super(false);
    }
}
