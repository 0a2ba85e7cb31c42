/*
 * Gathers the app's shared constants: string keys and actions, error code strings, plan ids,
 * request and permission codes, timings and quiz colors. Every member is public static final with
 * an int, long or String value, so the compiler inlines these values where they are used, and a
 * changed value only takes effect in code that is recompiled.
 */
package br.com.fenrofen.rbt.utils;

public class ConstantsUtil {

    /**
     * Most keys in this class hold their own name as value. Code compares and looks up the value,
     * not the name, so renaming a constant is harmless, but editing its value changes what it
     * matches.
     */
    public static final String SCREEN = "SCREEN";
    public static final String RINGTONE = "RINGTONE";
    public static final String BANNER = "BANNER";
    public static final String CATEGORY = "CATEGORY";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String CATEGORY_COLOR = "CATEGORY_COLOR";
    public static final String UPDATE_CONTACT_LIST = "UPDATE_CONTACT_LIST";
    public static final String ENQUEUE_DOWNLOAD = "ENQUEUE_DOWNLOAD";
    public static final String CANCEL_DOWNLOAD = "CANCEL_DOWNLOAD";
    public static final String UPDATE_SCREEN = "UPDATE_SCREEN";
    public static final String SHOW_WELCOME_DIALOG = "SHOW_WELCOME_DIALOG";
    public static final String IS_CONTESTONE = "IS_CONTESTONE";
    public static final String IS_NEW_USER = "IS_NEW_USER";
    public static final String IS_FREE = "IS_FREE";
    public static final String CONTESTONE = "CONTESTONE";
    /**
     * Error codes held as strings equal to their names, meant to be compared with equals against
     * code text.
     */
    public static final String UNAUTHORIZED_ACCESS = "UNAUTHORIZED_ACCESS";
    public static final String INVALID_TOKEN = "INVALID_TOKEN";
    public static final String INVALID_AUTHORIZATION_CODE = "INVALID_AUTHORIZATION_CODE";
    public static final String LIST_TYPE_NOT_FOUND = "LIST_TYPE_NOT_FOUND";
    public static final String INVALID_MSISDN = "INVALID_MSISDN";
    public static final String SUBSCRIPTION_ALREADY_ACTIVE = "SUBSCRIPTION_ALREADY_ACTIVE";
    public static final String SUBSCRIPTION_NOT_ACTIVE = "SUBSCRIPTION_NOT_ACTIVE";
    public static final String MISSING_REGIONALIZATION = "MISSING_REGIONALIZATION";
    public static final String INVALID_PLAN_TYPE = "INVALID_PLAN_TYPE";
    public static final String INVALID_COUNTRY_CODE = "INVALID_COUNTRY_CODE";
    public static final String INVALID_DATA = "INVALID_DATA";
    public static final String DATA_PROVIDER_ERROR = "DATA_PROVIDER_ERROR";
    public static final String INVALID_LIST_TYPE = "INVALID_LIST_TYPE";
    public static final String INVALID_BANNER = "INVALID_BANNER";
    public static final String BANNER_NOT_FOUND = "BANNER_NOT_FOUND";
    public static final String API_UPGRADE_REQUIRED = "API_UPGRADE_REQUIRED";
    public static final String APP_UPGRADE_REQUIRED = "APP_UPGRADE_REQUIRED";
    public static final String PLATFORM_NOT_FOUND = "PLATFORM_NOT_FOUND";
    /**
     * Unlike their neighbours, this value and the next differ from the constant names, so matching
     * uses APPVERSION_NOT_FOUND and DEVICE_INFORMATION_NOT_FOUND.
     */
    public static final String APP_VERSION_NOT_FOUND = "APPVERSION_NOT_FOUND";
    public static final String DEVICE_INFO_NOT_FOUND = "DEVICE_INFORMATION_NOT_FOUND";
    public static final String SUBSCRIPTION_UPGRADE_ACCOUNT = "SUBSCRIPTION_UPGRADE_ACCOUNT";
    public static final String INVALID_CATALOG = "INVALID_CATALOG";
    public static final String TONE_NOT_FOUND = "TONE_NOT_FOUND";
    public static final String INVALID_TONE = "INVALID_TONE";
    /**
     * Three plain status words, compared as strings.
     */
    public static final String ALLOW = "ALLOW";
    public static final String DENY = "DENY";
    public static final String INVALID = "INVALID";
    public static final String FREMIUM_TONES_LIMIT_REACHED = "FREMIUM_TONES_LIMIT_REACHED";

