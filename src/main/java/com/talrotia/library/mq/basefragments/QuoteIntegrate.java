/*
 * Abstract base for quote fragments that keeps the periodic refresh only for the SS quote type. It
 * leaves the UI and quote-struct callbacks empty for subclasses to override.
 */
package com.talrotia.library.mq.basefragments;

import androidx.annotation.Keep;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

@Keep
public abstract class QuoteIntegrate extends BaseRefreshFragment {
	@Override
	public void startMyTimer(boolean isRefreshAll) {
		// without the SS quote type, a single request replaces the timer
		if(ConfigurationUtils.isHkQuoteTypeSs()) {
            super.startMyTimer(isRefreshAll);
        }else{
            sendRequest(false);
        }
	}
	/**
	 * Empty by default; subclasses that draw from the map override it.
	 */
	@Override
	public void handleUI(HashMap<String, Object> map) {
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> currencyMap) {
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return super.getDefaultViewModelCreationExtras();
	}

}
