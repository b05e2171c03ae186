/*
 * Keeps quote, index, ad and analytics settings as static int codes and boolean flags, and exposes
 * them through predicates that each test one code value. initConfig resets the quote types to 0
 * and derives hourlyDelayIndex and currentIndexList from the boolean flags, so it must run after
 * those flags hold their values. getTradeAShareType combines the HK and SH quote types with
 * session state into 0, 1 or 2, which the three isTradeSHQuoteType methods read.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public class ConfigurationUtils {
	
	/**
	 * Package-private, so other classes in this package can change these codes directly.
	 */
	static int usQuoteType = 0, hkQuoteType = 0, shQuoteType = 0, szQuoteType = 0, hourlyDelayIndex = 0, currentIndexList = 0, currentAdMode = 0, currentAnalyticsMode = 1;
	private static int comScoreMode;

	private static boolean showingHourlyDelayIndex = true, globalDjiEnabled, globalSpiEnabled, indexListEnabled, tradeAShareEnabled, tradeAShareActive;

	/**
	 * Example: active, hk 3 and sh 2 gives 2; active, hk 1, a dynamic session and enabled gives 1;
	 * inactive gives 0 whatever the quote types.
	 */
	public static int getTradeAShareType() {
		if (tradeAShareActive) {
			if(isHkQuoteTypeSs() && isShQuoteTypeSs())
				return 2;
			else if(AppUtils.isDynamicSession && tradeAShareEnabled)
				return 1;
		}
		return 0;
	}
	
	public static void initConfig(){
		hkQuoteType = 0;
		shQuoteType = 0;
		szQuoteType = 0;

		usQuoteType = 0;

		// With the default showingHourlyDelayIndex of true this yields 0.
		hourlyDelayIndex = !isShowingHourlyDelayIndex() ? 1 : 0;
		currentIndexList = indexListEnabled ? 1 : 0;
		currentAdMode = 0;
		// Sets 1, and isComScoreModeOn tests for 0, so after initConfig it reports off.
		comScoreMode =1;
		currentAnalyticsMode = 1;
	}
	
	public static int getCurrentAdMode() {
		return currentAdMode;
	}

	public static int getCurrentAnalyticsMode() {
		return currentAnalyticsMode;
	}

	public static int getCurrentIndexList() {
		return currentIndexList;
	}
	
	/**
	 * True only when both Shanghai and Shenzhen codes are 0.
	 */
	public static boolean isAShareQuoteTypeNone() {
		return isShQuoteTypeNone() && isSzQuoteTypeNone();
	}

	@Keep
	public static boolean isComScoreModeOn() {
		return comScoreMode == 0;
	}

	public static boolean isHkQuoteTypeBmp() {
		return hkQuoteType == 2;
	}

	@Keep
	public static boolean isHkQuoteTypeDL() {
		return hkQuoteType == 0;
	}
	
	@Keep
	public static boolean isHkQuoteTypeFullSs() {
		return hkQuoteType == 3;
	}

	@Keep
	public static boolean isHkQuoteTypeMobileSs() {
		return hkQuoteType == 4;
	}
	
	@Keep
	public static boolean isHkQuoteTypeRT() {
		return hkQuoteType == 1;
	}

	@Keep
	public static boolean isHkQuoteTypeSs() {
		// Both HK codes 3 and 4 count as SS.
		return hkQuoteType == 3 || hkQuoteType == 4;
	}
	
	public static boolean isNeedShowGlobal_DJI() {
		return globalDjiEnabled;
	}
	
	public static boolean isNeedShowGlobal_SPI() {
		return globalSpiEnabled;
	}
	
	public static boolean isShQuoteTypeNone() {
		return shQuoteType == 0;
	}
	
	public static boolean isShQuoteTypeSs() {
		return shQuoteType == 2;
	}
	
	public static boolean isShowingHourlyDelayIndex() {
		return showingHourlyDelayIndex;
	}
	
	public static boolean isSzQuoteTypeNone() {
		return szQuoteType == 0;
	}

    public static boolean isSzQuoteTypeSs() {
	    return szQuoteType == 2;
    }

	@Keep
	public static boolean isTradeSHQuoteTypeBMP() {
        return getTradeAShareType() == 1;
    }

	@Keep
	public static boolean isTradeSHQuoteTypeNone() {
        return getTradeAShareType() == 0;
    }

    @Keep
    public static boolean isTradeSHQuoteTypeStreaming() {
        return getTradeAShareType() == 2;
    }

	@Keep
	public static boolean isUSQuoteTypeDL() {
		return usQuoteType == 0;
	}

	@Keep
	public static boolean isUSQuoteTypeRT() {
		return usQuoteType == 1;
	}

	@Keep
	public static boolean isUSQuoteTypeSs() {
		return usQuoteType == 2;
	}
}
