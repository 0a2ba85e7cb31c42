/*
 * Decides for one call whether digital star copy content is requested, and reports the outcome to
 * a caller-supplied IDigitalStarManager. Before checking, it resets all call counters when the
 * stored last-call day differs from today, then records today in shared preferences. Content is
 * requested only when both the call-type and time check and the contact check pass. Otherwise the
 * manager's noValidCallError is called, and a null manager means nobody is told.
 */
package com.dordatix.autoprofile.digitalstarrepository;

import android.content.Context;
import android.util.Log;

import com.dordatix.autoprofile.digitalstarrepository.db.DigitalStarCopyContactsDBUtils;
import com.dordatix.autoprofile.digitalstarrepository.db.DigitalStarCopyDBUtils;
import com.dordatix.autoprofile.digitalstarrepository.db.IDigitalStarCopyDBUtils;
import com.dordatix.autoprofile.digitalstarrepository.managers.IDigitalStarManager;
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider;
import com.dordatix.autoprofile.digitalstarrepository.utils.DateUtils;
import com.dordatix.autoprofile.digitalstarrepository.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DigitalStarCopyRepository implements IDigitalStarCopyRepository {

    public static final String TAG = DigitalStarCopyRepository.class.getSimpleName();
    private static final Logger sLogger = Logger.getLogger(DigitalStarCopyRepository.class);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private IDigitalStarCopyDBUtils databaseUtils;
    private IDigitalStarCopyDBUtils.IDigitalStarToCopyContactsDBUtils databaseContactUtils;
    private Context context;
    private IDigitalStarManager iDigitalStarManager;


    public DigitalStarCopyRepository(Context context) {
        this.context = context;
        this.databaseUtils = new DigitalStarCopyDBUtils(context);
        this.databaseContactUtils = new DigitalStarCopyContactsDBUtils(context);
    }

    /**
     * Compares today's day string with the stored one. On the first run the stored default ""
     * never matches, so counters are reset. Today is written back on every call, so only the first
     * call of a new day triggers the reset.
     */
    private void clearCallCounterIfCallFromDifferentDate() {
        String lastDateString = SharedPrefProvider.getInstance(context).getSharedString(DigitalStarCopyConstants.LAST_CALL_PREF_KEY, "");
        String lastCallDateString = DateUtils.getDayFromDateObject(new Date());
        if (!lastCallDateString.contentEquals(lastDateString)) {
            DigitalStarCopyDBUtils digitalStarCopyDBUtils = new DigitalStarCopyDBUtils(context);
            digitalStarCopyDBUtils.resetAllCallCounterValue();
        }
        SharedPrefProvider.getInstance(context).writeSharedStringValue(DigitalStarCopyConstants.LAST_CALL_PREF_KEY, lastCallDateString);
    }

    private void endTimeLog(String msg, long nanoTime) {
        // Integer division truncates, so 2,500,000 ns elapsed is logged as 2 ms.
        long durationMsec = (System.nanoTime() - nanoTime) / 1000000;
        sLogger.e("Digital Star request" + " " + durationMsec);
    }

    @Override
    public boolean digitalStarCopyToBeShowForTheCall(String callType, String phoneNumber, String msisdn, Calendar callTime, IDigitalStarManager iDigitalStarManager) {
        clearCallCounterIfCallFromDifferentDate();
        sLogger.e("outgoingend " + phoneNumber + "msisdn: " + msisdn);
        Log.d("DigitalStarCopy", databaseUtils.isContentToBeShownForCallType(callTime, callType)+" "+ databaseContactUtils.isContentToBeShownForContact(phoneNumber));
        if (databaseUtils.isContentToBeShownForCallType(callTime, callType) && databaseContactUtils.isContentToBeShownForContact(phoneNumber)) {
            // For any call type other than incoming, the two numbers are swapped, so the manager
            // always receives them in the same order as for incoming calls.
            if (!callType.contentEquals(DigitalStarCopyConstants.CALL_TYPE_INCOMING)) {
                String mobile_number = phoneNumber;
                phoneNumber = msisdn;
                msisdn = mobile_number;
            }
            if (iDigitalStarManager != null) {
                // The request carries the current time rather than the callTime that was checked
                // above.
                iDigitalStarManager.digitalStarCopyRequestForTheCall(callType, phoneNumber, msisdn, Calendar.getInstance());
            }
        } else if (iDigitalStarManager != null) {
            iDigitalStarManager.noValidCallError();
        }
        // This is false on every path, so callers learn the outcome only through the manager
        // callbacks.
        return false;
    }

}
