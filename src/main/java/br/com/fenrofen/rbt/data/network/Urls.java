/*
 * Builds endpoint URLs by appending fixed API paths, and for a few calls extra path segments, to
 * the host read from the rbt_config_host_url string resource. Every endpoint therefore follows
 * whatever host the resources configure.
 */
package br.com.fenrofen.rbt.data.network;

import android.content.Context;

import br.com.fenrofen.rbt.R;

public class Urls {

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.rbt_config_host_url);
    }

    public static String getUrlSearchSinger(Context context) {
        return getBaseUrl(context) + "/api/tone/search/singer";
    }

    public static String getUrlSearch(Context context) {
        return getBaseUrl(context) + "/api/tone/search";
    }

    public static String getUrlSingleSearch(Context context) {
        return getBaseUrl(context) + "/api/tone/search/single";
    }

    public static String getUrlTerms(Context context) {
        return getBaseUrl(context) + "/api/user/terms";
    }

    public static String getUrlTermsFreemium(Context context) {
        return getBaseUrl(context) + "/api/user/terms_freemium";
    }

    public static String getUrlUserInfo(Context context) {
        return getBaseUrl(context) + "/api/user/info";
    }

    public static String getUrlFaq(Context context) {
        return getBaseUrl(context) + "/api/user/faq";
    }

    /**
     * Arguments are concatenated without encoding. For example, catalogId "7", page 0 and results
     * 20 give base + "/api/tone/catalog/id/7/start/0/end/20".
     */
    public static String getUrlCategoryDetail(Context context, String catalogId, int page, int results) {
        return getBaseUrl(context) + "/api/tone/catalog/id/" + catalogId + "/start/" + page + "/end/" + results;
    }

    public static String getUrlRemoveTone(Context context) {
        return getBaseUrl(context) + "/api/tone/del";
    }

    public static String getUrlAddTone(Context context) {
        return getBaseUrl(context) + "/api/tone/add";
    }

    public static String getUrlLogin(Context context) {
        return getBaseUrl(context) + "/api/user/login";
    }

    public static String getUrlLoginWithoutSubscription(Context context) {
        return getBaseUrl(context) + "/api/user/loginWithoutSubscription";
    }

    public static String getUrlUserSubscriptionInfo(Context context) {
        return getBaseUrl(context) + "/api/user/subscription/info";
    }

    /**
     * The subscribe path is returned here, not a path named after validation.
     */
    public static String getUrlValidateSMSCode(Context context) {
        return getBaseUrl(context) + "/api/user/subscribe";
    }

    /**
     * The validate path is returned here, and postSMSRequest posts to it.
     */
    public static String getUrlSendSms(Context context) {
        return getBaseUrl(context) + "/api/user/validate";
    }

    public static String getUrlHome(Context context) {
        return getBaseUrl(context) + "/api/tone/catalog/editorial";
    }

    /**
     * Built the same way as getUrlCategoryDetail but under the editorial path, with page and
     * results placed in the start and end segments.
     */
    public static String getUrlTabHome(Context context, String catalogId, int page, int results) {
        return getBaseUrl(context) + "/api/tone/catalog/editorial/" + catalogId + "/start/" + page + "/end/" + results;
    }

    /**
     * The int toneId becomes the final path segment.
     */
    public static String getUrlDownload(Context context, int toneId) {
        return getBaseUrl(context) + "/api/tone/download/" + toneId;
    }

    public static String getUrlPersonalCatalog(Context context) { return getBaseUrl(context) + "/api/tone/catalog/personal"; }
}
