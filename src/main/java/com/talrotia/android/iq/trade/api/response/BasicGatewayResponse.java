package com.talrotia.android.iq.trade.api.response;

/**
 * This class provide ready made class for response with only gateway-API-related information
 */
public class BasicGatewayResponse extends GatewayResponse {
}
