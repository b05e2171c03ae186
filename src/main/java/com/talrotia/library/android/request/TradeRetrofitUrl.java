package com.talrotia.library.android.request;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit calls of the trade gateway (RequestCommand.send4StringCommonWithSnackBar): a path on
 * the gateway host, read with GET or sent the request body with POST; the reply is plain text.
 */
public interface TradeRetrofitUrl {

    @GET
    Call<String> requestTradePathWithGET(@Url String path);

    @POST
    Call<String> requestTradePathWithPOST(@Url String path, @Body String body);
}
