/*
 * Fans log calls out to a changeable set of LogInstance sinks through one shared object. Callers
 * use the static level methods (v, d, i, w, e, wtf, log and their F variants), which forward to a
 * private delegate that loops over a snapshot array of attached instances and repeats the same
 * call on each. Each LogInstance maps a level method to a numeric level, filters it against the
 * shared minLogLevel, drops calls with nothing to record, and hands a LogBundle to its own
 * log(bundle). attach and detach change the list under a lock and swap in a fresh array, so
 * logging threads read the array without locking.
 */
package com.renrivo.javaLogger

import com.renrivo.loggerInterface.LogData
import java.util.Collections
import java.util.UUID

object Log {

    /**
     * The master list of attached instances. It is read and written only inside
     * synchronized(loggerInstances), and every change to it is followed by rebuilding
     * loggersAsArray.
     */
    private val loggerInstances = ArrayList<LogInstance>()

    @Volatile
    internal var loggersAsArray = arrayOfNulls<LogInstance>(0)

    /**
     * Shared threshold read by every LogInstance through isLoggable: a call passes when its level
     * is at least this value. With 3, a v call (level 2) is dropped and a d call (level 3) goes
     * through. Changing it affects all attached instances together.
     */
    @JvmStatic
    var minLogLevel: Int = 3 // debug or more (info, warning, error, wtf)

    const val MAX_LOG_LENGTH = 4000
    const val MAX_TAG_LENGTH = 23

    /**
     * A [LogInstance] implementation which broadcasts log calls to all instances.
     */
    private val loggersDelegate: LogInstance = object : LogInstance() {
        // Each method reads loggersAsArray once when the loop starts, so an attach or detach on
        // another thread during the loop does not change which instances get this call. Instances
        // are called in attach order. An exception from one instance ends the loop, so instances
        // after it don't receive that call.
        override fun v( tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.v(tag, message) }
        }

