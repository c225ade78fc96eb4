/*
 * Formats one byte as two lowercase hex digits, with negatives shown unsigned (-1 gives "ff"); one
 * shared instance is exposed for reuse.
 */
package core.data

internal class ByteToHexFormatter : (Byte) -> String {

    override fun invoke(value: Byte): String {
        return String.format("%02x", value)
    }

    companion object {

        @JvmField
        val HEX_FORMAT: ByteToHexFormatter = ByteToHexFormatter()
    }
}
