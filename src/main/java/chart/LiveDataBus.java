package chart;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels: one MutableLiveData per key, created on first use. Data108Usage
 * signals through the channel of a set of 108 codes once they are loaded.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> channels = new HashMap<String, MutableLiveData<Object>>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<Object>();
            channels.put(key, channel);
        }
        return channel;
    }
}
