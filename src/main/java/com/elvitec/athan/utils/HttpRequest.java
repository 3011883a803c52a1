/*
 * Sends HTTP requests with HttpURLConnection and wraps the status code and body text in a
 * str_http_response. The two GET methods add URL-encoded parameters built by getPostDataString to
 * the URL. POST writes a multipart/form-data body from a list of str_http_params and reports
 * upload progress through the Progress callback. Every method runs synchronously on the calling
 * thread and reads the body only on HTTP 200. Other codes and most failures give an empty body,
 * with code 0 when no status was received.
 */
package com.elvitec.athan.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.elvitec.athan.struct.str_http_params;
import com.elvitec.athan.struct.str_http_response;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    /**
     * Blocks until the response is read. If the URL or connection fails before a status arrives,
     * it returns code 0 and an empty body; any status other than 200 gives an empty body with the
     * real code. Unlike GET, it turns caching off.
     */
    public str_http_response GETradio(String url, HashMap<String, String> params) {
        String response = null;
        int responseCode = 0;
        InputStream is = null;
        ByteArrayOutputStream readbuff = null;

        try {
            HttpURLConnection hur;
            URL u;

            // The query is joined with '?' whether or not url already has one, and a null map
            // sends the URL unchanged.
            if (params != null) {
                Log.i("HTTP", url + "?" + getPostDataString(params));
                u = new URL(url + "?" + getPostDataString(params));
            } else {
                Log.i("HTTP", url);
                u = new URL(url);
            }

            hur = (HttpURLConnection) u.openConnection();
            hur.setReadTimeout(15000);
            hur.setConnectTimeout(15000);
            hur.setRequestMethod("GET");
            hur.setDoInput(true);
            hur.setDoOutput(false);
            hur.setUseCaches(false);
            // Sends the request and waits for the status line; a timeout or connection error
            // throws here, which leaves responseCode at 0.
            responseCode = hur.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = hur.getInputStream();
                int readlen;
                byte[] buffer = new byte[8192];
                readbuff = new ByteArrayOutputStream();
                try {
                    // A read error ends the loop but keeps the bytes gathered so far, so a cut-off
                    // body is returned as a normal 200 response.
                    while ((readlen = is.read(buffer, 0, buffer.length)) != -1) {
                        readbuff.write(buffer, 0, readlen);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Decodes with the platform default charset.
                response = new String(readbuff.toByteArray());

                readbuff.close();
                is.close();
            } else {
                response = "";
                Log.i("responseCode", responseCode + "");
            }
        } catch (Exception e) {
            // A failure before the body was read yields an empty response
            if (response == null) {
                response = "";
            }
            e.printStackTrace();
        }
        Log.i("HTTP", response + " ");

        return new str_http_response(responseCode, response);
    }

    /**
     * Follows the same flow as GETradio, with the same 15-second timeouts and empty-body
     * fallbacks, but leaves the connection's cache setting at its default.
     */
    public str_http_response GET(String url, HashMap<String, String> params) {
        String response = null;
        int responseCode = 0;
        InputStream is = null;
        ByteArrayOutputStream readbuff = null;

        try {
            HttpURLConnection hur;
            URL u;

            if (params != null) {
                Log.i("HTTP", url + "?" + getPostDataString(params));
                u = new URL(url + "?" + getPostDataString(params));
            } else {
                Log.i("HTTP", url);
                u = new URL(url);
            }

            hur = (HttpURLConnection) u.openConnection();
            hur.setReadTimeout(15000);
            hur.setConnectTimeout(15000);
            hur.setRequestMethod("GET");
            hur.setDoInput(true);
            hur.setDoOutput(false);

            responseCode = hur.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = hur.getInputStream();
                int readlen;
                byte[] buffer = new byte[8192];
                readbuff = new ByteArrayOutputStream();
                try {
                    while ((readlen = is.read(buffer, 0, buffer.length)) != -1) {
                        readbuff.write(buffer, 0, readlen);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                response = new String(readbuff.toByteArray());

                readbuff.close();
                is.close();
            } else {
                response = "";
                Log.i("responseCode", responseCode + "");
            }

        } catch (Exception e) {
            // A failure before the body was read yields an empty response
            if (response == null) {
                response = "";
            }
            e.printStackTrace();
        }
        Log.i("HTTP", response + " ");

        return new str_http_response(responseCode, response);
    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both sides as UTF-8.
     * Order follows the map's iteration order, and an empty map gives an empty string. For
     * example, {q: "a b"} yields q=a+b.
     */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first){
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
     * Builds the multipart body by hand and waits for the reply. response starts as an empty
     * string, so any exception returns an empty body, with code 0 or with the status if it was
     * already read.
     */
    public str_http_response POST(@NonNull String url, @NonNull ArrayList<str_http_params> data, Progress p) {
        String response = "";
        int responseCode = 0;
        HttpURLConnection hur = null;
        InputStream is = null;
        ByteArrayOutputStream readbuff = null;

        try {
            int bufferSize;
            byte[] buffer;
            // File bytes are written in slices of at most this many bytes, so progress can be
            // reported between writes.
            int maxBufferSize = 2000;
            int bytesTransfered = 0, totalBytes = 0;

            // Type 1 parameters carry file bytes
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getType() == 1) {
                    // Type 1 values must be byte arrays. totalBytes is the sum of all file parts
                    // and serves as the denominator for progress.
                    totalBytes += ((byte[]) data.get(i).getValue()).length;
                }
            }

            String crlf = "\r\n";
            String twoHyphens = "--";
            // Must match the boundary sent in the Content-Type header. Each part starts with
            // --boundary, and the body ends with --boundary--.
            String boundary = "PHUUTIILNO";

            URL u = new URL(url);
            Log.i("HTTP", url);
            hur = (HttpURLConnection) u.openConnection();
            hur.setReadTimeout(5000);
            hur.setConnectTimeout(5000);
            hur.setRequestMethod("POST");
            hur.setDoInput(true);
            hur.setDoOutput(true);
            hur.setUseCaches(false);
            hur.setRequestProperty("Connection", "Keep-Alive");
            hur.setRequestProperty("Cache-Control", "no-cache");
            hur.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(hur.getOutputStream());
            dos.writeBytes(crlf);

            // Type 0 writes a plain text field and type 1 a file part; any other type adds nothing
            // to the body.
            for (int i = 0; i < data.size(); i++) {
                switch (data.get(i).getType()) {
                    case 0:
                        dos.writeBytes(twoHyphens + boundary + crlf);
                        dos.writeBytes("Content-Disposition: form-data; name=\"" + data.get(i).getName() + "\"" + crlf);
                        dos.writeBytes(crlf);
                        // writeBytes drops the high eight bits of each char, so text values arrive
                        // intact only when every char is below 256.
                        dos.writeBytes((String) data.get(i).getValue());
                        dos.writeBytes(crlf);
                        break;
                    case 1:
                        dos.writeBytes(twoHyphens + boundary + crlf);
                        // The field name is also used as the filename.
                        dos.writeBytes("Content-Disposition: form-data; name=\"" + data.get(i).getName() + "\";filename=\"" + data.get(i).getName() + "\"" + crlf);
                        dos.writeBytes("Content-Type: " + data.get(i).getContentType() + crlf);
                        dos.writeBytes(crlf);

                        buffer = (byte[]) data.get(i).getValue();
                        int offset = 0;

                        // For a 5000-byte file the slices are 2000, 2000 and 1000 bytes.
                        while(offset < buffer.length) {
                            bufferSize = buffer.length-offset;
                            if (bufferSize > maxBufferSize) {
                                bufferSize = maxBufferSize;
                            }

                            dos.write(buffer, offset, bufferSize);

                            offset += bufferSize;
                            bytesTransfered += bufferSize;
                            if (p!=null){
                                // Progress is cumulative over all file parts: with totalBytes at
                                // 5000, the callback sees 40, 80 and 100 percent.
                                p.onProgress((float)bytesTransfered / (float)totalBytes * 100, bytesTransfered, totalBytes);
                            }
                        }

                        dos.writeBytes(crlf);

                        break;
                }
            }

            dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            dos.flush();
            dos.close();

            // Reading the status finishes the upload and waits up to the 5-second read timeout for
            // the reply.
            responseCode = hur.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = hur.getInputStream();
                int readlen;
                buffer = new byte[8192];
                readbuff = new ByteArrayOutputStream();
                try {
                    while ((readlen = is.read(buffer, 0, buffer.length)) != -1) {
                        readbuff.write(buffer, 0, readlen);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                response = new String(readbuff.toByteArray());

                readbuff.close();
                is.close();
            } else {
                response = "";
            }

            hur.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (hur != null) {
                hur.disconnect();
            }
        }

        Log.i("HTTP", "[" + responseCode + "] " + response);

        return new str_http_response(responseCode, response);
    }

    /**
     * Called by POST after every slice of file bytes, on the thread that called POST; progress is
     * a percentage from 0 to 100.
     */
    public interface Progress {
        void onProgress(float progress, long bytesTransfered, long totalBytes);
    }
}
