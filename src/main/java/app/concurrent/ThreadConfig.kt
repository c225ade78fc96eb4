package app.concurrent

import android.os.StrictMode

/**
 * Settings applied to a thread before it runs a task: a Process thread priority and an optional
 * StrictMode policy.
 */
class ThreadConfig(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
