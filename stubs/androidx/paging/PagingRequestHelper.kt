/*
 * Replacement for androidx.paging.PagingRequestHelper, which no registry serves: written from its
 * callers in this app. It runs one request of each type at a time, records its success or failure,
 * reports every change to its listeners and runs the failed requests again on retryAllFailed().
 */
package androidx.paging

import java.util.EnumMap
import java.util.concurrent.CopyOnWriteArrayList

class PagingRequestHelper {
    enum class RequestType { INITIAL, AFTER }

    internal enum class Status { RUNNING, SUCCESS, FAILED }

    class StatusReport internal constructor(
        private val statuses: Map<RequestType, Status>,
        private val errors: Map<RequestType, Throwable>
    ) {
        fun hasRunning() = Status.RUNNING in statuses.values
        fun hasError() = Status.FAILED in statuses.values
        fun getErrorFor(type: RequestType): Throwable? = errors[type]
    }

    /**
     * Handed to a request; the request calls one of these once it is done.
     */
    class Callback internal constructor(
        private val helper: PagingRequestHelper,
        private val type: RequestType,
        private val request: (Callback) -> Unit
    ) {
        fun recordSuccess() = helper.finish(type, request, null)
        fun recordFailure(t: Throwable) = helper.finish(type, request, t)
    }

    private val statuses = EnumMap<RequestType, Status>(RequestType::class.java)
    private val errors = EnumMap<RequestType, Throwable>(RequestType::class.java)
    private val failed = EnumMap<RequestType, (Callback) -> Unit>(RequestType::class.java)
    private val listeners = CopyOnWriteArrayList<(StatusReport) -> Unit>()

    fun addListener(listener: (StatusReport) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Runs the request unless one of the same type is running; returns whether it ran.
     */
    fun runIfNotRunning(type: RequestType, request: (Callback) -> Unit): Boolean {
        synchronized(this) {
            if (statuses[type] == Status.RUNNING) return false
            statuses[type] = Status.RUNNING
            errors.remove(type)
            failed.remove(type)
        }
        report()
        request(Callback(this, type, request))
        return true
    }

    /**
     * Runs every failed request again; returns whether there was one.
     */
    fun retryAllFailed(): Boolean {
        val toRetry = synchronized(this) { EnumMap(failed).also { failed.clear() } }
        toRetry.forEach { (type, request) -> runIfNotRunning(type, request) }
        return toRetry.isNotEmpty()
    }

    private fun finish(type: RequestType, request: (Callback) -> Unit, t: Throwable?) {
        synchronized(this) {
            statuses[type] = if (t == null) Status.SUCCESS else Status.FAILED
            if (t != null) {
                errors[type] = t
                failed[type] = request
            }
        }
        report()
    }

    // Under the lock, so the listeners get the reports in the order of the changes.
    private fun report() = synchronized(this) {
        val report = StatusReport(EnumMap(statuses), EnumMap(errors))
        listeners.forEach { it(report) }
    }
}
