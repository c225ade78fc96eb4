/*
 * Serializes SdkConfig as a 14-element structure whose element order sets the indices used by
 * serialize, deserialize and childSerializers alike. serialize always writes appId and writes each
 * other element only when the format asks for defaults or the value differs from its default.
 * deserialize accepts elements in any order, records each one it sees as a bit in a mask, requires
 * appId, and fills every unseen element with the same default the encoder compares against.
 * Element serializers come either from SdkConfig.typeSerializers by index (1, 5, 7, 9) or from
 * fixed config serializers.
 */
package app.init.config

import app.config.CardConfig
import app.config.CardConfigSerializer
import app.config.DataSyncConfig
import app.config.DataSyncConfigSerializer
import app.config.EncryptionSettings
import app.config.EncryptionSettingsSerializer
import app.config.EnvironmentConfig
import app.config.EnvironmentConfigSerializer
import app.config.InAppConfig
import app.config.InAppDefaults
import app.config.NetworkRequestConfig
import app.config.NetworkRequestConfigDefaults
import app.config.NetworkRequestConfigSerializer
import app.config.PushConfig
import app.config.PushConfigDefaults
import app.config.PushConfigSerializer
import app.config.RttConfig
import app.config.RttConfigSerializer
import app.config.StorageEncryptionConfig
import app.config.StorageEncryptionConfigDefaults
import app.config.StorageEncryptionConfigSerializer
import app.config.TrackingOptOut
import app.config.TrackingOptOutDefaults
import app.config.UserRegistrationConfig
import app.config.UserRegistrationConfigSerializer
import app.datacenter.DataCenter
import app.config.ConfigType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object InitConfigSerializer : GeneratedSerializer<SdkConfig> {

    /**
     * The element count passed here must equal the number of addElement calls, and reordering
     * elements means changing every index in this object together.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.moengage.core.internal.initialisation.InitConfig",
        this,
        14
    ).apply {
        // appId is the only element marked non-optional, so it is the only one whose absence makes
        // decoding fail.
        addElement("appId", false)
        addElement("dataCenter", true)
        addElement("cardConfig", true)
        addElement("push", true)
        addElement("log", true)
        addElement("trackingOptOut", true)
        addElement("rtt", true)
        addElement("inApp", true)
        addElement("dataSync", true)
        // integrationPartner is the only nullable element; it pairs with the nullable serializer
        // in childSerializers and the nullable encode and decode calls.
        addElement("integrationPartner", true)
        addElement("storageSecurityConfig", true)
        addElement("networkRequestConfig", true)
        addElement("userRegistrationConfig", true)
        addElement("environmentConfig", true)
    }


    /**
     * Serializes data class to the matching structure
     */
    override fun serialize(encoder: Encoder, value: SdkConfig) {
        val output = encoder.beginStructure(descriptor)
        // The cast lets the entries of typeSerializers take and return Any? values, so one array
        // serves elements of different types.
        @Suppress("UNCHECKED_CAST")
        val serializers = SdkConfig.typeSerializers as Array<KSerializer<Any?>>
        // Written unconditionally because the decoder demands it.
        output.encodeStringElement(descriptor, 0, value.appId)
        // A value equal to DataCenterDefaults.value is left out unless defaults are requested;
        // decoding then restores that same default, so the round trip keeps the value.
        if (output.shouldEncodeElementDefault(
                descriptor,
                1
            ) || (value.dataCenter != DataCenterDefaults.value)
        ) {
            output.encodeSerializableElement(descriptor, 1, serializers[1], value.dataCenter)
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                2
            ) || (value.cardConfig != CardConfig())
        ) {
            output.encodeSerializableElement(descriptor, 2, CardConfigSerializer, value.cardConfig)
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                3
            ) || (value.push != PushConfigDefaults.defaultValue())
        ) {
            output.encodeSerializableElement(descriptor, 3, PushConfigSerializer, value.push)
        }
        // The default compared here must stay identical to the fallback deserialize uses, or an
        // omitted log value would come back different.
        if (output.shouldEncodeElementDefault(descriptor, 4) || (value.log != EncryptionSettings(3, false))) {
            output.encodeSerializableElement(
                descriptor,
                4,
                EncryptionSettingsSerializer,
                value.log
            )
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                5
            ) || (value.trackingOptOut != TrackingOptOutDefaults.defaultValue())
        ) {
            output.encodeSerializableElement(
                descriptor,
                5,
                serializers[5],
                value.trackingOptOut
            )
        }
        // Each remaining check uses the same rule as dataCenter: skip the element when it equals
        // the default deserialize rebuilds.
        if (output.shouldEncodeElementDefault(descriptor, 6) || (value.rtt != RttConfig())) {
            output.encodeSerializableElement(descriptor, 6, RttConfigSerializer, value.rtt)
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                7
            ) || (value.inApp != InAppConfig(InAppDefaults.campaigns))
        ) {
            output.encodeSerializableElement(descriptor, 7, serializers[7], value.inApp)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || (value.dataSync != DataSyncConfig()
                    )
        ) {
            output.encodeSerializableElement(descriptor, 8, DataSyncConfigSerializer, value.dataSync)
        }
        // The default for integrationPartner is null, so only a non-null value, or a format that
        // encodes defaults, writes this element.
        if (output.shouldEncodeElementDefault(
                descriptor,
                9
            ) || (value.integrationPartner != null)
        ) {
            output.encodeNullableSerializableElement(
                descriptor,
                9,
                serializers[9],
                value.integrationPartner
            )
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                10
            ) || (value.storageSecurityConfig != StorageEncryptionConfigDefaults.defaultValue())
        ) {
            output.encodeSerializableElement(
                descriptor,
                10,
                StorageEncryptionConfigSerializer,
                value.storageSecurityConfig
            )
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                11
            ) || (value.networkRequestConfig != NetworkRequestConfigDefaults.defaultValue())
        ) {
            output.encodeSerializableElement(
                descriptor,
                11,
                NetworkRequestConfigSerializer,
                value.networkRequestConfig
            )
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                12
            ) || (value.userRegistrationConfig != UserRegistrationConfig())
        ) {
            output.encodeSerializableElement(
                descriptor,
                12,
                UserRegistrationConfigSerializer,
                value.userRegistrationConfig
            )
        }
        if (output.shouldEncodeElementDefault(
                descriptor,
                13
            ) || (value.environmentConfig != EnvironmentConfig())
        ) {
            output.encodeSerializableElement(
                descriptor,
                13,
                EnvironmentConfigSerializer,
                value.environmentConfig
            )
        }
        // endStructure must follow every element write to close the structure opened above.
        output.endStructure(descriptor)
    }

    /**
     * Deserializes data class with the matching structure
     */
    override fun deserialize(decoder: Decoder): SdkConfig {
        val input = decoder.beginStructure(descriptor)
        @Suppress("UNCHECKED_CAST")
        val serializers = SdkConfig.typeSerializers as Array<KSerializer<Any?>>
        // Bit i is set when element i is read; for input holding only appId and push, seen becomes
        // 0x1 or 0x8, giving 0x9.
        var seen = 0
        // Starts empty, but is either overwritten by element 0 or rejected by the missing-field
        // check.
        var appId: String = ""
        // Each holder stays null until its element is read, and is also passed back as the
        // previous value if the same element arrives again.
        var dataCenter: DataCenter? = null
        var cardConfig: CardConfig? = null
        var push: PushConfig? = null
        var log: EncryptionSettings? = null
        var trackingOptOut: TrackingOptOut? = null
        var rtt: RttConfig? = null
        var inApp: InAppConfig? = null
        var dataSync: DataSyncConfig? = null
        var integrationPartner: ConfigType? = null
        var storageSecurityConfig: StorageEncryptionConfig? = null
        var networkRequestConfig: NetworkRequestConfig? = null
        var userRegistrationConfig: UserRegistrationConfig? = null
        var environmentConfig: EnvironmentConfig? = null
        var exitLoop = false
        // Keeps reading until the decoder reports DECODE_DONE, so elements may come in any order
        // and unseen ones are simply never visited.
        while (!exitLoop) {
            // An index outside 0 through 13 throws UnknownFieldException instead of being skipped.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> exitLoop = true

                0 -> {
                    appId = input.decodeStringElement(descriptor, 0)
                    // Each later branch sets bit 1 shl index; for example, element 13 sets 0x2000.
                    seen = seen or 0x00000001
                }

                1 -> {
                    dataCenter =
                        input.decodeSerializableElement(descriptor, 1, serializers[1], dataCenter) as DataCenter?
                    seen = seen or 0x00000002
                }

                2 -> {
                    cardConfig = input.decodeSerializableElement(
                        descriptor,
                        2,
                        CardConfigSerializer,
                        cardConfig
                    )
                    seen = seen or 0x00000004
                }

                3 -> {
                    push =
                        input.decodeSerializableElement(descriptor, 3, PushConfigSerializer, push)
                    seen = seen or 0x00000008
                }

                4 -> {
                    log = input.decodeSerializableElement(
                        descriptor,
                        4,
                        EncryptionSettingsSerializer,
                        log
                    )
                    seen = seen or 0x00000010
                }

                5 -> {
                    trackingOptOut = input.decodeSerializableElement(
                        descriptor,
                        5,
                        serializers[5],
                        trackingOptOut
                    ) as TrackingOptOut?
                    seen = seen or 0x00000020
                }

                6 -> {
                    rtt =
                        input.decodeSerializableElement(descriptor, 6, RttConfigSerializer, rtt)
                    seen = seen or 0x00000040
                }

                7 -> {
                    inApp =
                        input.decodeSerializableElement(descriptor, 7, serializers[7], inApp) as InAppConfig?
                    seen = seen or 0x00000080
                }

                8 -> {
                    dataSync = input.decodeSerializableElement(
                        descriptor,
                        8,
                        DataSyncConfigSerializer,
                        dataSync
                    )
                    seen = seen or 0x00000100
                }

                9 -> {
                    // The nullable decode lets an explicit null be stored here, unlike the other
                    // elements.
                    integrationPartner = input.decodeNullableSerializableElement(
                        descriptor,
                        9,
                        serializers[9],
                        integrationPartner
                    ) as ConfigType?
                    seen = seen or 0x00000200
                }

                10 -> {
                    storageSecurityConfig = input.decodeSerializableElement(
                        descriptor,
                        10,
                        StorageEncryptionConfigSerializer,
                        storageSecurityConfig
                    )
                    seen = seen or 0x00000400
                }

                11 -> {
                    networkRequestConfig = input.decodeSerializableElement(
                        descriptor,
                        11,
                        NetworkRequestConfigSerializer,
                        networkRequestConfig
                    )
                    seen = seen or 0x00000800
                }

                12 -> {
                    userRegistrationConfig = input.decodeSerializableElement(
                        descriptor,
                        12,
                        UserRegistrationConfigSerializer,
                        userRegistrationConfig
                    )
                    seen = seen or 0x00001000
                }

                13 -> {
                    environmentConfig = input.decodeSerializableElement(
                        descriptor,
                        13,
                        EnvironmentConfigSerializer,
                        environmentConfig
                    )
                    seen = seen or 0x00002000
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Because infix and binds tighter than !=, this tests whether bit 0 of seen is clear,
        // meaning appId never arrived.
        if (1 != seen and 0x1) {
            // Compares seen against the required mask 0x1 to build the missing-field error from
            // the descriptor's names.
            throwMissingFieldException(seen, 0x1, descriptor)
        }
        // Every field is overwritten below, so the constructor argument does not survive into the
        // returned value.
        val result = SdkConfig(0)
        result.appId = appId

        // When the bit is set, the holder was assigned by its branch, so the non-null assertion
        // holds for every element except integrationPartner.
        result.dataCenter = if (seen and 0x2 == 0)
            DataCenterDefaults.value
        else dataCenter!!
        result.cardConfig =
            if (seen and 0x4 == 0) CardConfig() else cardConfig!!
        result.push = if (seen and 0x8 == 0)
            PushConfigDefaults.defaultValue()
        else push!!
        result.log =
            if (seen and 0x10 == 0) EncryptionSettings(3, false) else log!!
        result.trackingOptOut = if (seen and 0x20 == 0)
            TrackingOptOutDefaults.defaultValue()
        else trackingOptOut!!
        result.rtt =
            if (seen and 0x40 == 0) RttConfig() else rtt!!
        result.inApp = if (seen and 0x80 == 0) InAppConfig(
            InAppDefaults.campaigns
        ) else inApp!!
        result.dataSync =
            if (seen and 0x100 == 0) DataSyncConfig() else dataSync!!
        // A seen integrationPartner may still be null, so it is copied as is without an assertion.
        result.integrationPartner = if (seen and 0x200 == 0)
            null
        else integrationPartner
        result.storageSecurityConfig = if (seen and 0x400 == 0)
            StorageEncryptionConfigDefaults.defaultValue()
        else storageSecurityConfig!!
        result.networkRequestConfig = if (seen and 0x800 == 0)
            NetworkRequestConfigDefaults.defaultValue()
        else networkRequestConfig!!
        result.userRegistrationConfig = if (seen and 0x1000 == 0)
            UserRegistrationConfig()
        else userRegistrationConfig!!
        result.environmentConfig = if (seen and 0x2000 == 0)
            EnvironmentConfig()
        else environmentConfig!!
        return result
    }

    /**
     * The array must follow descriptor order, because formats look up an element's serializer by
     * its index.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = SdkConfig.typeSerializers
        @Suppress("UNCHECKED_CAST")
        val serializer: KSerializer<*> = (serializers[9] as KSerializer<Any>).nullable

        return arrayOf(
            String.serializer(),
            serializers[1],
            CardConfigSerializer,
            PushConfigSerializer,
            EncryptionSettingsSerializer,
            serializers[5],
            RttConfigSerializer,
            serializers[7],
            DataSyncConfigSerializer,
            serializer,
            StorageEncryptionConfigSerializer,
            NetworkRequestConfigSerializer,
            UserRegistrationConfigSerializer,
            EnvironmentConfigSerializer,
        )
    }
}
