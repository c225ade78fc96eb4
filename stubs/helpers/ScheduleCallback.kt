// Stand-in for Google data transport's schedule callback (Google Maven only).
package helpers

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
