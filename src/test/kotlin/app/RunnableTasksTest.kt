/*
 * Runs each kind of TaskRunnable and DispatchRunnable once, directly on the test thread, and
 * checks where its result lands. The integer passed first picks the behaviour, so the same
 * constructor shape leads to different outcomes: results in a holder, a future, semaphore permits,
 * listeners, tracked data points, scheduled transport events, or trimmed intent extras. The
 * dispatch checks read the database of the SDK instance that the App created, through Env, so row
 * counts are compared with a count taken at the start of the test.
 */
package app

import android.content.Intent
import android.os.Looper
import activity.ActivityTracker
import app.activity.ExecutionGuard
import app.concurrent.ThreadConfig
import app.concurrent.ValueFuture
import app.future.FutureHelper
import app.core.KeyValueTable
import app.inject.ResultFuture
import app.lazy.LazyValue
import app.listener.ListenerHost
import app.provider.ProvideState
import app.provider.ResultHolder
import app.response.ResponseData
import app.tasks.DispatchRunnable
import app.tasks2.TaskRunnable
import backends.CctBackend
import core.Env
import model.Attribute
import model.AttributeType
import model.DataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scheduling.EventScheduler
import state.StateHandler
import transport.TransportContext
import transport.TransportEvent
import java.util.concurrent.Callable
import java.util.concurrent.Semaphore

/** TaskRunnable and DispatchRunnable: each kind reaches its result. */
@RunWith(RobolectricTestRunner::class)
class RunnableTasksTest {

    @Test
    fun taskRunnableKindsReachTheirResults() {
        val holder = ResultHolder()
        val early = ResultFuture { "early" }
        TaskRunnable(2, holder, early).run()
        // Resetting values limits the assertion to what the second run added; pending keeps what
        // the first run put there.
        holder.values = mutableListOf()
        TaskRunnable(2, holder, ResultFuture { "late" }).run()
        // Kind 2 leaves the first future pending, while the later future is evaluated into values,
        // so the pair is ([early], ["late"]).
        assertEquals(listOf(early) to listOf("late"), holder.pending to holder.values)

        var ran = false
        TaskRunnable(3, ThreadConfig(0, null), Runnable { ran = true }).run()
        assertTrue(ran)

        // Kind 4 writes the callable's outcome into the table's future. A value is stored as it
        // is, null becomes FutureHelper.NULL_VALUE, and a thrown exception is wrapped in
        // ValueFuture.Failure.
        val value = KeyValueTable().also { TaskRunnable(4, Callable { "v" }, it).run() }
        val none = KeyValueTable().also { TaskRunnable(4, Callable { null }, it).run() }
        val failed = KeyValueTable().also { TaskRunnable(4, Callable { throw IllegalStateException() }, it).run() }
        assertEquals("v" to FutureHelper.NULL_VALUE, value.future.value to none.future.value)
        assertTrue((failed.future.value as ValueFuture.Failure).cause is IllegalStateException)

        // The semaphore starts with zero permits, so a count of 1 afterwards shows that the guard
        // released it even though the runnable threw.
        val semaphore = Semaphore(1).apply { acquire() }
        try { TaskRunnable(10, ExecutionGuard(semaphore), Runnable { throw IllegalStateException() }).run() } catch (e: IllegalStateException) {}
        assertEquals(1, semaphore.availablePermits())

        val received = mutableListOf<ResponseData>()
        // Kind 12 hands the response to each listener in the host; kind 13 sets the handler's
        // value from true to false.
        TaskRunnable(12, ListenerHost(listOf { it: ResponseData -> received.add(it) }), ResponseData(200, "ok")).run()
        val state = StateHandler(true).also { TaskRunnable(13, it, false).run() }
        assertEquals(listOf(ResponseData(200, "ok")) to false, received to state.value)
    }

    @Test
    fun provideRunsOnlyOnceAndNeedsAWaitingHandler() {
        val state = ProvideState(LazyValue { 1 })
        val provider = ResultFuture { 2 }
        // Kind 1 stores the provider and clears the waiting handler, so a second provide on the
        // same state throws IllegalStateException, and a state built with no handler throws
        // NullPointerException.
        TaskRunnable(1, state, provider).run()
        assertSame(provider, state.provider)
        assertNull(state.handler)
        try { TaskRunnable(1, state, ResultFuture { 3 }).run(); fail() } catch (e: IllegalStateException) {}
        try { TaskRunnable(1, ProvideState(), provider).run(); fail() } catch (e: NullPointerException) {}
    }

    @Test
    fun dispatchRunnableTasksTrackScheduleAndCleanUp() {
        val instance = Env.instance()
        // Counts are relative to this starting value because the shared instance may already hold
        // rows.
        val before = Env.count(instance, "DATAPOINTS")
        // Kind -1 with an ActivityTracker records the screen as one new data point.
        DispatchRunnable(ActivityTracker(instance), DataHolder("Home"), Env.app, -1).run()
        assertEquals(before + 1, Env.count(instance, "DATAPOINTS"))

        // With these arguments kind 6 leaves the row count unchanged, while kind 7 with the same
        // attribute adds one row.
        DispatchRunnable(DataHolder(instance), Env.app as Any, Attribute("flag", true, AttributeType.DEVICE), 6).run()
        assertEquals(before + 1, Env.count(instance, "DATAPOINTS"))
        DispatchRunnable(DataHolder(instance), Env.app, Attribute("flag", true, AttributeType.DEVICE), 7).run()
        assertEquals(before + 2, Env.count(instance, "DATAPOINTS"))

        val scheduler = EventScheduler(mapOf("cct" to CctBackend()))
        val scheduled = ArrayList<Exception?>()
        // Kind 13 schedules through the backend named by the context. For "cct" the callback gets
        // null and the event reaches the guard; the unknown name "absent" gives an
        // IllegalArgumentException and no event.
        DispatchRunnable(scheduler, TransportContext("cct"), TransportEvent("e"), 13) { scheduled.add(it) }.run()
        DispatchRunnable(scheduler, TransportContext("absent"), TransportEvent("e"), 13) { scheduled.add(it) }.run()
        assertEquals(listOf("cct"), scheduler.guard.events.map { ((it as Pair<*, *>).first as TransportContext).backendName })
        assertEquals(listOf(null, "IllegalArgumentException"), scheduled.map { it?.javaClass?.simpleName })

        val click = Intent().putExtra("gcm_campaign_id", "c9").putExtra("shownOffline", true).putExtra("moe_push_source", "x")
        // Kind 12 with an Intent removes the extras other than the campaign id. The main looper is
        // idled first, so work posted there has run before the extras are read.
        DispatchRunnable(instance, Env.app, click, 12).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("gcm_campaign_id"), click.extras!!.keySet())
    }
}
