/*
 * Runs one HTTP request off the UI thread and hands the decoded result to an HttpListener, with an
 * optional cache kept in a private SharedPreferences file. Callers set url, method, headers,
 * params or a request object, flags and listener, then call execute. doInBackground takes a body
 * from a mock resource, the cache or MyHttp, then decodes it with Gson into the type taken from
 * the listener's generic interface. processResponse reports to the listener and stores fresh 200
 * bodies under cacheKey with a timestamp, which getCache later checks against timeToCache. For
 * MAIN it runs from onPostExecute; for WORKER it runs straight from doInBackground.
 */
package com.fenrofen.lib.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.fenrofen.lib.http.network.NetworkState;
import com.fenrofen.lib.http.network.NetworkUtils;
import com.fenrofen.libdownload.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AsyncHttp extends AsyncTask
 * <p/>
 * <B>must be knew how to use AsyncTask</B>
 */
public class AsyncHttp extends AsyncTask<String, String, Object> {

    /**
     * Outcome of the current run. doInBackground resets it to Ok and sets GENERIC_ERROR when there
     * is no body or decoding fails, and processResponse branches on it.
     */
    private enum STATUS_ERROR {
        Ok, GENERIC_ERROR
    }

    /**
     * Bit flags combined with | and passed to setProperties. Each is tested with (properties &
     * FLAG) == FLAG, so any mix works. USES_MOCK wins over USES_CACHE_ALWAYS_IF_CAN, because the
     * else-if in doInBackground reads the cache only when no mock is used.
     */
    public final static int CACHE_RESPONSE = 0x00001;
    public final static int USES_CACHE_ON_ERROR = 0x00002;
    public final static int USES_CACHE_ALWAYS_IF_CAN = 0x00004;
    public final static int DO_REQUISITION_WHEN_USING_CACHE = 0x00008;
    public final static int USES_MOCK = 0x00010;

    /**
     * MAIN defers processResponse to onPostExecute on the UI thread. WORKER calls it inside
     * doInBackground, so listener callbacks then run on the background thread and onPostExecute
     * does nothing.
     */
    public enum PROCESS_THREAD {
        MAIN, WORKER
    }

    private Context context = null;
    private HttpListener postExec = null;
    private PROCESS_THREAD processThread = PROCESS_THREAD.MAIN;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> requestParams = null;
    private Object requestObject;
    private Map<String, List<String>> responseHeaders = null;

    /**
     * Bit set of the flag constants above. Zero means no mock, no cache read and no cache write.
     */
    private int properties = 0;
    /**
     * Maximum age in milliseconds of a cache entry, compared in canUseCache. The default 0 accepts
     * only entries stamped no earlier than the current millisecond.
     */
    private long timeToCache = 0;

    private String requestUrl;
    private MyHttp.REQUEST_METHOD requestMethod = MyHttp.REQUEST_METHOD.GET;
    private int timeoutMillis = MyHttp.DEFAULT_TIMEOUT_MILLIS;

    /**
     * Raw resource id read by Utils.getRawTextFileContent when USES_MOCK is set. mockTimeToWait is
     * the Thread.sleep delay in milliseconds before that body is used.
     */
    private int mockId;
    private long mockTimeToWait = 0;

    /**
     * Target type for Gson. When it is unset, getResponseClass fills it from the listener's
     * generic interface on first use.
     */
    private Class responseClass;

    private int responseCode = 0;
    private long transactionTime = 0;
    /**
     * Changed only to disconnected, when no network is available, and it reaches the listener
     * inside HttpResponse.
     */
    private NetworkState networkState = NetworkState.NETWORK_STATE_CONNECTED;
    /**
     * Set when the body came from the mock or the cache. This stops processResponse from writing
     * the body back, so the entry keeps its old timestamp.
     */
    private boolean gotJsonFromCache = false;
    /**
     * Raw body text that processResponse saves, since the decoded object could not be cached.
     */
    private String responseJson;
    private STATUS_ERROR status;

    public void setMockTimeToWait(long mockTimeToWait) {
        this.mockTimeToWait = mockTimeToWait;
    }

