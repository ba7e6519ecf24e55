/*
 * Sends API requests through one static AsyncHttpClient that all instances share. Each constructor
 * and setInsecureClient replaces it, so the latest call wins for every caller, and the static
 * request methods need some instance built first or client is still null.
 */
package com.ixnonor.cocorahs.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CoCoRestClient {
    /**
     * Ends with a slash; callers pass paths that start with one, so that slash is dropped when
     * joining. The system property "cocorahs.api.url" replaces it, read for every request.
     */
    private static final String BASE_URL = "https://api2.cocorahs.org/";
    private static AsyncHttpClient client;

    public CoCoRestClient() {
        client = new AsyncHttpClient();
    }

    public void setInsecureClient(Boolean trustAllHttps) {
        if (trustAllHttps) {
            client = new AsyncHttpClient(false, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
    }

    /**
     * The flag is not read; this always builds the client with arguments false, 80 and 443.
     */
    public CoCoRestClient(Boolean trustAllHttps) {
        client = new AsyncHttpClient(false, 80, 443);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postOrPut(String url, String method, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Any method other than exactly "POST", including "post", is sent as a PUT.
        if (method.equals("POST")) {
            client.post(getAbsoluteUrl(url), params, responseHandler);
        } else {
            client.put(getAbsoluteUrl(url), params, responseHandler);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return System.getProperty("cocorahs.api.url", BASE_URL) + relativeUrl.replaceFirst("^/", "");
    }

    public static void setBasicAuth(String username, String password)
    {
        client.setBasicAuth(username, password);
    }
}
