/*
 * Keeps a reference to an SDK instance and has no behaviour of its own.
 */
package handler

import model.SdkInstance

class InstanceHandler(val sdkInstance: SdkInstance)
