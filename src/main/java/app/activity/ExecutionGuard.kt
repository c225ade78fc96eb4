package app.activity

import java.util.concurrent.Semaphore

/**
 * Gives back the permit that was acquired on semaphore before the guarded action started.
 */
class ExecutionGuard(private val semaphore: Semaphore) {
    fun release() {
        semaphore.release()
    }
}
