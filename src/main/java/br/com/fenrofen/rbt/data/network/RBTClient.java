/*
 * Builds and caches the one Retrofit instance that service calls use, and assembles the header map
 * each request sends. getAPIService and getMockService add a trailing slash to the stored base
 * URL, pass it to getClient and create an RBTService from the result. getHeaders is called
 * separately for each request, and its map goes to the service's @HeaderMap parameters.
 */
package br.com.fenrofen.rbt.data.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import br.com.fenrofen.rbt.data.ConfigController;
import br.com.fenrofen.rbt.data.UserController;

import com.fenrofen.lib.utils.Application;

import java.util.HashMap;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RBTClient {
    /**
     * Shared by every caller. It is set on the first getClient call and never replaced.
     */
    private static Retrofit retrofit = null;

    /**
     * Only the first call's baseUrl counts. Once the instance exists, later calls return it and
     * ignore their argument.
     */
    public static Retrofit getClient(final String baseUrl) {
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // callbacks on the main thread, as Retrofit does by itself only on a device
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable runnable) {
                            handler.post(runnable);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /**
     * Builds a new map on each call, so UserToken follows the login state at that moment and is
     * left out entirely while logged out.
     */
    public static HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("deviceInfo", Build.MODEL);
        headers.put("apiVersion", "1.0");
        headers.put("appVersion", Application.getVersionCode(context));
        // String concatenation turns whatever getCountryString returns into text, so a null
        // becomes the text null.
        headers.put("ct", ConfigController.getInstance().getCountryString(context)+"");
        headers.put("osVersion", br.com.fenrofen.rbt.data.System.getAndroidVersion());
        headers.put("platform", "telcel");

        if(UserController.getInstance().isLoggedIn()){
            headers.put("UserToken", UserController.getInstance().getUserToken());
        }

        return headers;
    }

    public static RBTService getAPIService(final Context context) {
        // Retrofit resolves relative endpoint paths under the base URL only when the base URL ends
        // with a slash, hence the appended slash.
        return getClient(Urls.getBaseUrl(context) + "/").create(RBTService.class);
    }

    public static RBTService getMockService(final Context context) {
        return getClient(Urls.getBaseUrl(context) + "/").create(RBTService.class);
    }
}
