/*
 * Fixed integer identifiers, one per named attribute for alpha, fast scrolling, font loading and
 * list layout, kept together so that other code refers to them by name rather than by raw number.
 */
package app.ids;

/**
 * Every field is a static final int with a literal initializer, so each value is a compile-time
 * constant that is copied into any class reading it, and those classes must be recompiled if a
 * value changes.
 */
public final class AttrIds {
  public static final int alpha = 2130968623;
  
  public static final int fastScrollEnabled = 2130969799;
  
  public static final int fastScrollHorizontalThumbDrawable = 2130969800;
  
  public static final int fastScrollHorizontalTrackDrawable = 2130969801;
  
  public static final int fastScrollVerticalThumbDrawable = 2130969802;
  
  public static final int fastScrollVerticalTrackDrawable = 2130969803;
  
  public static final int font = 2130969835;
  
  public static final int fontProviderAuthority = 2130969837;
  
  public static final int fontProviderCerts = 2130969838;
  
  public static final int fontProviderFetchStrategy = 2130969839;
  
  public static final int fontProviderFetchTimeout = 2130969840;
  
  public static final int fontProviderPackage = 2130969841;
  
  public static final int fontProviderQuery = 2130969842;
  
  public static final int fontStyle = 2130969844;
  
  public static final int fontVariationSettings = 2130969845;
  
  public static final int fontWeight = 2130969846;
  
  public static final int layoutManager = 2130969955;
  
  public static final int recyclerViewStyle = 2130970215;
  
  public static final int reverseLayout = 2130970221;
  
  public static final int spanCount = 2130970269;
  
  public static final int stackFromEnd = 2130970276;
  
  public static final int ttcIndex = 2130970475;
}
