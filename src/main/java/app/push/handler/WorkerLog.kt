/*
 * Builds, on invoke, a worker log prefix made of the worker's tag and a method name, with no
 * detail text after the colon.
 */
package app.push.handler

import com.moengage.pushbase.internal.MoEPushWorker
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class WorkerLog(
    private val worker: MoEPushWorker,
    private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {
    private fun caseOne(): String {
        return "${worker.tag} onHandleIntent() : "
    }

    private fun caseTwo(): String {
        return "${worker.tag} dismissNotification() : "
    }

    private fun caseThree(): String {
        return "${worker.tag} handleNotificationCleared() : "
    }

    /**
     * Index 0 gives dismissNotification(), 1 gives handleNotificationCleared(), and any other
     * value gives onHandleIntent().
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseTwo()
        1 -> caseThree()
        else -> caseOne()
    }
}
