/*
 * Connects a Flutter app to the native auto-profile and call detection services through one method
 * channel and one event channel. Flutter calls arrive in onMethodCall, which picks a handler by
 * method name; the handlers start, stop or query the native services, or pass settings to
 * NativeConnectorHandler and SharedPrefProvider. Profile changes come back through
 * AutoDetectStateHandler into processAutoProfileDetection, which sends them to the event stream
 * and may show a notification. Ended calls go through AutoDetectCallStateHandler to
 * NativeConnectorHandler.processEOCN. onAttachedToEngine has to run before any call, and an
 * activity has to be attached before initialize or any main-thread call, since both read the
 * lateinit activity.
 */
package com.dordatix.autoprofile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.dordatix.autoprofile.autoprofiledetection.AutoProfileDetectionModuleManager
import com.dordatix.autoprofile.autoprofiledetection.IAutoDetectStateHandler
import com.dordatix.autoprofile.calldetectionmodule.CallDetectionModuleManager
import com.dordatix.autoprofile.calldetectionmodule.callback_manager.ICallStateHandler
import com.dordatix.autoprofile.digitalstarrepository.DigitalStarCopyConstants
import com.dordatix.autoprofile.digitalstarrepository.provider.SharedPrefProvider
import com.dordatix.autoprofile.receiver.AutoProfileDetectionReceiver
import com.dordatix.autoprofile.receiver.CallDetectionReceiver
import com.dordatix.autoprofile.utils.AppConstants.AutoProfileState
import com.dordatix.autoprofile.utils.AppConstants.AutoProfileStatus
import com.dordatix.autoprofile.utils.NativeConnectorHandler
import com.dordatix.autoprofile.utils.NotificationHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** AndroidAutoProfilePlugin */
class AndroidAutoProfilePlugin : FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler, ActivityAware {
    /**
     * Set in onAttachedToEngine. Incoming calls reach onMethodCall through it, and
     * invokeMethodOnUiThread makes its outgoing calls on it.
     */
    private lateinit var methodChannel : MethodChannel
    /**
     * Set in onAttachedToEngine with this plugin as its stream handler. startInternalAutoDetection
     * sets the handler again; onDetachedFromEngine, or stopping both detections, clears it.
     */
    private lateinit var eventChannel : EventChannel
    /**
     * Holds the application context rather than the activity, so the native services and
     * preferences are never handed an activity.
     */
    private lateinit var context: Context
    /**
     * Holds the latest attached activity. initialize reads its intent, and its UI thread runs
     * outgoing method calls. A reattach after a configuration change replaces it.
     */
    private lateinit var activity: Activity
    /**
     * Non-null only between onListen and onCancel. Events sent while it is null are dropped by the
     * safe calls in sendEvent.
     */
    private var sinkEvent : EventSink? = null

    private var autoDetectNotificationReceiver: BroadcastReceiver? = null
    /**
     * Takes the icon name from initialize only when PluginUtils accepts it as a drawable resource;
     * otherwise it keeps its previous value.
     */
    private var defaultIcon: String? = null
    private var initialized: Boolean = false

    /**
     * Hands the binding's application context and messenger to the private overload below.
     */
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        println("onAttachedToEngine Called")

