/*
 * Declares the REST endpoints that Retrofit turns into calls through RBTClient.getAPIService. Each
 * method takes the header map from RBTClient.getHeaders. Calls run through execute or enqueue, and
 * enqueue callbacks pass through the main-thread executor set in RBTClient. Paths without a
 * leading slash resolve under the base URL.
 */
package br.com.fenrofen.rbt.data.network;

import br.com.fenrofen.rbt.data.model.catalog.BodyCatalogAdd;
import br.com.fenrofen.rbt.data.model.catalog.CatalogDetailResponse;
import br.com.fenrofen.rbt.data.model.catalog.CatalogsResponse;
import br.com.fenrofen.rbt.data.model.home.HomeTabResponse;
import br.com.fenrofen.rbt.data.model.msisdn.TryNetworkResponse;
import br.com.fenrofen.rbt.data.model.promo.PromoResponse;
import br.com.fenrofen.rbt.data.model.push_notification.PushRequest;
import br.com.fenrofen.rbt.data.model.quiz.Answer;
import br.com.fenrofen.rbt.data.model.quiz.Question;
import br.com.fenrofen.rbt.data.model.quiz.Ranking;
import br.com.fenrofen.rbt.data.model.quiz.ResultAnswer;
import br.com.fenrofen.rbt.data.model.quiz.ResultStatus;
import br.com.fenrofen.rbt.data.model.search.SearchToneRequest;
import br.com.fenrofen.rbt.data.model.search.SearchTonesResponse;
import br.com.fenrofen.rbt.data.model.subscription.Plans;
import br.com.fenrofen.rbt.data.model.subscription.UpgradeSubscription;
import br.com.fenrofen.rbt.data.model.tone.BodyToneDownload;
import br.com.fenrofen.rbt.data.model.tone.Ringtone;
import br.com.fenrofen.rbt.data.model.user.User;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface RBTService {

    /**
     * ResponseBody skips the Gson converter, so the caller gets the raw download bytes and must
     * close the body after reading it.
     */
    @POST("api/tone/download/v2")
    Call<ResponseBody> toneDownload(@HeaderMap Map<String, String> headers, @Body BodyToneDownload bodyToneDownload);

    @GET
    Call<HomeTabResponse> getHomeTabs(@Url String url, @HeaderMap Map<String, String> headers);

    @GET("api/tone/catalog/list/promo")
    Call<PromoResponse> getPromos(@HeaderMap Map<String, String> headers);

    @GET("api/tone/catalog/list")
    Call<CatalogsResponse> getCatalogList(@HeaderMap Map<String, String> headers);

    /**
     * Sends and expects back the same BodyCatalogAdd type.
     */
    @PUT("api/user/catalog/add")
    Call<BodyCatalogAdd> addCatalogs(@HeaderMap Map<String, String> headers, @Body BodyCatalogAdd body);

    @POST("api/ringtone/add")
    Call<Ringtone> addRingtones(@HeaderMap Map<String, String> headers, @Body Ringtone body);

    @POST("api/ringtone/del")
    Call<Ringtone> delRingtones(@HeaderMap Map<String, String> headers, @Body Ringtone body);

    /**
     * Void discards any response body, so only the status reaches the caller.
     */
    @POST("api/user/unsubscribe")
    Call<Void> userUnregister(@HeaderMap Map<String, String> headers, @Body User body);

    @POST("api/device/register")
    Call<Void> deviceRegister(@HeaderMap Map<String, String> headers, @Body PushRequest body);

    @PUT("api/user/edit")
    Call<User> userEdit(@HeaderMap Map<String, String> headers, @Body User user);

    @POST("api/user/upgrade")
    Call<User> userUpgrade(@HeaderMap Map<String, String> headers, @Body UpgradeSubscription upgrade);

    @GET("api/user/plan/list")
    Call<Plans> getPlanList(@HeaderMap Map<String, String> headers);

    /**
     * This path and answer_question, ranking and todays_status have no api/ prefix, so they
     * resolve directly under the base URL.
     */
    @GET("get_question")
    Call<Question> getQuestion(@HeaderMap Map<String, String> headers);

    @POST("answer_question")
    Call<ResultAnswer> answerQuestion(@HeaderMap Map<String, String> headers, @Body Answer answer);

    @GET("ranking")
    Call<Ranking> getRanking(@HeaderMap Map<String, String> headers);

    @GET("api/user/msisdn")
    Call<TryNetworkResponse> getUserCode(@HeaderMap Map<String, String> headers);

    @GET("todays_status")
    Call<ResultStatus> todayStatus(@HeaderMap Map<String, String> headers);

    @POST("api/tone/search")
    Call<SearchTonesResponse> searchTone(@HeaderMap Map<String, String> headers, @Body SearchToneRequest body);

    /**
     * Gson reads the body as a single JSON boolean.
     */
    @GET("api/device/lastAppVersion")
    Call<Boolean> getOptionalVersion(@HeaderMap Map<String, String> headers);

    /**
     * As with getHomeTabs, the caller supplies the catalog URL.
     */
    @GET
    Call<CatalogDetailResponse> getCatalog(@Url String url, @HeaderMap Map<String, String> headers);
}
