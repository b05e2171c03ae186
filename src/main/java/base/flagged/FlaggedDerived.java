/*
 * Adds no members; its default constructor runs FlaggedBase's, which passes false to FeatureBase.
 */
package base.flagged;

public class FlaggedDerived extends FlaggedBase{
}
