/*
 * Performs a single HTTP call on an AsyncTask and delivers the parsed reply to an HttpListener,
 * backed by a reply cache in SharedPreferences. doInBackground tries, in order, a raw mock
 * resource, a fresh cache entry, the network through MyHttpObject, and finally a cache entry when
 * the call fails. It then converts the JSON to the response class with Gson. processResponse calls
 * the listener and stores an accepted network 200 reply under cacheKey with its save time. The bit
 * flags in properties control each step, and configuration has to be complete before execute,
 * because doInBackground reads the fields on the worker thread.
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

public class AsyncHttpObject extends AsyncTask<String, String, Object> {

    /**
     * Each flag is one bit of properties and they combine with OR, e.g. CACHE_RESPONSE |
     * USES_CACHE_ALWAYS_IF_CAN = 5; a flag is on when (properties & FLAG) == FLAG.
     */
    public static final int CACHE_RESPONSE = 1; // salva a resposta em cache

    public static final int USES_CACHE_ON_ERROR = 2; // utiliza cache em caso de erro, mas usará cache apenas se a resposta da API vier em uma exeção ou outro erro qualquer.
    public static final int USES_CACHE_ALWAYS_IF_CAN = 4; // utiliza cache (se houver), mas só faz a requisição se o tempo limite do cache tiver passado.
    public static final int DO_REQUISITION_WHEN_USING_CACHE = 8; // quando utilizando o cache devido as propriedades acima, irá ou não executar uma requisição

    /**
     * Tested before the cache flags, and a mock reply is flagged as a cache reply, so with this
     * bit set the cache is neither read first nor written.
     */
    public static final int USES_MOCK = 16; // irá utilizar o mock se tiver algum, e demora o tempo configurado (mockTimeToWait). não cria cache baseado em um mock


    //estados da requisicao
    private enum STATUS_ERROR {
        Ok,
        GENERIC_ERROR
    };

    /**
     * Prefix for an entry's save-time key: the time of entry "K" lives under "_TIME_K", in
     * milliseconds.
     */
    private static final String TIME_SUFFIX = "_TIME_";

    public enum PROCESS_THREAD {
        MAIN,
        WORKER
    }

    private Context context = null;
    private HttpListener postExec = null;
    /**
     * MAIN delivers through onPostExecute on the UI thread; WORKER delivers from inside
     * doInBackground, so the listener is then called off the main thread.
     */
    private PROCESS_THREAD processThread = PROCESS_THREAD.MAIN;
    private HashMap<String, String> headers = null;
    private String requestUrl;
    private HashMap<String, Object> requestParams = null;
    private Map<String, List<String>> responseHeaders = null;
    /**
     * Combination of the flag constants above; 0 disables mock, cache reads and cache writes.
     */
    private int properties = 0;
    /**
     * Largest age in milliseconds at which a stored entry is still used; left at 0, an entry is
     * fresh only within the millisecond it was written.
     */
    private long timeToCache = 0L;
    private MyHttpObject.REQUEST_METHOD requestMethod = MyHttpObject.REQUEST_METHOD.GET;
    private int timeoutMillis = MyHttpObject.DEFAULT_TIMEOUT_MILLIS;
    private int mockId;
    private long mockTimeToWait = 0;

    /**
     * Remains 0 when the device was offline and no call was made; forced to 200 for mock and cache
     * replies.
     */
    private int responseCode = 0;
    private long transactionTime = 0;
    /**
     * Set to disconnected by doInBackground when NetworkUtils finds no network; nothing sets it
     * back.
     */
    private NetworkState networkState = NetworkState.NETWORK_STATE_CONNECTED;
    private Class responseClass;
    private String responseJson;
    /**
     * Marks a reply taken from mock or cache; processResponse then does not save, so reading an
     * entry never renews its timestamp.
     */
    private boolean gotJsonFromCache = false;
    /**
     * Set to Ok at the start of every doInBackground; processResponse uses it to choose between
     * the error and success callbacks.
     */
    private STATUS_ERROR status;
    /**
     * When not null, this is sent in place of requestParams and replaces them in cacheKey too.
     */
    private Object requestObject;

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

    public AsyncHttpObject(Context context) {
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

    public void setProcessThread(PROCESS_THREAD processThread) {
        this.processThread = processThread;
    }

    public void setRequestParams(HashMap<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setRequestMethod(MyHttpObject.REQUEST_METHOD requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setTimeOut(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected Object doInBackground(String... params) {
        status = STATUS_ERROR.Ok;
        long start = System.currentTimeMillis();
        Object requestResponse = null;
        String json = null;
        // Reads the raw resource mockId through Utils, then sleeps mockTimeToWait ms to mimic a
        // call; an interrupt just ends the wait early.
        if ((properties & USES_MOCK) == USES_MOCK) {
            json = Utils.getRawTextFileContent(context, mockId);
            requestResponse = json;
            try {
                Thread.sleep(mockTimeToWait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            responseCode = 200;
        } else if ((properties & USES_CACHE_ALWAYS_IF_CAN) == USES_CACHE_ALWAYS_IF_CAN) {
            // null for a missing or expired entry, which lets the code go on to the network.
            json = getCache(cacheKey(), timeToCache);
            requestResponse = json;
        }

        // A mock or cache reply is treated as a 200; if DO_REQUISITION_WHEN_USING_CACHE is set,
        // another task fetches a fresh copy for the cache while this one returns the stored data.
        if (requestResponse != null) {
            gotJsonFromCache = true;
            responseCode = 200;
            if ((properties & DO_REQUISITION_WHEN_USING_CACHE) == DO_REQUISITION_WHEN_USING_CACHE)
                requestContentForCache();
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            MyHttpObject httpRequest = new MyHttpObject();
            httpRequest.setHeaders(headers);
            httpRequest.setRequestUrl(requestUrl);
            httpRequest.setRequestMethod(requestMethod);
            httpRequest.setTimeoutMillis(timeoutMillis);
            // The object and requestParams are exclusive: with both set, only the object is sent.
            if (requestObject != null) {
                httpRequest.setRequestObject(requestObject);
            } else {
                httpRequest.setRequestParams(requestParams);
            }
            // A null reply falls through to the same handling as having no network.
            requestResponse = json = httpRequest.sendRequest();
            responseCode = httpRequest.getResponseCode();
            responseHeaders = httpRequest.getResponseHeaders();
        } else {
            networkState = NetworkState.NETWORK_STATE_DISCONNECTED;
        }

        // Measured from the start of this method, so mock sleep, cache read and network time
        // count, while parsing below does not.
        transactionTime = System.currentTimeMillis() - start;

        // With USES_CACHE_ON_ERROR, a failed or offline call falls back to an entry still within
        // timeToCache; without it, or with no such entry, an error is reported with a null object.
        if (requestResponse == null) {
            if ((properties & USES_CACHE_ON_ERROR) == USES_CACHE_ON_ERROR) {
                json = getCache(cacheKey(), timeToCache);
                requestResponse = json;
                if (requestResponse == null) {
                    status = STATUS_ERROR.GENERIC_ERROR;
                    // A WORKER task must report here, as onPostExecute reports only for MAIN.
                    if (processThread == PROCESS_THREAD.WORKER) {
                        processResponse(null);
                    }
                    return null;
                }
                gotJsonFromCache = true;
            } else {
                status = STATUS_ERROR.GENERIC_ERROR;
                if (processThread == PROCESS_THREAD.WORKER) {
                    processResponse(null);
                }
                return null;
            }
        }

        // Kept so a later save stores the raw text rather than the parsed object.
        responseJson = json;

        // Transforma a requisição em objeto
        Class responseClass = this.getResponseClass();
        Object responseObject = null;
        // If no response class is known, nothing is parsed and null is returned.
        if (responseClass != null) {
            try {
                // For String.class the raw text is passed on without Gson; if Gson throws, the
                // status becomes error, the object stays null and it is still reported.
                responseObject = (responseClass == String.class) ? requestResponse : new Gson().fromJson(json, responseClass);
            } catch (Exception e) {
                status = STATUS_ERROR.GENERIC_ERROR;
            }
            if (processThread == PROCESS_THREAD.WORKER) {
                processResponse(responseObject);
            }
        }

        return responseObject;
    }

    /**
     * Launches another task for the same request, with only CACHE_RESPONSE, no listener and
     * WORKER, so its doInBackground runs processResponse itself and saves a 200 reply under the
     * same cacheKey.
     */
    private void requestContentForCache() {
        AsyncHttpObject asyncHttp = new AsyncHttpObject(this.context);
        asyncHttp.setTimeOut(timeoutMillis);
        asyncHttp.setProperties(CACHE_RESPONSE);
        asyncHttp.setRequestMethod(requestMethod);
        asyncHttp.setHeaders(headers);
        asyncHttp.setProcessThread(PROCESS_THREAD.WORKER);
        asyncHttp.setRequestParams(requestParams);
        asyncHttp.setRequestObject(requestObject);
        asyncHttp.setRequestUrl(requestUrl);
        // sem listener, a classe de resposta não pode ser deduzida
        asyncHttp.setResponseClass(String.class);
        asyncHttp.execute();
    }

    /**
     * onSuccess always runs before the cache conditions are checked. A save needs the listener to
     * return true, CACHE_RESPONSE set, a reply from neither mock nor cache, and code exactly 200;
     * with no listener only the last three apply.
     */
    private void processResponse(Object responseObject) {
        HttpResponse response = new HttpResponse(responseHeaders, networkState, responseCode, transactionTime);
        if (status == STATUS_ERROR.GENERIC_ERROR) {
            if (postExec != null) {
                postExec.onGenericError(response, responseObject);
            }
        } else if (postExec != null) {
            if (postExec.onSuccess(response, responseObject) && (properties & CACHE_RESPONSE) == CACHE_RESPONSE && !gotJsonFromCache && responseCode == 200) {
                saveJsonOnCache(cacheKey(), responseJson);
            }
        } else if ((properties & CACHE_RESPONSE) == CACHE_RESPONSE && !gotJsonFromCache && responseCode == 200) {
            saveJsonOnCache(cacheKey(), responseJson);
        }
    }

    /**
     * The first call derives the class from the listener's generic type and keeps it; a class set
     * through setResponseClass is used as is.
     */
    public Class getResponseClass() {
        if (responseClass == null) {
            responseClass = getResponseClass(postExec);
        }
        return responseClass;
    }

    /**
     * Walks the interfaces declared by the listener's class and keeps the last type argument of
     * the last parameterized one; a class implementing an interface with argument Foo gives Foo.
     * Arguments are cast to Class, so a nested one such as List<Foo> does not fit; no
     * parameterized interface gives null. listener must be non-null.
     */
    public static Class getResponseClass(Object listener) {
        Class responseClass = null;
        Type[] genericInterfaces = listener.getClass().getGenericInterfaces();
        for (Type type : genericInterfaces) {
            if (type instanceof ParameterizedType) {
                for (Type t : ((ParameterizedType) type).getActualTypeArguments())
                    responseClass = (Class) t;
            }
        }
        return responseClass;
    }

    /**
     * Called on the main thread once doInBackground returns, and reports only for MAIN tasks; an
     * exception during reporting, such as one thrown by onSuccess, is turned into onGenericError
     * with a new HttpResponse.
     */
    @Override
    public void onPostExecute(Object responseObject) {
        try {
            if (processThread == PROCESS_THREAD.MAIN) {
                processResponse(responseObject);
            }
        } catch (Exception e) {
            postExec.onGenericError(new HttpResponse(responseHeaders, networkState, responseCode, transactionTime), responseObject);
        }
    }

    /**
     * Saved at 2,000 ms, now 4,000 and timeToCache 2,000 gives an age of 2,000, which is still
     * fresh since the test is <=; at 4,001 it is stale. A missing timestamp reads as 0, making the
     * age the full clock value.
     */
    private boolean canUseCache(long timeOnSaved, long timeToCache) {
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        return ((currentTimeStamp - timeOnSaved) <= timeToCache);
    }

    /**
     * A request's cache entry is its url, followed by its request object or parameters as JSON
     * when it has any, so requests to one url with other values keep their own entries.
     */
    private String cacheKey() {
        // requestObject takes precedence over requestParams, as it does when the call is sent.
        Object values = requestObject != null ? requestObject : requestParams;
        return values == null ? requestUrl : requestUrl + new Gson().toJson(values);
    }

    private String getCache(String keyCache, long timeToCache) {

        // All entries share one private preference file named by a string resource.
        SharedPreferences mPreferences = context.getSharedPreferences(context.getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        // An empty stored string is treated as no entry; an expired entry returns null yet stays
        // stored until replaced or cleared.
        String result = mPreferences.getString(keyCache, "");
        if (result.compareTo("") != 0) {
            if (canUseCache(mPreferences.getLong(TIME_SUFFIX + keyCache, 0), timeToCache)) {
                return result;
            }
            return null;
        }
        return null;
    }

    /**
     * key must equal cacheKey's result, url plus any JSON. Only the value is removed, not its
     * "_TIME_" key, and getCache then misses since the value is gone. commit writes synchronously,
     * unlike apply in the other writers.
     */
    public static void removeJsonOnCache(Context context, String key) {
        SharedPreferences mPreferences = context.getSharedPreferences(context.getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Text and save time go in one edit; apply changes memory at once and writes to disk in the
     * background.
     */
    private void saveJsonOnCache(String keyCache, String jsonText) {
        SharedPreferences mPreferences = context.getSharedPreferences(context.getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(keyCache, jsonText);
        editor.putLong(TIME_SUFFIX + keyCache, Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    /**
     * Wipes every entry and timestamp in the cache file, whatever the url.
     */
    public static void clearJsonOnCache(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(context.getString(R.string.imc_transactions_cache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
