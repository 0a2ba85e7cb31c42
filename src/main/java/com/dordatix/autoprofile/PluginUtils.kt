/*
 * Static helpers for a Flutter plugin. They find the app's launcher activity class, wrap result
 * maps in the list and map shapes the plugin returns, check drawable names and launch-intent
 * flags, and report whether the call-detection and auto-profile modules are running. Nothing here
 * keeps state: each function reads only its arguments, the given Context or the module managers.
 */
package com.dordatix.autoprofile

import android.content.Context
import android.content.Intent
import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager
import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager
import com.dordatix.autoprofile.utils.AppConstants
import io.flutter.plugin.common.MethodChannel

class PluginUtils {

    companion object {

        /**
         * Asks the package manager for this package's launch intent, takes its component class
         * name and loads that class by name. It returns null only when the class cannot be loaded,
         * after printing the stack trace.
         */
        fun getMainActivityClass(context: Context): Class<*>? {
            val packageName = context.packageName
            val component =
                context.packageManager.getLaunchIntentForPackage(packageName)!!.component
            val className = component!!.className
            try {
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            return null
        }


        /**
         * buildDataResponse wraps the given map in a single-element list
         */
        fun buildDataResponse(map: Map<String, *>): List<Map<String, *>> {
            val response: MutableList<Map<String, *>> = ArrayList()
            response.add(map)
            return response
        }

        /**
         * generateAutoProfileData builds a HashMap holding the state, status and payload
         */
        fun generateAutoProfileData(
            state: AppConstants.AutoProfileState,
            status: AppConstants.AutoProfileStatus,
            payload: Any?
        ): HashMap<String, Any?> {
            // Storing state.name and status.name gives the same map shape as the string overload
            // below: string state, string status and the untouched payload.
            return hashMapOf("state" to state.name, "status" to status.name, "payload" to payload)
        }

        fun generateAutoProfileData(
            state: String,
            status: String,
            payload: Any?
        ): HashMap<String, Any?> {
            return hashMapOf("state" to state, "status" to status, "payload" to payload)
        }

        /**
         * isValidDrawableResource checks whether a drawable resource with the given name exists in the app
         */
        fun isValidDrawableResource(
            context: Context,
            resourceName: String?,
            result: MethodChannel.Result,
            errorCode: String
        ): Boolean {
            // A null name counts as invalid. getIdentifier returns 0 when no drawable of that name
            // exists in this package, so any non-zero id means the drawable was found.
            if (resourceName != null) {
                val id =
                    context.resources.getIdentifier(resourceName, "drawable", context.packageName)
                return id != 0
            }
            return false
        }

        fun launchedActivityFromHistory(intent: Intent?): Boolean {
            // Masking the flags isolates FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. A null intent, or
            // one whose flags lack that bit, gives false.
            return intent != null && (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        }


        /**
         * Both running checks ask the module managers' isIsRunning on every call and cache
         * nothing.
         */
        fun isNativeCallDetectionServiceRunning(): Boolean {
            return CallDetectionModuleManager.isIsRunning()
        }

        fun isNativeAutoProfileServiceRunning(): Boolean {
            return AutoProfileDetectionModuleManager.isIsRunning()
        }
    }

}
