/*
 * Builds and dispatches the app's backend calls. Every public method creates a fresh AsyncHttp or
 * AsyncHttpArray session and sets main-thread processing, the HTTP method, property flags, the
 * endpoint from Urls, and a body object or parameter map. It then hands the session to a new
 * RBTRequest. Most calls use the four-argument doRequest. The two tone searches run on the shared
 * search executor, and tone add and remove run on the tone-edit executor. getHtmlContent alone
 * executes its session directly. No state is kept between calls besides the two constants; caching
 * flags come from the tryCache overloads.
 */
package br.com.fenrofen.rbt.data.network;

import android.content.Context;

import br.com.fenrofen.rbt.data.model.faq.HelpFaqResponse;
import br.com.fenrofen.rbt.data.model.home.HomeResponse;
import br.com.fenrofen.rbt.data.model.home.HomeTabResponse;
import br.com.fenrofen.rbt.data.model.login.LoginResponse;
import br.com.fenrofen.rbt.data.model.search.SearchSingerRequest;
import br.com.fenrofen.rbt.data.model.search.SearchToneRequest;
import br.com.fenrofen.rbt.data.model.search.SingleSearchRequest;
import br.com.fenrofen.rbt.data.model.subscription.SubscribeRequest;
import br.com.fenrofen.rbt.data.model.subscription.Subscription;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import com.fenrofen.lib.http.AsyncHttp;
import com.fenrofen.lib.http.AsyncHttpArray;
import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.MyHttp;
import com.fenrofen.lib.http.MyHttpArray;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

public class ServiceRequests {

    /**
     * Appended to the analytics name through setAnalyticsExtraSuffix when postLogin or
     * postLoginWithoutSubscription is called with isLoginOnBackground set.
     */
    private static final String BACKGROUND_SUFFIX = "-background";

    /**
     * Cache lifetime handed to setTimeToCache by tryCache, and only when caching is not skipped.
     */
    private final static int DEFAULT_TIME_TO_CACHE = 3600000;

