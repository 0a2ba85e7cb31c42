/*
 * Maps a provider error code from a BaseResponse to a subscription error toast and tells the
 * caller whether one was shown. checkIdError parses the code as an int and tests it first against
 * the enum's ids, then against two private constants. The first match shows its toast and returns
 * true.
 */
package br.com.fenrofen.rbt.utils;

import android.content.Context;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.BaseResponse;

import com.fenrofen.lib.ui.utils.Util;

public class ErrorMessageUtil {

    /**
     * Provider codes that all get the same generic subscription toast. Their order does not
     * matter, since the first equal id returns.
     */
    private enum IdMessageErrorEnum {
        SUBSCRIBER_STATE_IS_INCORRECT(301009),
        USER_CANNOT_SUBSCRIBE_TO_THE_SERVICE(301505),
        FAILED_TO_CREATE_OR_DELETE_A_SUBSCRIBER(309004),
        CREATING_OR_DELETING_A_SUBSCRIBER_FAILS(309007),
        SUBSCRIBER_TYPE_IS_NOT_SET(309115),
        SUBSCRIBER_TYPE_AND_ACCESS_ARE_NOT_SET(309116),
        SUBSCRIBER_ACCOUNT_IS_NOT_PRESENTED_WITH_OPERATION_AUTH(312004),
        CHARGING_FAILED_AS_THE_USER_IS_NOT_FOUND_IN_DIRECTED_FLOW(302350);

        private int id;
        private IdMessageErrorEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * Returns false and shows nothing when the response or its code is null, or when no id
     * matches. The code must be a decimal int, because anything else makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static boolean checkIdError(Context context, BaseResponse baseResponse) {

        if (baseResponse != null) {
            if (baseResponse.getProviderErrorCode() != null) {
                for (IdMessageErrorEnum generic_erro : IdMessageErrorEnum.values()) {
                    if (generic_erro.getId() == Integer.parseInt(baseResponse.getProviderErrorCode())) {
                        Util.showToastOnUIThread(context, R.string.toast_subscription_generic_error);
                        return true;
                    }
                }

                if (CORP_MEMBER_IS_NOT_ALLOWED_TO_SUBSCRIBE == Integer.parseInt(baseResponse.getProviderErrorCode())) {
                    Util.showToastOnUIThread(context, R.string.toast_subscription_corp_member_error);
                    return true;
                }

                if (SERVICE_REGISTER_IS_BEING_PROCESSED == Integer.parseInt(baseResponse.getProviderErrorCode())) {
                    Util.showToastOnUIThread(context, R.string.toast_subscription_corp_member_error);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * These are compile-time constants, so using them above their declaration is allowed.
     */
    private static final int CORP_MEMBER_IS_NOT_ALLOWED_TO_SUBSCRIBE = 309126;
    private static final int SERVICE_REGISTER_IS_BEING_PROCESSED = 309008;
}
