/*
 * Data center choice for SdkConfig, which defaults to DATA_CENTER_1.
 */
package app.datacenter

import kotlinx.serialization.Serializable

@Serializable
enum class DataCenter { DATA_CENTER_1, DATA_CENTER_2 }
