/*
 * Sends one HTTP or HTTPS request described by setters and returns the response body, with
 * parameters whose values may be any object. sendRequest turns requestParams into a query string
 * for GET or into a JSON body for POST, opens the connection and passes it to processResponse.
 * processResponse stores responseCode and responseHeaders on the instance before reading the body,
 * so the getters reflect the last request that got a response. Exceptions are printed and make
 * sendRequest return null.
 */
package com.fenrofen.lib.http;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MyHttpObject {

    /**
     * Used for both the connect timeout and the read timeout; 30000 ms is 30 seconds.
     */
    public static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    /**
     * 0 until a status line is read, and unchanged by a request that fails before a response.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Null until a response has been processed; holds the connection's header map as returned.
     */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public Object getRequestObject() {
        return requestObject;
    }

    /**
     * For POST, a non-null requestObject is serialized by Gson instead of requestParams.
     */
    public void setRequestObject(Object requestObject) {
        this.requestObject = requestObject;
    }

    /**
     * value is the verb string sent to the connection; only POST writes a body.
     */
    public enum REQUEST_METHOD {
        POST("POST"),PUT("PUT"),GET("GET"),DELETE("DELETE");
        public String value;

        REQUEST_METHOD(String value) {
            this.value = value;
        }
    }

    private REQUEST_METHOD requestMethod;
    private String requestUrl;
    private HashMap<String, String> headers;
    /**
     * Values are rendered with String.valueOf for GET and passed to JSONObject for POST.
     */
    private HashMap<String,Object> requestParams;
    private Object requestObject;

    public void setRequestMethod(REQUEST_METHOD requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }
    private Map<String, List<String>> responseHeaders;

    public void setRequestParams(HashMap<String,Object> requestParams) {
        this.requestParams = requestParams;
    }

    private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    protected int responseCode = 0;
    /**
     * Sets each entry as a request property, replacing earlier values with the same key; it has to
     * run before the connection connects.
     */
    private void addHeaders(HashMap<String, String> headers, HttpURLConnection httpUrlConnection)
    {
        if(headers == null)
            return;

        Iterator<Map.Entry<String,String>> it = headers.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<String,String> pair = it.next();
            httpUrlConnection.setRequestProperty(pair.getKey(),pair.getValue());
        }
    }

    private String formatParametersURL(HashMap<String, Object> parameters, String uri) {
        if(parameters == null)
            return uri;

        StringBuilder result = new StringBuilder();
        boolean first = true;

        if(uri != null)
        {
            result.append(uri);
            result.append("?");
        }
        for(Map.Entry<String, Object> entry : parameters.entrySet()){
            // Keeps "&" off the first pair.
            if (first)
                first = false;
            else
                result.append("&");            
            
            result.append(Uri.encode(entry.getKey()));
            result.append("=");
            result.append(Uri.encode(String.valueOf(entry.getValue())));
        }

        return result.toString();
    }

    /**
     * Returns the body, "" for a non-2xx reply without an error stream, or null on any exception;
     * any connection that was opened is disconnected in the finally block.
     */
    public String sendRequest(){
        HttpURLConnection httpUrlConnection = null;
        String body = null;

        try {
            String urlStr=requestUrl;
            // Only GET puts requestParams into the URL.
            if (requestMethod==REQUEST_METHOD.GET) {
                urlStr=formatParametersURL(requestParams, urlStr);
            }
            URL url = new URL(urlStr);

            // The process-wide default SSL socket factory is replaced before openConnection so
            // this connection uses it.
            if (url.getProtocol().toLowerCase().equals("https")) {
                useDefaultTrustManagers();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                httpUrlConnection=https;
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }

            if (headers != null) {
                addHeaders(headers, httpUrlConnection);
            }
            // A null method keeps HttpURLConnection's default, GET.
            if (requestMethod != null) {
                httpUrlConnection.setRequestMethod(requestMethod.value);
            }
            httpUrlConnection.setConnectTimeout(timeoutMillis);
            httpUrlConnection.setReadTimeout(timeoutMillis);
             if (requestMethod==REQUEST_METHOD.POST){
                 httpUrlConnection.setDoOutput(true);
                 httpUrlConnection.setUseCaches (false);
                 // Redirects are not followed, so a 3xx reply is handled as a non-2xx code.
                 httpUrlConnection.setInstanceFollowRedirects( false );

                 String jsonStringBody=null;
                // requestObject wins over requestParams; with neither set no body is written.
                if (requestObject!=null) {
                    Gson gson = new Gson();
                    jsonStringBody = gson.toJson(requestObject);
                }else if (requestParams!=null){
                    JSONObject jsonObject = new JSONObject(requestParams);
                    jsonStringBody = jsonObject.toString();
                }

                if (jsonStringBody!=null) {
                    DataOutputStream wr = new DataOutputStream(httpUrlConnection.getOutputStream());
                    // The JSON is written as UTF-8 and the stream closed before the response is
                    // requested.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
                    writer.write(jsonStringBody);
                    writer.flush();
                    writer.close();
                }
            }
            body=processResponse(httpUrlConnection);
        }catch (Exception et){
            et.printStackTrace();
        }finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return body;
    }
    protected String processResponse(HttpURLConnection httpUrlConnection) throws IOException {
        // Reading the code connects and waits for the status line; headers are saved before the
        // body is read.
        responseCode = httpUrlConnection.getResponseCode();
        setResponseHeaders(httpUrlConnection);
        InputStream inputStream;
        // 200 through 299 read the input stream; other codes read the error stream, which may be
        // null.
        if (( responseCode >= 200) && ( responseCode <= 299)) {
            inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());
        }
        else{
            InputStream errorStream = httpUrlConnection.getErrorStream();
            if (errorStream == null) {
                return "";
            }
            inputStream = new BufferedInputStream(errorStream);
        }

        return readContent(inputStream);
    }
    /**
     * Reads the whole stream and decodes it as UTF-8; subclasses may override it.
     */
    protected String readContent(InputStream inputStream) throws IOException {
        return IOUtils.toString(inputStream, "UTF-8");
    }
    protected void setResponseHeaders(URLConnection urlConnection) {
        responseHeaders=urlConnection.getHeaderFields();
    }

    private static void useDefaultTrustManagers() {
        // Install an SSL context that validates certificate chains against the system trust store
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null key and trust managers select the platform defaults; a failure is printed and
            // the old factory stays in use.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
