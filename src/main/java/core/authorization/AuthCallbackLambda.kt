/*
 * Runs one callback body chosen by kind, casting both the argument and the captured target to the
 * types that kind expects. Kind 0 is the success callback that
 * DeviceAuthorizationHandler.authorizeDevice passes to fetchToken: it stores the token and, in
 * development mode, marks the device validated and resets the retry count. Kinds 1 and 3 format a
 * descriptor element as its name and serial name. Kind 2 copies serializer annotations into a
 * descriptor builder. Any other kind logs a finished task and removes its tag from runningTags.
 */
package core.authorization

import app.tasks.Logger
import jobs.TaskHandler
import descriptors.BasicDescriptor
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import jobs.TaskItem
import jobs.TaskLogLambda
import serialsupport.ObjectSerializer
import utils.ValidationUtils

class AuthCallbackLambda(private val kind: Int, private val target: Any): (Any?) -> Any{
    override fun invoke(obj: Any?): Any {
        return when (kind) {
            0 -> {
                // The casts are unchecked against kind, so pairing a kind with the wrong argument
                // or target throws ClassCastException.
                val token = obj as String
                val handler = target as DeviceAuthorizationHandler
                Logger.log(handler.sdkInstance.logger, 4, null, null, AuthLogMessageLambda(handler, 2), 6)
                handler.token = token
                if (ValidationUtils.isDevelopmentMode) {
                    handler.deviceValidated.update(true)
                    handler.retryCount.update(0)
                }
                Unit
            }
            1 -> {
                // Example: an index of 2 gives the third element's name, then ": ", then that
                // element's serial name.
                val index = (obj as Number).toInt()
                val descriptor = target as BasicDescriptor
                (descriptor.elementNames.get(index) + ": " + descriptor.elementDescriptors.get(index).serialName)
            }
            2 -> {
                val builder = obj as ClassSerialDescriptorBuilder
                builder.annotations = (target as ObjectSerializer).annotations
                Unit
            }
            3 -> {
                val index = (obj as Number).toInt()
                val descriptor = target as BasicDescriptor
                (descriptor.elementNames.get(index) + ": " + descriptor.getElementDescriptor(index).serialName)
            }
            else -> {
                val item = obj as TaskItem
                val taskHandler = target as TaskHandler
                Logger.log(taskHandler.logger, 0, null, null, TaskLogLambda(taskHandler, item, 2), 7)
                taskHandler.runningTags.remove(item.taskTag)

                Unit
            }
        }
    }
}
