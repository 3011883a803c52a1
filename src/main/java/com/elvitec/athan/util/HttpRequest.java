/*
 * Performs a blocking HTTP GET with OkHttp, appending URL-encoded query parameters, and wraps the
 * status code and body text in a str_http_response. Because execute() blocks, callers must run it
 * off the Android main thread.
 */
package com.elvitec.athan.util;

import android.util.Log;

import com.elvitec.athan.struct.str_http_response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    /**
     * Joins key=value pairs with "&", UTF-8 URL-encoding each part. For example, {q: "a b"}
     * becomes "q=a+b". Pair order follows HashMap iteration and is unspecified.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Null or empty params leave the URL unchanged. Any exception is printed, and the result then
     * holds code 0 with an empty body if the failure came before the body was read.
     */
    public str_http_response GET(String urlIn, HashMap<String, String> params) {
        int response_http = 0;
        String response_text = "";

        try {
            if (params != null && !params.isEmpty()) {
                urlIn += "?" + getPostDataString(params);
            }

            Log.i("HTTP", urlIn);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urlIn)
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            response_http = response.code();
            // string() reads the whole body and closes it.
            response_text = response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("HTTP", response_text + " ");

        return new str_http_response(response_http, response_text);
    }
}
