/*
 * Helpers, reached through the LaunchHelper companion, that find the app's launcher activity class
 * and tell whether an intent comes from the recent-apps list.
 */
package com.dordatix.connect_feature

import android.content.Context
import android.content.Intent

abstract class LaunchUtils {
    companion object LaunchHelper {
        fun getLaunchActivityClass(context: Context): Class<*>? {
            val packageName = context.packageName
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            // Throws if the package has no launch intent.
            val classname = launchIntent!!.component!!.className
            try {
                return Class.forName(classname)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            return null
        }

        fun isBroughtToFront(intent: Intent?): Boolean {
            // True only when FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set; a null intent gives
            // false.
            return intent != null && intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        }
    }
}
