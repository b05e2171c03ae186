package app.order.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every trade gateway request body. A subclass lists its values in the positional order the
 * gateway reads them; GatewayRequest URI-encodes each value, joins them with "|" and encrypts the
 * body when the request asks for it.
 */
public abstract class BaseRequest {

    /**
     * Taken once, when the request is built, so every place the array repeats it carries the same
     * value.
     */
    private final String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

    public String getTimestamp() {
        return timestamp;
    }

    public abstract String[] toRequestParameterArray();
}
