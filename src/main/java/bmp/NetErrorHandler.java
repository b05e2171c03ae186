package bmp;

import android.os.Handler;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.struct.QuoteQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.log.Logger;
import app.marketdata.MarketDataStore;
import app.model.RefreshItem;
import app.util.CodeListLoader;
import parser.QuoteDataHandler;

/**
 * Processor of BMP "108" table replies (Bmp108Manager.getBmpProcess()). The lines it takes:
 * [0] a placeholder, [1] the field-id header, then one CSV row per table: the table code under
 * field "1" and the table text under field "108". Each table goes to the broker-name sender
 * (CodeListLoader.finishInitBrokerNames), which formats and caches it. A reply with no "108" field is a quote
 * reply (names, snapshots) and goes to the page on screen. US tables come back under
 * their bare code ("87") and are stored under the key MarketDataStore formats them by ("87_US").
 */
public class NetErrorHandler {

	private static final String TAG = "Bmp108";
	private final int type;
	private final Map<String, String> codeToFieldId = new HashMap<String, String>();
	private CodeListLoader brokerNameSender;

	public NetErrorHandler(int type) {
		this.type = type;
	}

	/** Maps each US table code to its "_US" key, as MarketDataStore.formatters names them. */
	public void initMap() {
		codeToFieldId.clear();
		for (String key : MarketDataStore.formatters.keySet()) {
			if (key.endsWith("_US")) {
				codeToFieldId.put(key.substring(0, key.length() - 3), key);
			}
		}
	}

	public void setBrokerNameSender(CodeListLoader sender) {
		this.brokerNameSender = sender;
	}

	public void processData(Vector data) {
		if (data == null || data.size() < 2) {
			return;
		}
		String[] fields = String.valueOf(data.get(1)).split(",");
		int codeIndex = -1;
		int dataIndex = -1;
		for (int i = 0; i < fields.length; i++) {
			if ("1".equals(fields[i])) {
				codeIndex = i;
			} else if ("108".equals(fields[i])) {
				dataIndex = i;
			}
		}
		if (codeIndex != -1 && dataIndex == -1) {
			pushQuotes(data);
			return;
		}
		if (codeIndex == -1 || brokerNameSender == null) {
			return;
		}
		for (int r = 2; r < data.size(); r++) {
			try {
				String[] values = StringUtil.buildCsvArray(String.valueOf(data.get(r)));
				String code = values[codeIndex];
				String fieldId = codeToFieldId.containsKey(code) ? codeToFieldId.get(code) : code;
				brokerNameSender.finishInitBrokerNames(fieldId, values[dataIndex], true);
			} catch (Exception e) {
				Logger.error(TAG, "type " + type + " bad 108 row: " + data.get(r));
			}
		}
	}

	/** Quote rows (a reply with no "108" field, or a streamed "Q" message): handed to the page on screen. */
	public static void pushQuotes(Vector<String> data) {
		QuoteQueue queue = new QuoteDataHandler().handleData(data);
		if (queue != null && queue.size() > 0 && AppUtils.mainFragment != null) {
			List<RefreshItem> items = new ArrayList<RefreshItem>();
			items.add(queue);
			Handler handler = AppUtils.mainFragment.messageHandler;
			handler.sendMessage(handler.obtainMessage(-1, items));
		}
	}
}
