/*
 * Wraps the app's request objects (AsyncHttp, AsyncHttpArray, AsyncHttpObject) with common
 * headers, a timeout and a listener that post-processes each successful callback before the
 * caller's own listener runs. Post-processing reads the LastVersion response header, which may
 * start a user-info refresh through doParamsUpdate. It then logs provider or server errors to
 * analytics and turns known error strings into local broadcasts. doParamsUpdate fetches user info
 * and stores it together with the header's version. Three static thread pools let callers pick an
 * executor for the five-argument doRequest overloads; without one, the request's own execute is
 * used.
 */
package br.com.fenrofen.rbt.data.network;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.data.UserController;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.user.User;

import com.fenrofen.lib.http.AsyncHttp;
import com.fenrofen.lib.http.AsyncHttpArray;
import com.fenrofen.lib.http.AsyncHttpObject;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.http.MyHttp;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RBTRequest {
    /**
     * 2 * 60 * 1000 = 120000, passed to setTimeOut for every request built here.
     */
    public static final int DEFAULT_MILLIS_CACHE = 2 * 60 * 1000;
    private static final String HEADER_KEY_LAST_USER_UPDATE = "LastVersion";
    public static final String LOCAL_BROADCAST_INVALID_TOKEN = "br.com.fenrofen.rbt.requests.INVALID_TOKEN";
    public static final String LOCAL_BROADCAST_APP_UPGRADE_REQUIRED = "br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_APP_UPGRADE_REQUIRED";
    public static final String LOCAL_BROADCAST_INVALID_MSISDN = "br.com.fenrofen.rbt.requests.LOCAL_BROADCAST_INVALID_MSISDN";

    // Download and search pools keep up to CPU count + 1 core threads, capped at 4
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With one core and one maximum thread, the tone-edit pool runs its tasks one at a time in
     * submission order.
     */
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * All three pools share this factory, so the numbers in thread names come from one counter and
     * do not say which pool a thread belongs to.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Holds at most 128 waiting tasks. Only the download pool uses it.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    public static final ThreadPoolExecutor DOWNLOAD_THREAD_POOL_EXECUTOR;
    public static final ThreadPoolExecutor SEARCH_THREAD_POOL_EXECUTOR;

    public static final ThreadPoolExecutor TONE_EDIT_THREAD_POOL_EXECUTOR;

    static {
        // For example, 2 CPUs give a core size of 3 and 8 CPUs give 4. Extra threads up to 4 start
        // only once the 128-slot queue is full, and they end after KEEP_ALIVE seconds idle. A task
        // that arrives with 4 threads busy and a full queue is rejected by the default handler
        // with RejectedExecutionException.
        DOWNLOAD_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT + 1 < 4 ? CPU_COUNT + 1 : 4, 4, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

        // Each pool has a queue of its own, so clearing the search queue never drops a download or
        // a tone edit.
        SEARCH_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT + 1 < 4 ? CPU_COUNT + 1 : 4, 4, KEEP_ALIVE,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory);

        TONE_EDIT_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory);
    }

    /**
     * Per-instance text appended to the HTTP status in server-error analytics events. When it is
     * null, the bare status is sent.
     */
    private String analyticsExtraSuffix = null;

    public RBTRequest() {
    }

    public void doParamsUpdate(final Context context, final HttpListener<User> listener) {
        doParamsUpdate(context, listener, false);
    }

    /**
     * doWorkerThread picks the thread on which AsyncHttp processes the result; the two-argument
     * form uses the main thread. Unlike doRequest, this path never calls processHeader, so a
     * refresh started from processHeader cannot trigger another one.
     */
    public void doParamsUpdate(final Context context, final HttpListener<User> listener, boolean doWorkerThread) {

        final AsyncHttp http = new AsyncHttp(context);

        if (doWorkerThread) {
            http.setProcessThread(AsyncHttp.PROCESS_THREAD.WORKER);
        } else {
            http.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        }

        http.setRequestMethod(MyHttp.REQUEST_METHOD.GET);
        http.setProperties(0);
        http.setRequestUrl(Urls.getUrlUserInfo(context));
        http.setHeaders(RBTClient.getHeaders(context));
        http.setTimeOut(DEFAULT_MILLIS_CACHE);

        http.setPostExec(new HttpListener<User>() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, User user) {
                processResponse(context, httpResponse, user);

                // Only a 200 stores the user. Any other status goes to this listener's own
                // onGenericError, so the caller sees one error path in both cases.
                if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The headers are read from the AsyncHttp object rather than from
                    // httpResponse. The result is -1 when the header is absent.
                    long svnLastUpdate = getHeaderLastUpdateVersion(http.getResponseHeaders());
                    UserController.getInstance().updateParams(context, user, svnLastUpdate);

                    if (listener != null) {
                        listener.onSuccess(httpResponse, user);
                    }
                } else {
                    onGenericError(httpResponse, user);
                }

                // Returns true whatever the status.
                return true;
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, User user) {
                if (listener!=null) {
                    listener.onGenericError(httpResponse, user);
                }
            }
        });

        http.execute();
    }

    /**
     * Returns the first value of the LastVersion header parsed as a long, so ["42", "43"] gives
     * 42, and returns -1 when the header is missing. An empty list leaves firstValue null, and
     * that or a non-numeric value makes Long.valueOf throw NumberFormatException. A sent value of
     * -1 cannot be told apart from a missing header.
     */
    public static long getHeaderLastUpdateVersion(Map<String, List<String>> responseHeaders) {
        List<String> lastVersion = responseHeaders.get(HEADER_KEY_LAST_USER_UPDATE);

        if (lastVersion!=null) {
            String firstValue = null;
            for(String value : lastVersion) {
                firstValue = value;
                break;
            }
            return Long.valueOf(firstValue);
        } else {
            return -1;
        }
    }

    /**
     * Does nothing when the headers map or LastVersion is missing. Otherwise UserController
     * decides from the version, the caller's skip flag and whether the status was 200. Any refresh
     * it starts has no listener and runs independently.
     */
    private void processHeader(final Context context, HttpResponse httpResponse, boolean skipParamsUpdate) {
        if (httpResponse.getResponseHeaders()!=null) {
            long lastVersion = getHeaderLastUpdateVersion(httpResponse.getResponseHeaders());

            if (lastVersion!=-1) {
                boolean updateUser = UserController.getInstance().shouldUpdateParams(lastVersion,
                        skipParamsUpdate, httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK);

                if (updateUser) {
                    doParamsUpdate(context, null);
                }
            }
        }
    }

    public void setAnalyticsExtraSuffix(String analyticsExtraSuffix) {
        this.analyticsExtraSuffix = analyticsExtraSuffix;
    }

    /**
     * A null response skips all analytics and broadcasts.
     */
    private void processResponse(final Context context, HttpResponse httpResponse, BaseResponse response) {
        if (response != null) {
            // A provider error takes priority: a response with a provider code logs only
            // ERROR_PROVIDER, never ERROR_SERVER as well.
            if (response.getProviderErrorCode()!=null) {
                SendEvents.sendEvent(context, SendEvents.Events.ERROR_PROVIDER, response.getProviderErrorCode());

            } else if (httpResponse.getResponseCode()!= HttpURLConnection.HTTP_OK) {
                // For example, status 500 with the suffix "_search" logs "500_search".
                if (analyticsExtraSuffix!=null) {
                    SendEvents.sendEvent(context, SendEvents.Events.ERROR_SERVER,
                            httpResponse.getResponseCode() + analyticsExtraSuffix);
                } else {
                    SendEvents.sendEvent(context, SendEvents.Events.ERROR_SERVER,
                            String.valueOf(httpResponse.getResponseCode()));
                }
            }

            // The three error checks are independent, exact, case-sensitive matches, and any other
            // error text triggers nothing.
            if (response.getError() != null && response.getError().compareTo("INVALID_TOKEN") == 0) {
                Intent intent = new Intent(LOCAL_BROADCAST_INVALID_TOKEN);
                // The user is reset before the broadcast is sent, so the session is already
                // cleared when the broadcast goes out.
                UserController.getInstance().reset(context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            if (response.getError() != null && response.getError().compareTo("APP_UPGRADE_REQUIRED") == 0) {
                Intent intent = new Intent(LOCAL_BROADCAST_APP_UPGRADE_REQUIRED);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            if (response.getError() != null && response.getError().compareTo("INVALID_MSISDN") == 0) {
                Intent intent = new Intent(LOCAL_BROADCAST_INVALID_MSISDN);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * The four-argument forms pass a null executor, so the request runs through its own execute.
     */
    public void doRequest(final Context context, final AsyncHttp http, final HttpListener postExec,
                          final boolean skipParamsUpdate) {
        doRequest(context, http, postExec, skipParamsUpdate, null);
    }

    public void doRequest(final Context context, final AsyncHttpArray http, final HttpListener postExec,
                          final boolean skipParamsUpdate) {
        doRequest(context, http, postExec, skipParamsUpdate, null);
    }

    public void doRequest(final Context context, final AsyncHttpObject http, final HttpListener postExec,
                          final boolean skipParamsUpdate) {
        doRequest(context, http, postExec, skipParamsUpdate, null);
    }

    /**
     * The caller keeps request setup such as method, URL and body; this method adds headers, the
     * timeout and the response class taken from postExec's type, then wraps postExec. The wrapped
     * onSuccess runs processHeader, then processResponse, then postExec, and returns postExec's
     * result, or false when there is none. The object is cast to BaseResponse, so the response
     * class must extend it or the result must be null, or a ClassCastException follows.
     */
    public void doRequest(final Context context, final AsyncHttp http, final HttpListener postExec,
                          final boolean skipParamsUpdate, final Executor executor) {
        http.setHeaders(RBTClient.getHeaders(context));
        http.setTimeOut(DEFAULT_MILLIS_CACHE);
        http.setResponseClass(AsyncHttp.getResponseClass(postExec));
        http.setPostExec(new HttpListener() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, Object obj) {
                processHeader(context, httpResponse, skipParamsUpdate);
                processResponse(context, httpResponse, (BaseResponse)obj);

                if (postExec!=null)
                    return postExec.onSuccess(httpResponse, obj);
                else
                    return false;
            }

            // Errors skip header and response processing and go straight to postExec.
            @Override
            public void onGenericError(HttpResponse httpResponse, Object obj) {
                if (postExec!=null) {
                    postExec.onGenericError(httpResponse, obj);
                }
            }
        });

        // executeOnExecutor lets callers place the request on one of the pools above.
        if (executor!=null) {
            http.executeOnExecutor(executor);
        } else {
            http.execute();
        }
    }

    /**
     * Same flow as the AsyncHttp overload, applied to an AsyncHttpArray request.
     */
    public void doRequest(final Context context, final AsyncHttpArray http, final HttpListener postExec,
                          final boolean skipParamsUpdate, final Executor executor) {
        http.setHeaders(RBTClient.getHeaders(context));
        http.setTimeOut(DEFAULT_MILLIS_CACHE);
        http.setResponseClass(AsyncHttp.getResponseClass(postExec));
        http.setPostExec(new HttpListener() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, Object obj) {
                processHeader(context, httpResponse, skipParamsUpdate);
                processResponse(context, httpResponse, (BaseResponse)obj);

                if (postExec!=null) {
                    return postExec.onSuccess(httpResponse, obj);
                }
                else {
                    return false;
                }
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, Object obj) {
                if (postExec!=null) {
                    postExec.onGenericError(httpResponse, obj);
                }
            }
        });

        if (executor!=null) {
            http.executeOnExecutor(executor);
        } else {
            http.execute();
        }
    }

    public void doRequest(final Context context, final AsyncHttpObject http, final HttpListener postExec,
                          final boolean skipParamsUpdate, final Executor executor) {
        http.setHeaders(RBTClient.getHeaders(context));
        http.setTimeOut(DEFAULT_MILLIS_CACHE);
        // The only overload that takes the response class from AsyncHttpObject rather than
        // AsyncHttp.
        http.setResponseClass(AsyncHttpObject.getResponseClass(postExec));
        http.setPostExec(new HttpListener() {
            @Override
            public boolean onSuccess(HttpResponse httpResponse, Object obj) {
                processHeader(context, httpResponse, skipParamsUpdate);
                processResponse(context, httpResponse, (BaseResponse)obj);

                if (postExec!=null)
                    return postExec.onSuccess(httpResponse, obj);
                else
                    return false;
            }

            @Override
            public void onGenericError(HttpResponse httpResponse, Object obj) {
                if (postExec!=null) {
                    postExec.onGenericError(httpResponse, obj);
                }
            }
        });

        if (executor!=null) {
            http.executeOnExecutor(executor);
        } else {
            http.execute();
        }
    }
}
