/*
 * Maps an integer code to log text, built only when the logger invokes the object. Codes 0 to 20
 * each have their own text, and any other value returns the `onUserIdentified` text. The companion
 * keeps shared instances for codes 0 to 5 so callers can pass them without allocating.
 */
package core.internal

/**
 * [LogMessage] Message class.
 *
 */
internal class LogMessage(private val type: Int) : () -> String {

    /** The subject is not part of the text. */
    constructor(type: Int, subject: Any?) : this(type)

    override fun invoke(): String {
        when (type) {
            0 -> return "Unique Id cannot be empty. Not Accepted"
            // The two literals join into one sentence; the split has no effect on the output.
            1 -> return "Core_CoreInternalHelper isStorageAndAPICallEnabled(): Storage and " + "network calls are disabled."
            2 -> return "Core_CouponCodeHandler showDialogIfRequired() : "
            // `SdkHolder.instances.size` is read at invoke time, not at construction, so the
            // shared `CURRENT_INSTANCE_COUNT` object reports the count as it is when logged.
            3 -> return "Core_SdkInstanceManager addInstanceIfPossible() Current Instance " + "Count: ${SdkHolder.instances.size}"
            // Like code 3, this checks `SdkHolder.defaultInstance` at invoke time, so it reflects
            // the state when the message is logged.
            4 -> return "Core_SdkInstanceManager addInstanceIfPossible() Is default instance " + "initialised? ${SdkHolder.defaultInstance != null}"
            5 -> return "Core_SdkInstanceManager addInstanceIfPossible() Ignoring instance max limit reached."
            6 -> return "Core_ComplianceHelper disableSdk(): isAsyncOperation: false"
            7 -> return "Core_ComplianceHelper disableSdk(): SDK Already Disabled"
            8 -> return "Core_ComplianceHelper disableSdk() : "
            9 -> return "Core_ComplianceHelper enableSdk(): isAsyncOperation: false"
            10 -> return "Core_ComplianceHelper enableSdk(): SDK Already Enabled"
            11 -> return "Core_ComplianceHelper enableSdk() : "
            12 -> return "Core_ComplianceHelper updateInstanceConfig() : "
            13 -> return "Core_CoreController registerActivityLifecycle() : "
            14 -> return "Core_CoreController registerActivityLifecycle() : Observer registered"
            15 -> return "Core_CoreController registerActivityLifecycle() : Registering observer."
            16 -> return "Core_CoreController setUniqueId() : "
            17 -> return "Core_CoreController setUserAttribute() : "
            18 -> return "Core_SdkInstanceManager addInstanceIfPossible() Is incoming instance " + "default? true"
            19 -> return "Core_UserIdentificationHandler handleUserIdentified() : "
            20 -> return "Core_UserIdentificationHandler deleteUser(): SDK is disabled / User " + "Not Registered"
            else -> return "Core_UserIdentificationHandler onUserIdentified() : "
        }
    }

    /**
     * These are reused rather than rebuilt on each call. Codes 3 and 4 still produce current
     * values because their text is computed on every invoke.
     */
    companion object {
        val UNIQUE_ID_ERROR: LogMessage = LogMessage(0)
        val STORAGE_CALLS_DISABLED = LogMessage(1)
        val COUPON_CODE_EXCEPTION = LogMessage(2)
        val CURRENT_INSTANCE_COUNT = LogMessage(3)
        val DEFAULT_INITIALISED = LogMessage(4)
        val IGNORE_INSTANCE_LIMIT = LogMessage(5)
    }
}
