package com.zaltetro.bitsdk.comm;

import com.zaltetro.bitsdk.ZaltetroBITSDK;
import com.zaltetro.bitsdk.core.operation.Operation;
import com.zaltetro.bitsdk.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Remote server client. Makes all the server requests.
 */
public class RemoteClient {

    private Retrofit retrofit;
    private OkHttpClient.Builder clientBuilder;

    /**
     * Static and shared by every instance. Only fetchCommand sets it, to the session that its
     * reply opens, so later calls run under the latest session.
     */
    public static String sessionCookie;

    private String tdSalePoint = "";
    private String url = "";


    // region === Constructors ===

    /**
     * Initialize the retrofit client with the parameters pulled from App resources
     */
    public RemoteClient() {
        // Requires ZaltetroBITSDK.initialize to have run; getInstance returns null before that.
        this.tdSalePoint = ZaltetroBITSDK.getInstance().getTdSalePoint();
        this.url = ZaltetroBITSDK.getInstance().getUrl();
        this.retrofit = buildRetrofit();
    } //endregion


    /**
     * Parse a http response from server and convert it in a set of key/value parameters
     *
     * @param response plain text with parameters pairs <key>=<value>
     * @return a hash map containing those parameters, or null when there is no body (a
     * non-success HTTP status)
     */
    private HashMap<String, String> parseResponse(String response) {
        if (response == null) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        // Each match is one "key = value" line. The key excludes '=', '.' and newlines and drops
        // spaces around '='; the value runs to line end. "STATUS = AF\nCMD=0102" gives {STATUS=AF,
        // CMD=0102}. A repeated key keeps its last value.
        Pattern p = Pattern.compile("(?:\\r|\\n)? *([^\\n=\\.]+)(?<=\\S) *= *(.+)");
        Matcher m = p.matcher(response);
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        return params;
    }

    /**
     * Build a retrofit client
     *
     * @return the configured Retrofit instance
     */
    private Retrofit buildRetrofit() {

        this.clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)                // connect timeout
                .readTimeout(15, TimeUnit.SECONDS);

        // Retrofit's baseUrl throws IllegalArgumentException unless the URL ends with '/'.
        return new Retrofit.Builder().baseUrl(this.url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(this.clientBuilder.build())
                .build();
    }

    /**
     * Make a call to the remote server for generating a new NFC command.
     *
     * @return a hash map containing the first command from server
     */
    public HashMap<String, String> fetchCommand() {
        // Stays null when the request fails with an IOException or a non-success status.
        HashMap<String, String> ret = null;

        ApiService apiService = retrofit.create(ApiService.class);
        // Generar primera comando de petición al servidor
        Call<String> call = apiService.generateCommand(tdSalePoint);

        try {
            // Synchronous call; run it off the Android main thread.
            Response<String> response = call.execute();

            sessionCookie = response.headers().get("Set-Cookie");
            ret = parseResponse(response.body());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Call remote server for sending NFC responses about a previously NFC command.
     *
     * @param operation Current code of operation that is executing
     * @param response  the response to send
     * @return the next response to generate from server
     */
    public HashMap<String, String> sendResponse(Operation operation, String response) {
        // Stays null on IOException or a non-success status, which ends the read loop in NfcReader.
        HashMap<String, String> commandParameters = null;

        ApiService apiService = retrofit.create(ApiService.class);

        // Uses the cookie captured by fetchCommand, so fetchCommand must run first.
        Call<String> call = apiService.sendResponse(sessionCookie, response);

        try {
            commandParameters = parseResponse(call.execute().body());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return commandParameters;
    }

    public void setTdSalePoint(String tdSalePoint) {
        this.tdSalePoint = tdSalePoint;
    }


    /**
     * Make a server request for retrieving a set of parameters from remote card balance
     *
     * @return card balance parameters
     */
    public HashMap<String, String> getBalance() {
        HashMap<String, String> ret;

        ApiService apiService = retrofit.create(ApiService.class);
        Call<String> call = apiService.getBalance(sessionCookie);

        Logger.info("URL: " + call.request().url().uri().toString());

        try {
            ret = parseResponse(call.execute().body());
        } catch (IOException e) {
            ret = null;
            e.printStackTrace();
        }

        return ret;
    }
}
