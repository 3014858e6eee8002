/*
 * Declares the server's GET endpoints for Retrofit, each returning the response body as a String.
 */
package com.zaltetro.bitsdk.comm;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Retrofit interface that makes the connections to the remote server
 */
public interface ApiService {

    @GET("GeneraComando")
    Call<String> generateCommand(@Query("tdSalePoint") String salePoint);

    /**
     * Uses the same path as generateCommand, and the cookie ties the card's reply to the session
     * that call opened.
     */
    @GET("GeneraComando")
    Call<String> sendResponse(@Header("Cookie") String cookie, @Query("respuesta") String response);

    @GET("MuestraSaldo")
    Call<String> getBalance(@Header("Cookie") String header);
}