    public void setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
    }

    public Object getRequestObject() {
        return requestObject;
    }

    public void setRequestObject(Object requestObject) {
        this.requestObject = requestObject;
    }

    public AsyncHttp(Context context) {
        this.context = context;
    }

    public void setPostExec(HttpListener postExec) {
        this.postExec = postExec;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public void setTimeToCache(long timeToCache) {
        this.timeToCache = timeToCache;
    }

    public void setMockId(int mockId) {
        this.mockId = mockId;
    }

    /**
     * set if will use main thread or background thread(worker)
     *
     * @param processThread value from enum PROCESS_THREAD class
     */
    public void setProcessThread(PROCESS_THREAD processThread) {
        this.processThread = processThread;
    }

    /**
     * sets http request parameters
     *
     * @param requestParams HashMap with keys + values
     */
    public void setRequestParams(HashMap<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * AsyncHttp properties
     *
     * @param properties bit flags made of this class's constants
     */
    public void setProperties(int properties) {
        this.properties = properties;
    }

    /**
     * sets request url
     *
     * @param requestUrl the url used to request data
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * HashMap with properties header to send on request
     *
     * @param headers may be null
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * sets http request method
     *
     * @param requestMethod value from MyHttp.REQUEST_METHOD
     */
    public void setRequestMethod(MyHttp.REQUEST_METHOD requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * sets http request time limit of timeout
     *
     * @param millis time in millis
     */
    public void setTimeOut(int millis) {
        timeoutMillis = millis;
    }


    /**
     * Parameters passed to execute are not read; everything comes from the setters. Example: with
     * CACHE_RESPONSE | USES_CACHE_ON_ERROR, timeToCache 60000 and sendRequest returning null,
     * getCache supplies a body saved 30000 ms ago and gotJsonFromCache becomes true. That body is
     * then decoded and reported as a success, and it is never written back.
     */
    @Override
    protected Object doInBackground(String... params) {
        status = STATUS_ERROR.Ok;
        long startTime = System.currentTimeMillis();
        String jsonStr = null;

        Object obj = null;
        // A mock body counts like a cached one below: responseCode is forced to 200 and
        // gotJsonFromCache is set, so a mock body never reaches the cache.
        if ((properties & AsyncHttp.USES_MOCK) == AsyncHttp.USES_MOCK) {
            jsonStr = Utils.getRawTextFileContent(context, mockId);
            try {
                Thread.sleep(mockTimeToWait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseCode = 200;
        } else if ((properties & USES_CACHE_ALWAYS_IF_CAN) == USES_CACHE_ALWAYS_IF_CAN) {
            jsonStr = getCache(cacheKey(), timeToCache);
        }

        if (jsonStr != null) {
            gotJsonFromCache = true;
            responseCode = 200;
            // With DO_REQUISITION_WHEN_USING_CACHE the cached body is still returned now, while a
            // separate AsyncHttp refreshes the entry for later runs.
            if ((properties & DO_REQUISITION_WHEN_USING_CACHE) == DO_REQUISITION_WHEN_USING_CACHE)
                requestContentForCache();
        } else {
            // When offline, no request is made and jsonStr stays null, so the error path below
            // chooses between the cache fallback and GENERIC_ERROR.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                networkState = NetworkState.NETWORK_STATE_DISCONNECTED;
            } else {
                MyHttp http = new MyHttp();
                http.setHeaders(headers);
                http.setRequestUrl(requestUrl);
                http.setRequestMethod(requestMethod);
                http.setTimeoutMillis(timeoutMillis);
                // A request object takes precedence, and the request params are then not handed to
                // MyHttp.
                if (requestObject != null) {
                    http.setRequestObject(requestObject);
                } else {
                    http.setRequestParams(requestParams);
                }

                jsonStr = http.sendRequest();

                responseCode = http.getResponseCode();
                responseHeaders = http.getResponseHeaders();
            }
        }
        long endTime = System.currentTimeMillis();
        // The measured time covers the mock sleep, cache reads and the network call, but not
        // decoding.
        transactionTime = endTime - startTime;
        if (jsonStr == null) {
            // The fallback applies the same timeToCache limit, so an entry older than that still
            // ends in GENERIC_ERROR.
            if ((properties & USES_CACHE_ON_ERROR) == USES_CACHE_ON_ERROR) {
                jsonStr = getCache(cacheKey(), timeToCache);
                if (jsonStr == null) {
                    status = STATUS_ERROR.GENERIC_ERROR;
                    // WORKER runs report here because onPostExecute skips them; the returned null
                    // only reaches onPostExecute.
                    if (processThread == PROCESS_THREAD.WORKER)
                        processResponse(null);
                    return null;
                }
                gotJsonFromCache = true;
            } else {
                status = STATUS_ERROR.GENERIC_ERROR;
                if (processThread == PROCESS_THREAD.WORKER)
                    processResponse(null);
                return null;
            }
        }

        responseJson = jsonStr;

        // Without a response class nothing is decoded and obj stays null. In WORKER mode the
        // listener is then not called at all, while in MAIN mode onPostExecute reports onSuccess
        // with null.
        Class responseStringClass = getResponseClass();
        if (responseStringClass != null) {
            try {
                // String.class skips Gson and yields the raw body. A Gson failure leaves obj null
                // and marks the run GENERIC_ERROR, so the listener gets onGenericError(response,
                // null).
                obj = responseStringClass == String.class ? jsonStr : new Gson().fromJson(jsonStr, responseStringClass);
            } catch (Exception e) {
                status = STATUS_ERROR.GENERIC_ERROR;
            }
            if (processThread == PROCESS_THREAD.WORKER)
                processResponse(obj);
        }

        return obj;
    }

    /**
     * Starts a second, listener-less WORKER request with only CACHE_RESPONSE set, so it skips the
     * cache read. Through processResponse's no-listener branch it saves the new body when the code
     * is 200. Its cacheKey matches this one because it copies the same url, params and request
     * object.
     */
    private void requestContentForCache() {
        AsyncHttp http = new AsyncHttp(context);
        http.setTimeOut(timeoutMillis);
        http.setProperties(AsyncHttp.CACHE_RESPONSE);
        http.setRequestMethod(requestMethod);
        http.setHeaders(headers);
        http.setProcessThread(PROCESS_THREAD.WORKER);
        http.setRequestParams(requestParams);
        http.setRequestObject(requestObject);
        http.setRequestUrl(requestUrl);
        // no listener here, so the raw response is kept as a string to be cached
        http.setResponseClass(String.class);
        http.execute();
    }

    /**
     * Builds one HttpResponse from the state doInBackground left and routes by status. A cache
     * write needs CACHE_RESPONSE set, a body not taken from mock or cache, and code 200. With a
     * listener, onSuccess must also return true, which lets the listener keep bodies it rejected
     * out of the cache.
     */
    private void processResponse(Object obj) {
        HttpResponse response = new HttpResponse(responseHeaders, networkState, responseCode, transactionTime);
        if (status == STATUS_ERROR.GENERIC_ERROR) {
            if (postExec != null)
                postExec.onGenericError(response, obj);
        } else {
            if (postExec != null) {
                if (postExec.onSuccess(response, obj)) {
                    boolean needFillCache = (properties & CACHE_RESPONSE) == CACHE_RESPONSE;
                    needFillCache = needFillCache && !gotJsonFromCache;
                    needFillCache = needFillCache && responseCode == 200;
                    if (needFillCache) {
                        saveJsonOnCache(cacheKey(), responseJson);
                    }
                }
            } else {
                boolean needFillCache = (properties & CACHE_RESPONSE) == CACHE_RESPONSE;
                needFillCache = needFillCache && !gotJsonFromCache;
                needFillCache = needFillCache && responseCode == 200;
                if (needFillCache) {
                    saveJsonOnCache(cacheKey(), responseJson);
                }
            }
        }
    }

    /**
     * Resolved once and then kept, so a class set through setResponseClass is never overridden.
     */
    public Class getResponseClass() {
        if (responseClass == null)
            responseClass = getResponseClass(postExec);
        return responseClass;
    }

    /**
     * Scans only the interfaces the handler's own class declares and keeps the last type argument
     * of the last parameterized one; for example, an anonymous HttpListener<Foo> gives Foo.
     * Returns null when none is found. Each argument must be a plain class, since a nested generic
     * such as List<Foo> is not a Class and the cast throws ClassCastException.
     */
    public static Class getResponseClass(Object requestHandler) {
        // Generic class that is defined by the user
        Class thisClass = null;

        // Loop through all interfaces
        for (Type type : requestHandler.getClass().getGenericInterfaces()) {
            // We find the generic interface T
            if (type instanceof ParameterizedType) {
                ParameterizedType paramType = (ParameterizedType) type;

                // T is parameter of interface, so we'll loop over the types
                for (Type arg : paramType.getActualTypeArguments()) {
                    thisClass = (Class) arg;
                }
            }
        }
        return thisClass;
    }


    /**
     * Only MAIN runs report here. An exception thrown while processing, including one from the
     * listener's own onSuccess, becomes onGenericError with the same result.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(Object result) {
        try {
            if (processThread == PROCESS_THREAD.MAIN)
                processResponse(result);
        } catch (Exception ex) {
            HttpResponse response = new HttpResponse(responseHeaders, networkState, responseCode, transactionTime);
            postExec.onGenericError(response, result);
        }
    }

    /**
     * An entry is usable while its age is at most timeToCache. Saved at 1000, read at 4000 with a
     * limit of 5000, the age is 3000 <= 5000, so it is used; a limit of 2000 rejects it.
     */
    private boolean canUseCache(long timeInMillis, long timeToCache) {
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis() - timeInMillis <= timeToCache;
    }

    /**
     * The timestamp key is "_TIME_" + the entry's key, kept in the same preferences file as the
     * body stored under that key.
     */
    private final static String TIME_SUFFIX = "_TIME_";

    /**
     * A request's cache entry is its url, followed by its request object or parameters as JSON
     * when it has any, so requests to one url with other values keep their own entries.
     */
    private String cacheKey() {
        // For url u with params {a=1}, the key is u{"a":"1"}; with neither a request object nor
        // params it is just u.
        Object values = requestObject != null ? requestObject : requestParams;
        return values == null ? requestUrl : requestUrl + new Gson().toJson(values);
    }

    /**
     * Takes the key from cacheKey. An absent or empty body returns null before the timestamp is
     * read. A body without its timestamp reads time 0, so it is older than any limit smaller than
     * the current time in milliseconds.
     */
    private String getCache(String requestUrl, long timeToCache) {
        SharedPreferences prefs = context.getSharedPreferences(context
                .getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        String cache = prefs.getString(requestUrl, "");
        String time = TIME_SUFFIX + requestUrl;
        if (cache.compareTo("") == 0)
            return null;
        long timeInMillis = prefs.getLong(time, 0);
        if (canUseCache(timeInMillis, timeToCache))
            return cache;
        return null;
    }

    /**
     * Removes only the body stored under the given key and leaves its timestamp; getCache then
     * treats the entry as absent. The key must have cacheKey's form to match a request sent with
     * params.
     */
    public static void removeJsonOnCache(Context context, String requestUrl) {
        String prefFileName = context.getString(R.string.imc_transactions_cache);
        SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(requestUrl);
        edit.apply();
    }

    /**
     * Body and timestamp go into one editor and one apply, so they are committed together; apply
     * writes to disk asynchronously.
     */
    private void saveJsonOnCache(String requestUrl, String jsonStr) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(requestUrl, jsonStr);
        String time = TIME_SUFFIX + requestUrl;
        Calendar now = Calendar.getInstance();
        editor.putLong(time, now.getTimeInMillis());
        editor.apply();
    }

    /**
     * reset cache
     *
     * @param context application or activity context
     */
    public static void clearJsonOnCache(Context context) {
        // Clears the whole preferences file, every body and every timestamp, not just one
        // request's entries.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
