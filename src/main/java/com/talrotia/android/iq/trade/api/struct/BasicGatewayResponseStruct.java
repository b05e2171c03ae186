package com.talrotia.android.iq.trade.api.struct;

import com.talrotia.android.iq.trade.api.response.GatewayResponse;

/**
 * Adds no fields of its own. It maps only what GatewayResponse defines.
 */
public class BasicGatewayResponseStruct extends GatewayResponse {
}
