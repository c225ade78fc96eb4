/*
 * Supplies fixed log messages for data utilities, choosing the text from the numeric id given at
 * construction; the companion exposes shared instances for ids 0 to 4.
 */
package core.data

import core.model.PropertiesBuilder

internal class DataUtilsLog(id: Int) : () -> String {

    val id: Int

    init {
        this.id = id
    }

    /**
     * The builder argument is not kept; only the id decides the message.
     */
    constructor(propertiesBuilder: PropertiesBuilder, id: Int) : this(id)

    /**
     * Ids 0 and 1 produce the same text, and any id outside 0 to 5 yields the location message.
     */
    override fun invoke(): String =
            when (id) {
                0 -> "Core_DataUtils getDeviceId() : "
                1 -> "Core_DataUtils getDeviceId() : "
                4 -> "getActivities() : "
                3 -> "Core_DataUtils writeDataPointToStorage(): isStorageAndAPICallEnabled: false"
                2 -> "Core_DataUtils isArrayOf() : "
                5 -> "Core_PropertiesBuilder putAttrDate() "
                else -> "Core_PropertiesBuilder putAttrLocation() "
            }

    companion object {

        @JvmField
        val DEVICE_ID: DataUtilsLog = DataUtilsLog(0x0)

        @JvmField
        val DEVICE_ID_FALLBACK: DataUtilsLog = DataUtilsLog(0x1)

        @JvmField
        val WRITE_DATA_POINT: DataUtilsLog = DataUtilsLog(0x3)

        @JvmField
        val IS_ARRAY_OF: DataUtilsLog = DataUtilsLog(0x2)

        @JvmField
        val GET_ACTIVITIES: DataUtilsLog = DataUtilsLog(0x4)
    }
}
