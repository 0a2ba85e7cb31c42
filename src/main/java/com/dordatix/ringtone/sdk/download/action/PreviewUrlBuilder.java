/*
 * Builds a streaming preview URL for a ContentItem. It collects a drift-corrected GMT timestamp,
 * the clip id, the device model and some descriptive fields into an ordered list of strings. It
 * encodes that list with CodeGenerator, using the asset code table from CodeTableReader. It then
 * appends the encoded text and the audio extension to the base URL. Any exception while encoding
 * or joining is printed, and the method returns null.
 */
package com.dordatix.ringtone.sdk.download.action;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dordatix.ringtone.sdk.model.ContentItem;
import com.onmobile.generatecodes.CodeGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PreviewUrlBuilder {
    public String build(Context context,
                        ContentItem ringtone,
                        String baseUrl,
                        long timeDriftSeconds,
                        String audioExtension) {

        long timeStamp;
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // timeDriftSeconds is subtracted in milliseconds, so a drift of 5 moves the clock back
        // 5000 ms before the fields are read.
        cl.setTimeInMillis(System.currentTimeMillis() - timeDriftSeconds * 1000);

        long day = cl.get(Calendar.DAY_OF_YEAR);
        long h = cl.get(Calendar.HOUR_OF_DAY);
        long t = cl.get(Calendar.MINUTE);
        long s = cl.get(Calendar.SECOND);

        Log.d("Preview URL", "Date and time" + cl.toString());
        Log.d("Preview URL", "time in milli seconds" + cl.getTimeInMillis());
        // Counts the seconds since the start of the GMT year: day 2 at 01:00:30 gives 1*86400 +
        // 3600 + 0 + 30 = 90030.
        timeStamp = ((day - 1) * 24 * 60 * 60) + (h * 60 * 60) + (t * 60) + (s);
        String timeStr = Long.toString(timeStamp);

        String strModel;

        try {
            strModel = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            strModel = "Android";
        }
        List<String> publicKeyParst = new ArrayList<>();

        String strClipId = ringtone.getClipId();
        String previewPath = ringtone.getPreviewPath();

        // The timestamp is the first entry in the list; each later entry is key=value text.
        publicKeyParst.add(timeStr);
        publicKeyParst.add("clipid=" + strClipId);
        publicKeyParst.add("starttime=0");
        String strMSISDN = "000000000000";
        publicKeyParst.add("MSISDN=" + strMSISDN);

        String strOrgName = "Examplecorp";
        publicKeyParst.add("org=" + strOrgName);
        publicKeyParst.add("device model=" + strModel);
        publicKeyParst.add("app verison=" + "5.0.2");
        publicKeyParst.add("duration=" + "0");

        String strdeeplinkFlow = "ringtone";
        String strCategoryName = ringtone.getCategory();
        String strSubCategoryName = ringtone.getSubCategory();
        String ringtoneName = ringtone.getName();
        // info joins a fixed prefix, the flow name and the item's category, subcategory and name
        // with '#'.
        String tempContent = "baseline2.0Android"
                + "#" + strdeeplinkFlow
                + "#" + strCategoryName
                + "#" + strSubCategoryName
                + "#" + ringtoneName;

        publicKeyParst.add("info=" + tempContent);
        publicKeyParst.add("songname=" + ringtone.getName());
        publicKeyParst.add("streaming=" + "1");

        Log.d("Preview URL: ", "Plain String:" + publicKeyParst.toString());

        try {
            String encrypted = CodeGenerator.encode(CodeTableReader.openCodeTable(context), publicKeyParst);
            String mainURL;

            // A preview path adds one folder level: base B and path p give Bp/ followed by the
            // encoded text and the extension.
            if (!TextUtils.isEmpty(previewPath)) {
                mainURL = baseUrl.concat(previewPath + "/");
            } else {
                mainURL = baseUrl;
            }

            if (mainURL == null || mainURL.isEmpty())
                return null;

            return mainURL + (encrypted.concat(audioExtension));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
