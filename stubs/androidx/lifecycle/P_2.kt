// Stand-in for obfuscated lifecycle helpers: a0_2 holds a lifecycle event and P_2.e describes it.
package androidx.lifecycle

class a0_2(val event: Lifecycle.Event)

object P_2 {
    @JvmStatic
    fun e(holder: a0_2): String = "Lifecycle event: ${holder.event}"
}
