package app.push.storage

// Log message for template payload lookups, with the given details appended
class TemplatePayloadLabelProvider(val repository: LocalRepositoryImpl, val details: String, val kind: Int) : () -> String {

    override fun invoke(): String {
        // Kind 0 labels getTemplatePayload; any other kind labels getTemplatePayloadCursor. Both
        // append details unchanged.
        return when (kind) {
            0 -> "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayload() : " + details
            else -> "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayloadCursor() : " + details
        }
    }

}