        override fun v(tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.v(tag, message, data) }
        }

        override fun v( tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.v(tag, t, message) }
        }

        override fun v(tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.v(tag, t, message, data) }
        }

        override fun v( tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.v(tag, t) }
        }

        // The vararg array is spread again with *args so each instance gets the same arguments as
        // separate values rather than one nested array.
        override fun vF( tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.vF(tag, message, *args) }
        }

        override fun vF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.vF(tag, t, message, *args) }
        }

        override fun d( tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.d(tag, message) }
        }

        override fun d(tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.d(tag, message, data) }
        }

        override fun d(tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.d(tag, t, message, data) }
        }

        override fun d( tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.d(tag, t) }
        }

        override fun d( tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.d(tag, t, message) }
        }

        override fun dF( tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.dF(tag, message, *args) }
        }

        override fun dF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.dF(tag, t, message, *args) }
        }

        override fun i( tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.i(tag, message) }
        }

        override fun i(tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.i(tag, message, data) }
        }

        override fun i(tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.i(tag, t, message, data) }
        }

        override fun i( tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.i(tag, t) }
        }

        override fun i( tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.i(tag, t, message) }
        }

        override fun iF( tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.iF(tag, message, *args) }
        }

        override fun iF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.iF(tag, t, message, *args) }
        }

        override fun w( tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.w(tag, message) }
        }

        override fun w(tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.w(tag, message, data) }
        }

        override fun w(tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.w(tag, t, message, data) }
        }

        override fun w( tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.w(tag, t) }
        }

        override fun w( tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.w(tag, t, message) }
        }

        override fun wF( tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.wF(tag, message, *args) }
        }

        override fun wF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.wF(tag, t, message, *args) }
        }

        override fun e( tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.e(tag, message) }
        }

        override fun e(tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.e(tag, message, data) }
        }

        override fun e(tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.e(tag, t, message, data) }
        }

        override fun e( tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.e(tag, t) }
        }

        override fun e( tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.e(tag, t, message) }
        }

        override fun eF( tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.eF(tag, message, *args) }
        }

        override fun eF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.eF(tag, t, message, *args) }
        }

        override fun wtf( tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.wtf(tag, message) }
        }

        override fun wtf(tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.wtf(tag, message, data) }
        }

        override fun wtf(tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.wtf(tag, t, message, data) }
        }

        override fun wtf( tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.wtf(tag, t) }
        }

        override fun wtf( tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.wtf(tag, t, message) }
        }

        override fun wtfF( tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.wtfF(tag, message, *args) }
        }

        override fun wtfF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.wtfF(tag, t, message, *args) }
        }

        override fun log( level : Int,  tag : String,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.log(level, tag, message) }
        }

        override fun log(level: Int, tag: String, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.log(level, tag, message, data) }
        }

        override fun log( level : Int,  tag : String,  t : Throwable) {
            for (statement in loggersAsArray) statement?.let { it.log(level, tag, t) }
        }

        override fun log( level : Int,  tag : String,  t : Throwable?,  message : String?) {
            for (statement in loggersAsArray) statement?.let { it.log(level, tag, t, message) }
        }

        override fun log(level: Int, tag: String, t: Throwable?, message: String?, data: LogData?) {
            for (statement in loggersAsArray) statement?.let { it.log(level, tag, t, message, data) }
        }

        override fun logF( level : Int,  tag : String,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.logF(level, tag, message, *args) }
        }

        override fun logF( level : Int,  tag : String,  t : Throwable?,  message : String?,  vararg args : Any?) {
            for (statement in loggersAsArray) statement?.let { it.logF(level, tag, t, message, *args) }
        }

        // flush and close only forward to each attached instance. close leaves the instances
        // attached, so later log calls still reach them.
        override fun flush() {
            for (statement in loggersAsArray) statement?.let { it.flush()}
        }

        override fun close() {
            for (statement in loggersAsArray) statement?.let { it.close()}
        }

        // Every level method above is overridden to forward, so the inherited prepareLog and
        // prepareLogF paths, which end in log(bundle), are not reached by those calls. Anything
        // that does reach this fails with AssertionError.
        override fun log(bundle: LogInstance.LogBundle): Unit
            = throw AssertionError("Missing override for Log method.")

    }

    /**
     * The static methods are the usual entry point; each calls the matching method on the
     * delegate, so with no instance attached every call does nothing.
     */
    @JvmStatic
    fun v(tag: String, t: Throwable)
        = loggersDelegate.v(tag, t)

    /**
     * The two-argument message form forwards to the data overload with null data. In LogInstance
     * both reach prepareLog with the same arguments, so the result is the same.
     */
    @JvmStatic
    fun v(tag : String, message : String?)
        = loggersDelegate.v(tag, message, null)


    @JvmStatic
    fun v(tag: String, message: String?, data: LogData?)
            = loggersDelegate.v(tag, message, data)


    /**
     * Likewise passes null data, so the throwable-and-message call ends in prepareLog(level, tag,
     * message, t, null).
     */
    @JvmStatic
    fun v(tag: String, t: Throwable?, message: String?)
            = loggersDelegate.v(tag, t, message, null)

    @JvmStatic
    fun v(tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.v(tag, t, message, data)

    /**
     * The F forms carry format arguments. The message is formatted separately inside each
     * instance, so String.format runs once per attached instance.
     */
    @JvmStatic
    fun vF(tag: String, message: String?, vararg args: Any?)
            = loggersDelegate.vF(tag, message, *args)

    @JvmStatic
    fun vF(tag: String, t: Throwable?, message: String?, vararg args: Any?)
            = loggersDelegate.vF(tag, t, message, *args)


    @JvmStatic
    fun d(tag: String, t: Throwable)
        = loggersDelegate.d(tag, t)

    @JvmStatic
    fun d(tag : String, message : String?)
            = loggersDelegate.d(tag, message, null)


    @JvmStatic
    fun d(tag: String, message: String?, data: LogData?)
            = loggersDelegate.d(tag, message, data)

    @JvmStatic
    fun d(tag: String, t: Throwable?, message: String?)
            = loggersDelegate.d(tag, t, message, null)

    @JvmStatic
    fun d(tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.d(tag, t, message, data)

    @JvmStatic
    fun dF(tag: String, message: String?, vararg args: Any?)
            = loggersDelegate.dF(tag, message, *args)

    @JvmStatic
    fun dF(tag: String, t: Throwable?, message: String?, vararg args: Any?)
            = loggersDelegate.dF(tag, t, message, *args)


    @JvmStatic
    fun i(tag: String, t: Throwable)
        = loggersDelegate.i(tag, t)

    @JvmStatic
    fun i(tag : String, message : String?)
            = loggersDelegate.i(tag, message, null)

    @JvmStatic
    fun i(tag: String, message: String?, data: LogData?)
            = loggersDelegate.i(tag, message, data)

    @JvmStatic
    fun i(tag: String, t: Throwable?, message: String?)
            = loggersDelegate.i(tag, t, message, null)

    @JvmStatic
    fun i(tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.i(tag, t, message, data)

    @JvmStatic
    fun iF(tag: String, message: String?, vararg args: Any?)
            = loggersDelegate.iF(tag, message, *args)

    @JvmStatic
    fun iF(tag : String, t : Throwable?, message : String?, vararg args : Any?)
            = loggersDelegate.iF(tag, t, message, *args)


    @JvmStatic
    fun w(tag: String, t: Throwable)
        = loggersDelegate.w(tag, t)

    @JvmStatic
    fun w(tag : String, message : String?)
            = loggersDelegate.w(tag, message, null)

    @JvmStatic
    fun w(tag: String, message: String?, data: LogData?)
            = loggersDelegate.w(tag, message, data)

    @JvmStatic
    fun w(tag: String, t: Throwable?, message: String?)
            = loggersDelegate.w(tag, t, message, null)

    @JvmStatic
    fun w(tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.w(tag, t, message, data)

    @JvmStatic
    fun wF(tag: String, message: String?, vararg args: Any?)
            = loggersDelegate.wF(tag, message, *args)

    @JvmStatic
    fun wF(tag: String, t: Throwable?, message: String?, vararg args: Any?)
        = loggersDelegate.wF(tag, t, message, *args)


    @JvmStatic
    fun e(tag: String, t: Throwable)
        = loggersDelegate.e(tag, t)

    @JvmStatic
    fun e(tag : String, message : String?)
            = loggersDelegate.e(tag, message, null)

    @JvmStatic
    fun e(tag: String, message: String?, data: LogData?)
            = loggersDelegate.e(tag, message, data)

    @JvmStatic
    fun e(tag: String, t: Throwable?, message: String?)
            = loggersDelegate.e(tag, t, message, null)

    @JvmStatic
    fun e(tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.e(tag, t, message, data)

    @JvmStatic
    fun eF(tag : String, message : String?, vararg args : Any?)
            = loggersDelegate.eF(tag, message, *args)

    @JvmStatic
    fun eF(tag : String, t : Throwable?, message : String?, vararg args : Any?)
            = loggersDelegate.eF(tag, t, message, *args)


    @JvmStatic
    fun wtf(tag: String, t: Throwable)
        = loggersDelegate.wtf(tag, t)

    @JvmStatic
    fun wtf(tag : String, message : String?)
            = loggersDelegate.wtf(tag, message, null)

    @JvmStatic
    fun wtf(tag: String, message: String?, data: LogData?)
            = loggersDelegate.wtf(tag, message, data)

    @JvmStatic
    fun wtf(tag: String, t: Throwable?, message: String?)
            = loggersDelegate.wtf(tag, t, message, null)

    @JvmStatic
    fun wtf(tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.wtf(tag, t, message, data)

    @JvmStatic
    fun wtfF(tag : String, message : String?, vararg args : Any?)
            = loggersDelegate.wtfF(tag, message, *args)

    @JvmStatic
    fun wtfF(tag : String, t : Throwable?, message : String?, vararg args : Any?)
            = loggersDelegate.wtfF(tag, t, message, *args)


    /**
     * Takes the level as a number instead of fixing it by method name; each instance still applies
     * isLoggable and rangeLogLevel to it.
     */
    @JvmStatic
    fun log(level : Int, tag: String, t: Throwable)
            = loggersDelegate.log(level, tag, t)

    /**
     * Forwards to the data overload, which in LogInstance goes through prepareLog, not the
     * prepareLogF path that an instance's own log(level, tag, message) uses. So Log.log(4, "T",
     * "") records an empty message, while calling log(4, "T", "") directly on an instance drops it
     * because prepareLogF turns an empty message into null.
     */
    @JvmStatic
    fun log(level : Int, tag : String, message : String?)
            = loggersDelegate.log(level, tag, message, null)

    @JvmStatic
    fun log(level: Int, tag: String, message: String?, data: LogData?)
            = loggersDelegate.log(level, tag, message, data)

    @JvmStatic
    fun log(level: Int, tag: String, t: Throwable?, message: String?)
            = loggersDelegate.log(level, tag, t, message, null)

    @JvmStatic
    fun log(level: Int, tag: String, t: Throwable?, message: String?, data: LogData?)
            = loggersDelegate.log(level, tag, t, message, data)

    @JvmStatic
    fun logF(level : Int, tag : String, message : String?, vararg args : Any?)
            = loggersDelegate.logF(level, tag, message, *args)

    @JvmStatic
    fun logF(level : Int, tag : String, t : Throwable?, message : String?, vararg args : Any?)
            = loggersDelegate.logF(level, tag, t, message, *args)

    /**
     * flush and close run on every instance attached at the time of the call, in attach order.
     */
    @JvmStatic
    fun flush()
            = loggersDelegate.flush()

    @JvmStatic
    fun close()
            = loggersDelegate.close()


    /**
     * Base class for sinks. Each level method fixes a numeric level (v 2, d 3, i 4, w 5, e 6, wtf
     * 7) and routes to prepareLog or prepareLogF, and subclasses supply log(bundle) and close.
     * Message, data and throwable-with-message overloads use prepareLog. The F variants, the
     * throwable-only forms and log(level, tag, message) use prepareLogF, which formats the message
     * and carries no data.
     */
    abstract class LogInstance: com.renrivo.loggerInterface.LogInstance()
    {

        // Snapshot of one accepted call that is handed to log(bundle). level holds the value
        // returned by rangeLogLevel, timeStamp is System.currentTimeMillis() at preparation, and
        // tag is null when the caller's tag was empty.
        class LogBundle(
            val level: Int,
            val timeStamp : Long,
            val tag : String?,
            val message : String?,
            val throwable : Throwable?,
            data : LogData?)
        {
            /**
             * The log data, stored as a generic Map.
             * If no data was given, this field is `null`.
             */
            val data : MutableMap<String, Any>?
            = data?.toMutableMap()

            /**
             * Returns null when no data was given; otherwise it converts the stored map with
             * toJson, passing pretty through.
             */
            fun dataAsJson(pretty : Boolean) : String?
                = data?.let { it.toJson(pretty) }
        }

        // Random identity chosen once per instance. attach returns it, and detach(UUID) removes
        // every attached entry with this value. The !! only asserts that the Java return is
        // non-null.
        val instanceUID = UUID.randomUUID()!!

        // v uses level 2. The data and throwable-with-message overloads below follow the same
        // prepareLog route, only filling in more bundle fields.
        override fun v(tag : String, message : String?) = prepareLog(2, tag, message, null, null)

        override fun v(tag : String, message : String?, data: LogData?) = prepareLog(2, tag, message, null, data)

        override fun v( tag : String,  t : Throwable?,  message : String?)
            = prepareLog(2, tag, message, t, null)

        override fun v( tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(2, tag, message, t, data)

        // The throwable-only form goes through prepareLogF with a null message, so the bundle
        // carries the throwable and no message. Since t is non-null here, the call is never
        // skipped as empty once it passes the level check.
        override fun v( tag : String,  t : Throwable)
            = prepareLogF(2, tag, t, null)

        override fun vF( tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(2, tag, null, message, *args)

        override fun vF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(2, tag, t, message, *args)


        // d, i, w, e and wtf repeat the v pattern with levels 3, 4, 5, 6 and 7.
        override fun d( tag : String,  message : String?) = prepareLog(3, tag, message, null, null)

        override fun d(tag : String, message : String?, data: LogData?) = prepareLog(3, tag, message, null, data)

        override fun d( tag : String,  t : Throwable?,  message : String?)
            = prepareLog(3, tag, message, t, null)

        override fun d( tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(3, tag, message, t, data)

        override fun d( tag : String,  t : Throwable)
            = prepareLogF(3, tag, t, null)

        override fun dF( tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(3, tag, null, message, *args)

        override fun dF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(3, tag, t, message, *args)


        override fun i( tag : String,  message : String?) = prepareLog(4, tag, message, null, null)

        override fun i(tag : String, message : String?, data: LogData?) = prepareLog(4, tag, message, null, data)

        override fun i( tag : String,  t : Throwable?,  message : String?)
            = prepareLog(4, tag, message, t, null)

        override fun i( tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(4, tag, message, t, data)

        override fun i( tag : String,  t : Throwable)
            = prepareLogF(4, tag, t, null)

        override fun iF( tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(4, tag, null, message, *args)

        override fun iF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(4, tag, t, message, *args)


        override fun w( tag : String,  message : String?) = prepareLog(5, tag, message, null, null)

        override fun w(tag : String, message : String?, data: LogData?) = prepareLog(5, tag, message, null, data)

        override fun w( tag : String,  t : Throwable?,  message : String?)
            = prepareLog(5, tag, message, t, null)

        override fun w( tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(5, tag, message, t, data)

        override fun w( tag : String,  t : Throwable)
            = prepareLogF(5, tag, t, null)

        override fun wF( tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(5, tag, null, message, *args)

        override fun wF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(5, tag, t, message, *args)


        override fun e( tag : String,  message : String?) = prepareLog(6, tag, message, null, null)

        override fun e(tag : String, message : String?, data: LogData?) = prepareLog(6, tag, message, null, data)

        override fun e( tag : String,  t : Throwable?,  message : String?)
            = prepareLog(6, tag, message, t, null)

        override fun e( tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(6, tag, message, t, data)

        override fun e( tag : String,  t : Throwable)
            = prepareLogF(6, tag, t, null)

        override fun eF( tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(6, tag, null, message, *args)

        override fun eF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(6, tag, t, message, *args)


        override fun wtf( tag : String,  message : String?) = prepareLog(7, tag, message, null, null)

        override fun wtf(tag : String, message : String?, data: LogData?) = prepareLog(7, tag, message, null, data)

        override fun wtf( tag : String,  t : Throwable?,  message : String?)
            = prepareLog(7, tag, message, t, null)

        override fun wtf( tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(7, tag, message, t, data)

        override fun wtf( tag : String,  t : Throwable)
            = prepareLogF(7, tag, t, null)

        override fun wtfF( tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(7, tag, null, message, *args)

        override fun wtfF( tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(7, tag, t, message, *args)


        override fun log(level: Int, tag : String, message : String?, data: LogData?) = prepareLog(level, tag, message, null, data)

        override fun log( level : Int,  tag : String,  t : Throwable?,  message : String?)
            = prepareLog(level, tag, message, t, null)

        override fun log( level : Int,  tag : String,  t : Throwable?,  message : String?, data: LogData?)
            = prepareLog(level, tag, message, t, data)

        // Unlike the overloads around it, this one uses prepareLogF with no format arguments.
        // formatMessage returns the text unchanged, but an empty message is turned into null and
        // the call is dropped.
        override fun log( level : Int,  tag : String,  message : String?)
            = prepareLogF(level, tag, null, message)

        override fun log( level : Int,  tag : String,  t : Throwable)
            = prepareLogF(level, tag, t, null)

        override fun logF( level : Int,  tag : String,  message : String?,  vararg args : Any?)
            = prepareLogF(level, tag, null, message, *args)

        override fun logF( level : Int,  tag : String,  t : Throwable?,  message : String?,  vararg args : Any?)
            = prepareLogF(level, tag, t, message, *args)


        // Compares the raw level, before rangeLogLevel is applied, with the shared
        // Log.minLogLevel. Subclasses may override it to use their own threshold.
        override fun isLoggable(level: Int)
            = level >= minLogLevel

        // The tag is ignored by default. prepareLog and prepareLogF call this overload, so
        // overriding it lets a subclass filter by tag as well.
        override fun isLoggable(tag : String?, priority : Int)
            = isLoggable(priority)


        // The level check runs first, so rejected calls cost neither a timestamp nor a bundle.
        // Each instance runs this separately, so two attached instances can record slightly
        // different timestamps for one call.
        private fun prepareLog(level: Int, tag: String?, message: String?, t: Throwable?, data: LogData?) {
            if (!isLoggable(tag, level))
                return

            val priority = level.rangeLogLevel()
            val timeStamp = System.currentTimeMillis()
            // An empty tag is stored as null, so log(bundle) sees a single form for "no tag".
            val tag = if (tag.isNullOrEmpty()) null else tag

            // Only a call with no message, throwable or data is dropped; an empty message string
            // still counts as something to log here.
            if (message == null && t == null && data == null)
                return // nothing to log

            val logBundle = LogBundle(priority, timeStamp, tag, message, t, data)

            log(logBundle)
        }

        // Takes the throwable before the message so the vararg format arguments can come last. It
        // has no data parameter, so bundles from this path always have null data.
        private fun prepareLogF(level: Int, tag : String?, t: Throwable?, message : String?, vararg args : Any?) {
            if (!isLoggable(tag, level))
                return

            val priority = level.rangeLogLevel()
            val timeStamp = System.currentTimeMillis()
            val tag = if (tag.isNullOrEmpty()) null else tag
            // Formatting is skipped for a null or empty message, and an empty one becomes null.
            // For example, prepareLogF(3, "T", null, "") stops at the empty check below and logs
            // nothing, whereas prepareLog would have logged the empty string.
            val message = if (message.isNullOrEmpty()) null else formatMessage(message, args)

            // A call with a throwable and no message is still logged.
            if (message == null && t == null)
                return // nothing to log

            val logBundle = LogBundle(priority, timeStamp, tag, message, t, null)

            log(logBundle)
        }

        // Subclasses can override this to change formatting. With no arguments the text is
        // returned as given, so a message such as "100%" is not run through the formatter. With
        // arguments, String.format uses the default locale. A pattern that does not fit the
        // arguments throws an IllegalFormatException out of the log call.
        protected open fun formatMessage(message : String?, args : Array<out Any?>) : String?{

            return if (message.isNullOrEmpty() || args.isEmpty())
                message
            else
                String.format(message, *args)
        }

        /**
         * Write a log message to its destination. Called for all level-specific methods by default.
         *
         * @param bundle Data Package with all necessary information.
         */
        protected abstract fun log(bundle: LogBundle): Unit

        // Subclasses implement close; Log.close calls it on every attached instance.
        abstract fun close(): Unit

    }



    /**
     * Add a new logging LogInstance.
     */
    @JvmStatic
    fun attach(instance: LogInstance) : UUID
    {
        // Attaching the delegate would make each forwarded call re-enter the delegate and recurse
        // without end, so it is refused by identity.
        if (instance === this.loggersDelegate) {
            throw IllegalArgumentException("Cannot attach Timber into itself.");
        }
        // Adding and rebuilding the array inside one lock keeps the list and its snapshot in step
        // when several threads attach or detach at once.
        synchronized (loggerInstances) {
            loggerInstances.add(instance)
            // The same instance can be attached more than once. It then appears twice in the array
            // and receives every call twice.
            loggersAsArray = loggerInstances.toTypedArray() as Array<LogInstance?>
        }

        // Keep the returned id to detach this instance later with detach(UUID).
        return instance.instanceUID
    }

    /** Adds one or more new [LogInstance].  */
    @JvmStatic
    fun attach(vararg instances: LogInstance)
    {
        // All arguments are checked before any is added, so a rejected call leaves the attached
        // list unchanged.
        instances.forEach {
            if (it === this.loggersDelegate) {
                throw IllegalArgumentException("Cannot attach LogInstance into itself.")
            }
        }

        synchronized (loggerInstances) {
            // Collections.addAll keeps argument order, which is also the order in which instances
            // are called.
            Collections.addAll(loggerInstances, *instances)
            loggersAsArray = loggerInstances.toTypedArray() as Array<LogInstance?>
        }
    }

    /** Removes an existing [LogInstance]. It will not receive any further logging requests.  */
    @JvmStatic
    fun detach(instance: LogInstance)
    {
        synchronized(loggerInstances) {
                // ArrayList.remove takes out only the first equal entry, so an instance attached
                // twice stays attached once after one detach. An instance that is not attached
                // raises IllegalArgumentException and leaves the array as it was.
                if (! loggerInstances.remove(instance))
                throw IllegalArgumentException("Cannot detach instance which is not planted: $instance")

                loggersAsArray = loggerInstances.toTypedArray() as Array<LogInstance?>
        }
    }

    @JvmStatic
    fun detach(instanceUid: UUID)
    {
        synchronized(loggerInstances) {
            // Removes every entry with this id, duplicates included. An unknown id changes nothing
            // and raises no error, and the array is still rebuilt.
            loggerInstances.removeAll { it.instanceUID == instanceUid }

            loggersAsArray = loggerInstances.toTypedArray() as Array<LogInstance?>
        }
    }

    @JvmStatic
    fun detachAll() : Unit
    {
        synchronized(loggerInstances) {
            loggerInstances.clear()
            // Resets the array to an empty one directly. Attached instances are not closed or
            // flushed.
            loggersAsArray = arrayOfNulls(0)
        }
    }

    @JvmStatic
    fun loggers() : List<LogInstance>
    {
        synchronized(loggerInstances) {
            // Returns a copy made under the lock and wrapped read-only, so later attach or detach
            // calls do not change a list already returned.
            return Collections.unmodifiableList(ArrayList(loggerInstances))
        }
    }

    @JvmStatic
    fun size() : Int
    {
        // Counts entries, so an instance attached twice counts twice.
        synchronized(loggerInstances)
        { return loggerInstances.size }
    }


    /**
     * Returns the [LogInstance] that forwards every call to all attached instances.
     *
     * @return the shared forwarding [LogInstance].
     */
    @JvmStatic
    fun asLogInstance() : LogInstance
        = loggersDelegate

}