    public static final String LOCAL_BROADCAST_EXTRA_TONEBOX = "LOCAL_BROADCAST_EXTRA_TONEBOX";
    public static final String LOCAL_BROADCAST_SHOW_DIALOG_MUSICBOX = "LOCAL_BROADCAST_SHOW_DIALOG_MUSICBOX";

    /**
     * The value drops the LOCAL_BROADCAST prefix the name carries, so anything matching it must
     * use UPDATE_DEFAULT_RINGTONE_BUTTON.
     */
    public static final String LOCAL_BROADCAST_UPDATE_RINGTONE_BUTTON = "UPDATE_DEFAULT_RINGTONE_BUTTON";
    /**
     * A fully qualified class name used as a plain string key. Moving or renaming that class does
     * not update this value, and the same holds for KEY_TONE_PARAM below.
     */
    public static final String FRAGMENT_KEY = "br.com.fenrofen.rbt.main.MainBottomSheetDialogFragment";
    /**
     * Plan ids compared as ints. The names pair each CONTESTONE plan with a 7DIAS variant, and all
     * five values are distinct.
     */
    public static final int BRAND_PLAN_FREEMIUM = 30;
    public static final int BRAND_PLAN_CONTESTONE_7DIAS = 55;
    public static final int BRAND_PLAN_CONTESTONE = 56;
    public static final int BRAND_PLAN_CONTESTONE_MAS_7DIAS = 59;
    public static final int BRAND_PLAN_CONTESTONE_MAS = 60;
    public static final String EXTRA_KEY_UPGRADE_CONTESTONE = "EXTRA_KEY_UPGRADE_CONTESTONE";
    public static final String EXTRA_KEY_UPGRADE_FREEMIUM = "EXTRA_KEY_UPGRADE_FREEMIUM";

    public static final int SUBSCRIPTION_DIALOG_COUNTER = 3000;

    /**
     * Request codes 201 and 199 differ from each other and from REQUEST_CODE_SEARCH_FINISH (30),
     * so a result carrying one of them can be told apart by value.
     */
    public static final int REQUEST_CODE_RINGTONE_CALLER_LIST = 201;
    public static final int REQUEST_CODE_CONTESTONE_CALLER_LIST = 199;

    public static final String KEY_TONE_PARAM = "br.com.fenrofen.rbt.tone.MainGoToRegisterDialog.KEY_TONE_PARAM";

    /**
     * pop up actions
     */
    public static final long POPUP_CLOSE_TIMER = 5000;
    /**
     * The popup timers here are longs with no unit in their names, unlike the quiz constants
     * below, whose names state seconds or milliseconds.
     */
    public static final long POP_UP_HIDE_LEGEND = 2000;

    /**
     * Script quiz
     */
    public static final long POPUP_MAX_INCENTIVE_COUNTER = 2;
    /**
     * POPUP_MAX_INCENTIVE_COUNTER above is a long although it holds a count. QUIZ_MAX_TIME_SECONDS
     * is in seconds while QUIZ_SLEEP_TIME_MILLISECONDS is in milliseconds, so combining them needs
     * a factor of 1000.
     */
    public static final int QUIZ_MAX_TIME_SECONDS = 15;
    public static final long QUIZ_SLEEP_TIME_MILLISECONDS = 3000;
    public static final long POPUP_VERIFY_INTERVAL = 1;
    /**
     * Colors are packed 0xAARRGGBB ints, the form Android color APIs take, and every one has alpha
     * 0xff, so all are fully opaque. QUIZ_TEXT_UNSELECTED and QUIZ_ITEM_UNSELECTED share one
     * value.
     */
    public static final int QUIZ_TEXT_WHITE = 0xffffffff;
    public static final int QUIZ_TEXT_SELECTED = 0xff404040;
    public static final int QUIZ_TEXT_UNSELECTED = 0xffcccccc;
    public static final int QUIZ_ITEM_UNSELECTED = 0xffcccccc;
    public static final int QUIZ_CORRECT = 0xff94c947;
    public static final int QUIZ_INCORRECT = 0xffeb3841;

