// Stand-in for an obfuscated string-building helper.
package text

object StringHelper {
    @JvmStatic
    fun concat(builder: StringBuilder, first: String, second: String): String = builder.append(first).append(second).toString()
}
