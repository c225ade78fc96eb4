/*
 * Holds whether the SDK is enabled.
 */
package app.model

class SdkState(val isEnabled: Boolean)
