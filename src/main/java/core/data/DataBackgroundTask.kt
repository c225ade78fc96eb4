/*
 * Runs one of two background jobs, chosen by which constructor built the task. The attribute job
 * checks that tracking is allowed and keeps only device attributes with primitive values. It skips
 * values unchanged from the stored copy unless forced, then stores a device-attribute event and
 * saves the new value. The cleanup job parses a campaign payload from the bundle and deletes its
 * image folder under the file manager's base directory. It does not delete when the folder name is
 * blank, or when the campaign is enabled and force is set. Both jobs log and swallow any
 * throwable, so run never throws.
 */
package core.data

import android.content.Context
import android.os.Bundle
import app.core.FileManager
import app.core.TrackDeviceAttributeLog
import app.push.handler.LogMessages
import app.push.log.DeleteCachedImagesLog
import app.push.model.CampaignPayload
import core.attribute.AttributeLog
import core.internal.ApplicationLifecycleHandler
import core.internal.SdkComponents
import model.Attribute as AttributeEntity
import model.AttributeType
import core.model.DeviceAttributeEntity
import core.model.Event
import model.SdkInstance
import model.DataTrackingHandler
import core.repository.SdkComponent
import java.io.File
import org.json.JSONObject

internal class DataBackgroundTask : Runnable {

    /**
     * The real type of owner and payload depends on tag, and run casts them, so each constructor
     * must pair them as run expects.
     */
    private val owner: Any
    private val context: Context
    private val payload: Any
    private val force: Boolean
    /**
     * Selects the branch in run: 0 means attribute tracking, and any other value means folder
     * cleanup.
     */
    private val tag: Int

    /**
     * Tag 1 makes run take the cleanup branch, with owner as the SdkInstance and payload as the
     * Bundle.
     */
    constructor(context: Context, sdkInstance: SdkInstance, payload: Bundle, force: Boolean) {
        tag = 1
        this.context = context
        owner = sdkInstance
        this.payload = payload
        this.force = force
    }

    /**
     * Sets tag 0, with owner as DataTrackingHandler and payload as AttributeEntity.
     */
    constructor(trackingHandler: DataTrackingHandler, context: Context, attribute: AttributeEntity, force: Boolean) {
        tag = 0
        owner = trackingHandler
        this.context = context
        payload = attribute
        this.force = force
    }

    override fun run() {
        when (tag) {
            0 -> {
                val trackingHandler: DataTrackingHandler = owner as DataTrackingHandler
                val attribute: AttributeEntity = payload as AttributeEntity
                val handler = trackingHandler.handler
                val sdkInstance: SdkInstance = handler.sdkInstance
                try {
                    sdkInstance.logger.log(message = TrackDeviceAttributeLog(1, handler, attribute, force))
                    if (!DataUtils.isTrackingAllowed(sdkInstance, context)) {
                        return
                    }
                    val attributeType: AttributeType = attribute.type
                    val attributeName: String = attribute.name
                    val attributeValue: Any? = attribute.value
                    // Only device attributes with primitive values are tracked.
                    if (attributeType != AttributeType.DEVICE || !(attributeValue is String ||
                                    attributeValue is Int || attributeValue is Long ||
                                    attributeValue is Double ||
                                    attributeValue is Float || attributeValue is Boolean)) {
                        return
                    }
                    // The stored copy uses the text form, so Int 5 is kept as "5", while the event
                    // JSON below keeps the typed value.
                    val attributeString: String = attributeValue.toString()
                    val deviceAttributeEntity: DeviceAttributeEntity = DeviceAttributeEntity(
                            0, attributeName, attributeString)
                    val sdkComponent: SdkComponent = SdkComponents.getSdkComponent(sdkInstance, context)
                    val savedAttribute: DeviceAttributeEntity? = sdkComponent.getDeviceAttribute(attributeName)
                    // Skip tracking when the stored value is unchanged, unless forced.
                    if (!force && savedAttribute != null && attributeName == savedAttribute.name &&
                            attributeString == savedAttribute.value) {
                        sdkInstance.logger.log(message = AttributeLog(handler, 0))
                        return
                    }
                    sdkInstance.logger.log(message = AttributeLog(handler, 1))
                    val jsonValue: JSONObject = JSONObject()
                    jsonValue.put(attributeName, attributeValue)
                    // The event is stored before the attribute is saved, so if storeEvent throws,
                    // the old stored value remains and a later call compares against it again.
                    DataUtils.storeEvent(
                            context,
                            Event("EVENT_ACTION_DEVICE_ATTRIBUTE", jsonValue),
                            sdkInstance)
                    sdkComponent.deviceStorage.storeDeviceAttribute(deviceAttributeEntity)
                    return
                } catch (throwable: Throwable) {
                    // Level 1 with the throwable attached; the attribute is not saved on this
                    // path.
                    sdkInstance.logger.log(1, throwable, message = AttributeLog(handler, 2))
                    return
                }
            }
            else -> {
                val sdkInstance: SdkInstance = owner as SdkInstance
                val bundle: Bundle = payload as Bundle
                try {
                    sdkInstance.logger.log(message = DeleteCachedImagesLog(force, bundle, 3))
                    val campaignPayload: CampaignPayload = ApplicationLifecycleHandler(
                            sdkInstance, 11).parse(bundle)
                    val folder: String = campaignPayload.folder
                    // A name that is empty or only whitespace, such as "  ", would point at the
                    // base directory itself, so nothing is deleted.
                    if (folder.isBlank()) {
                        sdkInstance.logger.log(message = LogMessages.emptyFolderMessage)
                        return
                    } else if (campaignPayload.settings.isEnabled && force) {
                        sdkInstance.logger.log(message = LogMessages.keepFolderMessage)
                        return
                    } else {
                        val fileManager: FileManager = FileManager(context, sdkInstance)
                        val target: File = File(fileManager.baseDirectory + "/" + folder)
                        // Folder names such as "../x" could resolve outside the base directory, so
                        // deletion happens only when the canonical target lies strictly inside it.
                        if (!isInsideBase(fileManager.baseDirectory + "/", target)) {
                            return
                        }
                        if (fileManager.directoryExists(folder)) {
                            FileManager.deleteRecursively(target)
                        }
                        return
                    }
                } catch (throwable: Throwable) {
                    sdkInstance.logger.log(1, throwable, message = LogMessages.failureMessage)
                    return
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. With base
     * /data/img, target /data/img/c1 passes, but /data/img and /data/imgX fail.
     */
    private fun isInsideBase(base: String, target: File): Boolean {
        val basePath: String = File(base).canonicalPath
        // Appending the separator keeps a sibling such as /data/imgX from matching the prefix
        // /data/img.
        val prefix: String = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        val targetPath: String = target.canonicalPath
        return targetPath.startsWith(prefix) && targetPath.length > prefix.length
    }
}
