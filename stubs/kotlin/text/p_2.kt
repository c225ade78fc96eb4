// Stand-in for an obfuscated string helper: tells whether a campaign environment names a test build.
package kotlin.text

object p_2 {
    @JvmStatic
    fun d(environment: String?): Boolean = environment != null && environment.endsWith("_DEBUG")
}
