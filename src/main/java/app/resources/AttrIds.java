/*
 * Holds integer resource identifiers for attributes as static constants, one per attribute name,
 * for lookups elsewhere in the program.
 */
package app.resources;

public final class AttrIds {
    public static final int alpha;
    public static final int font = 0x7f0404eb;
    public static final int fontProviderAuthority = 0x7f0404ed;
    public static final int fontProviderCerts = 0x7f0404ee;
    public static final int fontProviderFetchStrategy = 0x7f0404ef;
    public static final int fontProviderFetchTimeout = 0x7f0404f0;
    public static final int fontProviderPackage = 0x7f0404f1;
    public static final int fontProviderQuery = 0x7f0404f2;
    public static final int fontProviderSystemFontFamily = 0x7f0404f3;
    public static final int fontStyle = 0x7f0404f4;
    public static final int fontVariationSettings = 0x7f0404f5;
    public static final int fontWeight = 0x7f0404f6;
    public static final int lStar;
    public static final int nestedScrollViewStyle;
    public static final int queryPatterns = 0x7f040661;
    public static final int shortcutMatchRequired = 0x7f040689;
    public static final int ttcIndex = 0x7f04076b;

    static {
        // Because these three are assigned in the initializer, they are not compile-time
        // constants, so other classes read them from this class at run time instead of copying the
        // value in when compiled.
        alpha = 0x7f04002f;
        lStar = 0x7f040553;
        nestedScrollViewStyle = 0x7f040624;
    }
}