        val context = flutterPluginBinding.applicationContext
        val messenger = flutterPluginBinding.binaryMessenger
        onAttachedToEngine(context, messenger, flutterPluginBinding)
    }

    /**
     * Removes this plugin from both channels, so no more Flutter calls or stream subscriptions
     * reach it.
     */
    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        println("onDetachedFromEngine Called")
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
    }

    /**
     * Each handler below answers the Result itself, and unknown method names get notImplemented.
     * args is the raw argument object, passed only to the handlers that read it untyped.
     */
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        println("Native onMethodCall: ${call.method}")
        val args = call.arguments

        when (call.method) {
            "initialize" -> initialize(call, result)

            "startAutoDetection" -> startInternalAutoDetection(call, result)
            "stopAutoDetection" -> stopInternalAutoDetection(call, result)
            "isAutoDetectionRunning" -> isAutoDetectionRunning(call, result)

            "isAutoProfileEnabled" -> isAutoProfileEnabled(call, result, args)
            "setAppConfigProfileListIds" -> updateAppConfigProfileListIds(call, result, args)
            "setAppConfigProfileListIdsWithMap" -> updateAppConfigProfileListIdsWithMap(call, result, args)
            "updateAutoProfileTuneSetStatus" -> updateAutoProfileTuneSetStatus(call, result, args)
            "updateAutoProfileTuneEnableStatus" -> updateAutoProfileTuneEnableStatus(call, result, args)

            "setAppConfigCallDigitalStarCopy" -> setAppConfigCallDigitalStarCopy(call, result, args)
            "setDigitalStarMinimumGap" -> setDigitalStarMinimumGap(call, result)

            "resetAllData" -> resetAllData(call, result)

            else -> result.notImplemented()
        }
    }

    /**
     * Keeps the sink so later sendEvent calls reach the Flutter listener. A second listen replaces
     * the earlier sink.
     */
    override fun onListen(@Nullable arguments: Any?, sink: EventSink) {
        println("AndroidAutoProfilePlugin : onListen")
        sinkEvent = sink
    }

    override fun onCancel(arguments: Any?) {
        println("AndroidAutoProfilePlugin : onCancel")
        sinkEvent = null
    }

    private fun onAttachedToEngine(
        applicationContext: Context,
        messenger: BinaryMessenger,
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        // Calling applicationContext again makes the stored context application-scoped whatever
        // was passed in.
        context = applicationContext.applicationContext
        // Both channels share one messenger, and their names have to match the ones the Dart side
        // opens.
        methodChannel = MethodChannel(messenger, "plugin.baseline/autoprofile/method")
        eventChannel = EventChannel(messenger, "plugin.baseline/autoprofile/event")

        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    /**
     * Attach and reattach both store the activity, so runOnMainThread and initialize use the
     * latest one.
     */
    override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {

    }

    /**
     * Reads the optional default_icon argument, forwards any notification, call or deep-link data
     * carried by the launch intent, then answers true.
     */
    private fun initialize(call: MethodCall, result: Result) {
        val args: Map<String, Any>? = call.arguments()
        val iconName = args?.get("default_icon") as String?

        if (PluginUtils.isValidDrawableResource(context, iconName, result, "invalid_icon")) {
            defaultIcon = iconName
        }

        // When PluginUtils reports the intent as launched from history, nothing is sent; otherwise
        // the intent goes to sendPayloadData with b set to false.
        if (!PluginUtils.launchedActivityFromHistory(activity.intent)) {
            sendPayloadData(activity.intent, false)
        }

        initialized = true
        result.success(true)
    }

    /**
     * Turns an intent into a Flutter method call plus a stream event, and returns true when one of
     * four cases matched. The notification-click and call-detected actions are checked first, then
     * the wzrk_from push marker, and only then a deep link in the intent data. b reaches only
     * generateAutoProfileData, for notification clicks.
     */
    private fun sendPayloadData(intent: Intent?, b: Boolean): Boolean {
        if (intent == null || intent.action == null) return false
        if ("action_click_notification" == intent.action) {
            // Zero is the fallback id when the extra is missing. The same id is later passed to
            // removeAutoProfileNotification.
            val id = intent.getIntExtra("extra:notification_id", 0)
            val state: String? = intent.getStringExtra("extra:notification_state")
            val status: String? = intent.getStringExtra("extra:notification_status")
            intent.getStringExtra("extra:notification_payload")
            // The state and status extras go through generateAutoProfileData, the same builder
            // processAutoProfileDetection uses, so a click carries data of the same shape as a
            // detection.
            invokeMethodOnUiThread(
                "onAppNotificationClick",
                PluginUtils.generateAutoProfileData(state!!, status!!, b)
            )
            NotificationHelper.removeAutoProfileNotification(context, id)
            return true
        } else if ("action_eocn_detected" == intent.action) {
            val callerNumber: String? = intent.getStringExtra("caller_msisdn")
            val calledNumber: String? = intent.getStringExtra("called_msisdn")
            val callerHash: String? = intent.getStringExtra("caller_msisdn_key")
            val calledHash: String? = intent.getStringExtra("called_msisdn_key")
            val callType: String? = intent.getStringExtra("call_type")
            val contactName: String? = intent.getStringExtra("contact_name")

            val data = HashMap<String, String>()
            // A missing extra is stored as an empty string: no caller_msisdn extra gives
            // data["caller_msisdn"] == "".
            data["caller_msisdn"] = callerNumber ?: ""
            data["called_msisdn"] = calledNumber ?: ""
            data["caller_msisdn_key"] = callerHash ?: ""
            data["called_msisdn_key"] = calledHash ?: ""
            data["call_type"] = callType ?: ""
            data["contact_name"] = contactName ?: ""

            // Flutter receives all six keys on every call, with empty strings where extras were
            // absent.
            invokeMethodOnUiThread("onDigitalStarCopyDetected", data, false)
            return true
        } else if (intent.hasExtra("wzrk_from") && "CTPushNotificationReceiver" == intent.getStringExtra(
                "wzrk_from"
            )) {
            val extras = intent.extras
            if (extras != null) {
                // Each extra is copied under its own key with its value unchanged, so the map can
                // hold any type the intent carried.
                val keys: Set<String?> = extras.keySet()
                val cleverTapPushClickPayload = HashMap<String, Any?>()
                for (key in keys) {
                    val value = extras[key]
                    cleverTapPushClickPayload[key!!] = value
                }
                invokeMethodOnUiThread(
                    "cleverTapPushClickedPayloadReceived",
                    cleverTapPushClickPayload,
                    false
                )
                return true
            }
        }
        // Push intents without extras still fall through to the deep link check
        if (intent.data != null && intent.data.toString().startsWith("tones://")) {
            val cleverTapInAppNotificationPayload = HashMap<String, String>()
            cleverTapInAppNotificationPayload["deepLink"] = intent.data.toString()
            invokeMethodOnUiThread(
                "cleverTapInAppPayLoadListener",
                cleverTapInAppNotificationPayload,
                false
            )
            return true
        }
        return false
    }

    /**
     * The same arguments go out twice: wrapped by PluginUtils.buildDataResponse as a stream event
     * at once, and as a named method call on methodChannel posted to the activity's UI thread.
     */
    private fun invokeMethodOnUiThread(method: String, arguments: HashMap<String, *>, isAutoPluginMethodChannel: Boolean = true) {

        // The channel is read into a local before the runnable is posted, so the call uses the
        // channel that was current when invoked.
        val channel: MethodChannel = methodChannel

        sendEvent(
            PluginUtils.buildDataResponse(arguments)
        )

        runOnMainThread {
            channel.invokeMethod(method, arguments)
        }
    }

    private fun sendEvent(event: Any) {
        // Flutter takes events only on the platform main thread. On it the event goes out at once,
        // so the stream keeps its order; from another thread it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sinkEvent?.success(event)
        } else {
            // sinkEvent is read only when the posted runnable runs, so an onCancel in between
            // drops the event.
            Handler(Looper.getMainLooper()).post { sinkEvent?.success(event) }
        }
    }

    /**
     * Needs an attached activity; reading the lateinit field before one is set throws.
     */
    private fun runOnMainThread(run: Runnable) {
        activity.runOnUiThread(run)
    }

    /**
     * profile_detection and call_detection are read as Booleans. Each enabled detection starts its
     * service only when PluginUtils reports it is not running, so a repeat start leaves a running
     * service as it is.
     */
    private fun startInternalAutoDetection(call: MethodCall, result: Result) {
        val args: Map<String, Any>? = call.arguments()

        val isProfileDetectionEnabled = args?.get("profile_detection") as Boolean
        val isCallDetectionEnabled = args!!["call_detection"] as Boolean

        // Sets this plugin as stream handler again, in case an earlier full stop cleared it.
        eventChannel.setStreamHandler(this)

        if (isProfileDetectionEnabled) {
            val isRunning = PluginUtils.isNativeAutoProfileServiceRunning()
            if (!isRunning) {
                // Every state/status pair from the native module is passed on to
                // processAutoProfileDetection.
                val stateHandler = AutoDetectStateHandler { state, status ->
                    processAutoProfileDetection(state, status)
                }
                AutoProfileDetectionModuleManager.startAutoConnectService(
                    context,
                    stateHandler,
                    context.packageName,
                    AutoProfileDetectionReceiver::class.java.name
                )
            }
        }

        if (isCallDetectionEnabled) {
            val isRunning = PluginUtils.isNativeCallDetectionServiceRunning()
            if (!isRunning) {
                // Only ended calls with a non-null number reach processEOCN, tagged with the call
                // type by AutoDetectCallStateHandler.
                val stateHandler =
                    AutoDetectCallStateHandler { msisdn, callType ->
                        NativeConnectorHandler.processEOCN(
                            context,
                            msisdn,
                            callType
                        )
                    }
                // Call detection is started through an instance, while stopInternalAutoDetection
                // stops it through a call on the class.
                val nativeCallDetectionManager = CallDetectionModuleManager(context)
                nativeCallDetectionManager.startCallDetectionService(
                    stateHandler,
                    context.packageName,
                    CallDetectionReceiver::class.java.name
                )
            }
        }

        result.success(true)
    }

    /**
     * Stops each service whose flag is true; a false flag leaves that service running.
     */
    private fun stopInternalAutoDetection(call: MethodCall, result: Result) {
        val args: Map<String, Any>? = call.arguments()

        val isProfileDetectionDisabled = args?.get("profile_detection") as Boolean
        val isCallDetectionDisabled = args!!["call_detection"] as Boolean

        // The stream handler is cleared only when both detections are stopped together.
        if (isProfileDetectionDisabled && isCallDetectionDisabled) {
            eventChannel.setStreamHandler(null)
        }

        if (isProfileDetectionDisabled) {
            AutoProfileDetectionModuleManager.stopAutoConnectService(context)
        }

        if (isCallDetectionDisabled) {
            CallDetectionModuleManager.stopCallDetectionService(context)
        }

        result.success(true)
    }

    /**
     * Answers true when either service is running, so false means both are stopped.
     */
    private fun isAutoDetectionRunning(call: MethodCall, result: Result) {
        val isProfileDetectionRunning = PluginUtils.isNativeAutoProfileServiceRunning()
        val isCallDetectionRunning = PluginUtils.isNativeCallDetectionServiceRunning()

        result.success(isProfileDetectionRunning || isCallDetectionRunning)
    }

    private fun isAutoProfileEnabled(call: MethodCall, result: Result, args: Any?) {
        // The argument is the mute type string itself, not a map.
        val muteType: String? = args as String?
        val status = NativeConnectorHandler.isAutoProfileEnabled(context, muteType!!)
        result.success(status)
    }

    private fun updateAppConfigProfileListIds(call: MethodCall, result: Result, args: Any?) {
        // args is passed untyped, and NativeConnectorHandler decides how to read it.
        val status = NativeConnectorHandler.updateAppConfigProfileListIds(context, args)
        result.success(status)
    }

    private fun updateAppConfigProfileListIdsWithMap(call: MethodCall, result: Result, args: Any?) {
        // A non-map argument answers false instead of an error. The cast does not check that keys
        // are strings.
        if (args is Map<*, *>) {
            val profileIds: MutableMap<String, Any?> = args as MutableMap<String, Any?>
            val status = NativeConnectorHandler.updateAppConfigProfileListIdsWithMap(context, profileIds)
            result.success(status)
        } else {
            result.success(false)
        }
    }

    private fun updateAutoProfileTuneEnableStatus(call: MethodCall, result: Result, args: Any?) {
        // A null argument passes through as a null map; a value that is not a map makes the cast
        // throw.
        val map = args as MutableMap<String, Any?>?
        val status = NativeConnectorHandler.updateAutoProfileTuneEnableStatus(context, map)
        result.success(status)
    }

    private fun updateAutoProfileTuneSetStatus(call: MethodCall, result: Result, args: Any?) {
        // Uses the same cast and null handling as updateAutoProfileTuneEnableStatus.
        val map = args as MutableMap<String, Any?>?
        val status = NativeConnectorHandler.updateAutoProfileTuneSetStatus(context, map)
        result.success(status)
    }


    private fun setAppConfigCallDigitalStarCopy(call: MethodCall, result: Result, args: Any?) {
        val status = NativeConnectorHandler.updateAppConfigCallDigitalStarCopy(context, args)
        result.success(status)
    }

    private fun setDigitalStarMinimumGap(call: MethodCall, result: Result) {
        // A missing or null durationInMinutes leaves the stored gap unchanged but still answers
        // true. A value of 30 is written as 30 under digital_star_minimum_gap.
        val durationInMinutes = call.argument<Int>("durationInMinutes")

        durationInMinutes?.let {
            SharedPrefProvider.getInstance(context)
                .writeSharedIntValue("digital_star_minimum_gap", it)
        }

        result.success(true)
    }

    private fun resetAllData(call: MethodCall, result: Result) {
        val status = NativeConnectorHandler.resetAllData(context)
        result.success(status)
    }

    /**
     * Returns early when NativeConnectorHandler refuses the response. Otherwise the data goes to
     * the event stream, and NotificationHelper decides on a notification. With a handled
     * notification, SILENT/ON sends the data here and again, wrapped, through
     * invokeMethodOnUiThread, along with onAppNotificationShow. SILENT/OFF sends only the first
     * stream event.
     */
    private fun processAutoProfileDetection(state: AutoProfileState, status: AutoProfileStatus) {
        if (!NativeConnectorHandler.isResponseAllowed(context, state, status)) {
            return
        }
        val data = PluginUtils.generateAutoProfileData(state, status, null)

        sendEvent(data)

        val isHandled = NotificationHelper.handleAutoProfileDetection(context, state, status)
        // === compares the enum by identity, which for enum constants gives the same result as ==.
        if (isHandled && status === AutoProfileStatus.ON) {
            invokeMethodOnUiThread("onAppNotificationShow", data)
        }
    }

    /**
     * Maps each native callback to a fixed state/status pair. Low battery, silent and roaming each
     * have an ON and an OFF event, and onGeneralEventReceived counts as SILENT OFF.
     */
    class AutoDetectStateHandler(val execOnReceive: (AutoProfileState, AutoProfileStatus) -> Unit) : IAutoDetectStateHandler() {

        override fun onLowBatteryEventReceived() {
            println("onLowBatteryEventReceived")
            execOnReceive(AutoProfileState.LOW_BATTERY, AutoProfileStatus.ON)
        }

        override fun onLowBatteryOkayEventReceived() {
            println("onLowBatteryOkayEventReceived")
            execOnReceive(AutoProfileState.LOW_BATTERY, AutoProfileStatus.OFF)
        }

        override fun onGeneralEventReceived() {
            println("onGeneralEventReceived")
            execOnReceive(AutoProfileState.SILENT, AutoProfileStatus.OFF)
        }

        override fun onSilentEventReceived() {
            println("onSilentEventReceived")
            execOnReceive(AutoProfileState.SILENT, AutoProfileStatus.ON)
        }

        override fun onRoamingEventReceived() {
            println("onRoamingEventReceived")
            execOnReceive(AutoProfileState.ROAMING, AutoProfileStatus.ON)
        }

        override fun onOutOfRoamingEventReceived() {
            println("onOutOfRoamingEventReceived")
            execOnReceive(AutoProfileState.ROAMING, AutoProfileStatus.OFF)
        }
    }

    /**
     * Only the two call-ended callbacks forward anything, tagged outgoing or incoming. Call starts
     * and missed calls are ignored, as are ended calls with a null number.
     */
    class AutoDetectCallStateHandler(val execOnEnd:  (String, String) -> Unit) : ICallStateHandler() {

        override fun onOutgoingCallStarted(phoneNumber: String?) {

        }

        override fun onOutgoingCallEnded(phoneNumber: String?) {
            if (phoneNumber != null) {
                execOnEnd(phoneNumber, DigitalStarCopyConstants.CALL_TYPE_OUTGOING)
            }
        }

        override fun onIncomingCallStarted(phoneNumber: String?) {

        }

        override fun onIncomingCallEnded(phoneNumber: String?) {
            if (phoneNumber != null) {
                execOnEnd(phoneNumber, DigitalStarCopyConstants.CALL_TYPE_INCOMING)
            }
        }

        override fun onMissedCall(phoneNumber: String?) {

        }
    }


}