    /**
     * Posts the request object as the body on doRequest's default path; unlike the other two
     * searches, it leaves pending search tasks in place.
     */
    public static void getSearchSingers(final Context context, final HttpListener listener, final SearchSingerRequest request) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        // Zero means no cache flags; only getHome and postPersonalCatalogs pass non-zero
        // properties.
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlSearchSinger(context));
        session.setRequestObject(request);

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }

    public static void getSingleSearch(final Context context, final HttpListener listener, final SingleSearchRequest request) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlSingleSearch(context));
        session.setRequestObject(request);

        // Tasks still waiting in the search executor's queue are removed, so older searches that
        // have not started never run; a search already running is not affected by clearing the
        // queue.
        BlockingQueue<Runnable> blockingQueue = RBTRequest.SEARCH_THREAD_POOL_EXECUTOR.getQueue();
        if (blockingQueue != null && blockingQueue.size() > 0) {
            blockingQueue.clear();
        }
        RBTRequest.SEARCH_THREAD_POOL_EXECUTOR.getQueue().clear();

        RBTRequest rbtRequest = new RBTRequest();
        // getSearchTones uses the same executor and clears the same queue, so a new single search
        // also discards queued tone searches, and the reverse.
        rbtRequest.doRequest(context, session, listener, false, RBTRequest.SEARCH_THREAD_POOL_EXECUTOR);
    }

    public static void getSearchTones(final Context context, final HttpListener listener, final SearchToneRequest request) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlSearch(context));
        session.setRequestObject(request);

        BlockingQueue<Runnable> blockingQueue = RBTRequest.SEARCH_THREAD_POOL_EXECUTOR.getQueue();
        if (blockingQueue != null && blockingQueue.size() > 0) {
            blockingQueue.clear();
        }
        RBTRequest.SEARCH_THREAD_POOL_EXECUTOR.getQueue().clear();

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false, RBTRequest.SEARCH_THREAD_POOL_EXECUTOR);
    }

    /**
     * A plain GET with no body or parameters.
     */
    public static void getFaq(final Context context, final HttpListener<HelpFaqResponse> listener) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.GET);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlFaq(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * Sends the number as a form parameter; the endpoint resolves to the "/api/user/validate"
     * path.
     */
    public static void postSMSRequest(final Context context, final HttpListener<LoginResponse> listener, final String msisdn) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);

        HashMap<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);
        session.setRequestParams(params);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlSendSms(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * Sends a SubscribeRequest body carrying the number, code and brand, the same shape
     * postValidateSMSCode posts, but to the login endpoint.
     */
    public static void postLogin(final Context context, final HttpListener<LoginResponse> listener, final String validateCode, final String msisdn, final boolean isLoginOnBackground, final int brand) {

        AsyncHttp session = new AsyncHttp(context);
        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);

        SubscribeRequest request = new SubscribeRequest();
        request.setMsisdn(msisdn);
        request.setValidateCode(validateCode);
        request.setBrand(brand);

        session.setRequestObject(request);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlLogin(context));

        RBTRequest rbtRequest = new RBTRequest();
        if (isLoginOnBackground) {
            rbtRequest.setAnalyticsExtraSuffix(BACKGROUND_SUFFIX);
        }
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * Unlike postLogin, it sends a parameter map with no brand.
     */
    public static void postLoginWithoutSubscription(final Context context, final HttpListener<LoginResponse> listener, final String validateCode, final String msisdn, boolean isLoginOnBackground) {

        AsyncHttp session = new AsyncHttp(context);
        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);

        HashMap<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);
        params.put("validateCode", validateCode);

        session.setRequestParams(params);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlLoginWithoutSubscription(context));

        RBTRequest rbtRequest = new RBTRequest();
        if (isLoginOnBackground) {
            rbtRequest.setAnalyticsExtraSuffix(BACKGROUND_SUFFIX);
        }
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * Fetches any caller-supplied URL as a String response, with optional headers and a longer
     * timeout than the other calls set.
     */
    public static void getHtmlContent(final Context context, String url, final HashMap<String, String> headers, final HttpListener<String> listener) {

        AsyncHttp session = new AsyncHttp(context);
        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.GET);
        // With null headers the session keeps whatever headers it has by default.
        if (headers != null) {
            session.setHeaders(headers);
        }
        session.setProperties(0);
        session.setRequestUrl(url);
        session.setTimeOut(120000);

        // Runs the session itself instead of going through RBTRequest, so no executor choice or
        // analytics suffix applies.
        session.execute();
    }

    /**
     * Called to validate if user is subscribed
     */
    public static void getUserSubscriptionInfo(final Context context, final HttpListener<Subscription> listener, final String msisdn) {

        AsyncHttp session = new AsyncHttp(context);
        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);

        HashMap<String, String> params = new HashMap<>();
        params.put("msisdn", msisdn);

        session.setRequestParams(params);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlUserSubscriptionInfo(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * Posts to the "/api/user/subscribe" path.
     */
    public static void postValidateSMSCode(final Context context, final HttpListener<LoginResponse> listener, final String validateCode, final String msisdn, final int brand) {

        AsyncHttp session = new AsyncHttp(context);
        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);

        SubscribeRequest request = new SubscribeRequest();
        request.setMsisdn(msisdn);
        request.setValidateCode(validateCode);
        request.setBrand(brand);

        session.setRequestObject(request);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlValidateSMSCode(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * The ToneBox itself is the body; the true flag and the tone-edit executor are shared with
     * postAddTone.
     */
    public static void postDeleteTone(final Context context, final HttpListener<ToneBox> listener, final ToneBox toneBox) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        session.setRequestObject(toneBox);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlRemoveTone(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, true, RBTRequest.TONE_EDIT_THREAD_POOL_EXECUTOR);
    }

    public static void postAddTone(final Context context, final HttpListener<ToneBox> listener, final ToneBox toneBox) {

        AsyncHttp session = new AsyncHttp(context);

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.POST);
        session.setRequestObject(toneBox);
        session.setProperties(0);
        session.setRequestUrl(Urls.getUrlAddTone(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, true, RBTRequest.TONE_EDIT_THREAD_POOL_EXECUTOR);
    }

    /**
     * skipCache is passed as true, so tryCache returns 0 and sets no cache time; flags end up as
     * USES_CACHE_ON_ERROR alone. No setPostExec call is made here, so the listener reaches only
     * doRequest.
     */
    public static void getHome(final Context context, final HttpListener<HomeResponse> listener) {

        AsyncHttp session = new AsyncHttp(context);

        int flags = tryCache(session, true) | AsyncHttp.USES_CACHE_ON_ERROR;

        session.setProcessThread(AsyncHttp.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttp.REQUEST_METHOD.GET);
        session.setProperties(flags);
        session.setRequestUrl(Urls.getUrlHome(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }

    /**
     * With skipCache false, it returns USES_CACHE_ALWAYS_IF_CAN and sets the default cache time on
     * the session; with true, it returns 0 and leaves the session untouched.
     */
    private static int tryCache(AsyncHttp asyncHttp, boolean skipCache) {
        int flags = 0;

        if (!skipCache) {
            flags |= AsyncHttp.USES_CACHE_ALWAYS_IF_CAN;
            asyncHttp.setTimeToCache(DEFAULT_TIME_TO_CACHE);
        }

        return flags;
    }

    /**
     * Same logic for array sessions, using AsyncHttpArray's own flag constant.
     */
    private static int tryCache(AsyncHttpArray asyncHttp, boolean skipCache) {
        int flags = 0;

        if (!skipCache) {
            flags |= AsyncHttpArray.USES_CACHE_ALWAYS_IF_CAN;
            asyncHttp.setTimeToCache(DEFAULT_TIME_TO_CACHE);
        }

        return flags;
    }

    public static void postPersonalCatalogs(final Context context, final HttpListener<HomeTabResponse> listener, final String[] tabCatalogRequest, boolean skipCache) {

        AsyncHttpArray session = new AsyncHttpArray(context);
        // For example, skipCache false gives USES_CACHE_ALWAYS_IF_CAN | CACHE_RESPONSE plus a
        // cache time, while true gives CACHE_RESPONSE alone.
        int flags = tryCache(session, skipCache) | AsyncHttpArray.CACHE_RESPONSE;

        session.setPostExec(listener);
        session.setProcessThread(AsyncHttpArray.PROCESS_THREAD.MAIN);
        session.setRequestMethod(MyHttpArray.REQUEST_METHOD.POST);

        // A raw HashMap is used because the value is a String[] rather than the String values the
        // typed maps elsewhere hold.
        HashMap params = new HashMap<>();
        params.put("catalogIds", tabCatalogRequest);

        session.setRequestParams(params);
        session.setProperties(flags);
        session.setRequestUrl(Urls.getUrlPersonalCatalog(context));

        RBTRequest rbtRequest = new RBTRequest();
        rbtRequest.doRequest(context, session, listener, false);
    }
}