    /**
     * An int code matched by value, so it should stay distinct from the other request codes in
     * this class.
     */
    public static final int RBT_PERMISSION_RESPONSE = 18282;

    /**
     * Broadcast
     */
    public static final String LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG = "br.com.fenrofen.rbt.main.LOCAL_BROADCAST_SHOW_GO_TO_REGISTER_DIALOG";
    /**
     * Broadcast actions in this group carry a package and class prefix in their value, which keeps
     * them apart from the short unprefixed strings above.
     */
    public static final String LOCAL_BROADCAST_COUNTRY_SELECTED_ACTION = "br.com.fenrofen.rbt.main.LOCAL_BROADCAST_COUNTRY_SELECTED_ACTION";
    public static final String LOCAL_BROADCAST_REGISTER_VALIDATE_COMPLETED = "br.com.fenrofen.rbt.register.views.RegisterActivity.LOCAL_BROADCAST_REGISTER_VALIDATE_COMPLETED";

    /**
     * Extras
     */
    public static final String SEE_ALL_ARTISTS_OR_TONOS = "SEE_ALL_TYPE";
    /**
     * The key constant just above holds SEE_ALL_TYPE, not its own name. SEE_ALL_ARTISTS and
     * SEE_ALL_TONOS are separate strings equal to their names.
     */
    public static final String SEE_ALL_ARTISTS = "SEE_ALL_ARTISTS";
    public static final String SEE_ALL_TONOS = "SEE_ALL_TONOS";
    public static final String LOCAL_BROADCAST_UPDATE_QUERY = "br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_UPDATE_QUERY";
    public static final String LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT = "br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_GO_TO_SINGER_DETAIL_FRAGMENT";
    public static final String LOCAL_BROADCAST_GO_TO_SINGER_LIST_FRAGMENT = "br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_GO_TO_SINGER_LIST_FRAGMENT";
    public static final String LOCAL_BROADCAST_GO_TO_TONE_LIST_FRAGMENT = "br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_GO_TO_TONE_LIST_FRAGMENT";
    public static final String LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES = "br.com.fenrofen.rbt.search.SearchActivity.LOCAL_BROADCAST_GO_TO_FRAGMENT_EXTRA_PROPERTIES";
    public static final String EXTRA_KEY_QUERY = "EXTRA_KEY_QUERY";
    public static final String EXTRA_KEY_IS_FREEMIUM = "EXTRA_KEY_IS_FREEMIUM";
    public static final String EXTRA_KEY_IS3G = "EXTRA_KEY_IS3G";
    public static final String EXTRA_KEY_HIDE_FREEMIUM_OPTION = "EXTRA_KEY_HIDE_FREEMIUM_OPTION";
    public static final String BROADCAST_EXTRA_NEW_QUERY = "BROADCAST_EXTRA_NEW_QUERY";
    public static final String EXTRA_ARTIST = "EXTRA_ARTIST";
    public static final String EXTRA_TONE = "EXTRA_TONE";
    public static final String EXTRA_CALLER = "EXTRA_CALLER";
    public static final int REQUEST_CODE_SEARCH_FINISH = 30;

    /**
     * Global
     */
    public static final int CAMERA_CODE = 1;
    /**
     * CAMERA_CODE, GALLERY_CODE and TRASH_CODE are 1, 2 and 3, so a choice among them can be told
     * apart by value.
     */
    public static final int GALLERY_CODE = 2;
    public static final int TRASH_CODE = 3;
}
