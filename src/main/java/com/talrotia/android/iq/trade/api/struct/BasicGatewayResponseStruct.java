package com.talrotia.android.iq.trade.api.struct;

/**
 * Adds no fields of its own. It maps only what GatewayResponseStruct defines.
 */
public class BasicGatewayResponseStruct extends GatewayResponseStruct {
}
