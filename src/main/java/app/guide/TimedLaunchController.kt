/*
 * Delays a subclass's launch until the timer from createTimer ticks, and each screen touch
 * restarts the countdown. onStart registers the touch listener, then either launches at once when
 * launchImmediately is set or starts the timer through updateTimer. Pause and resume stop or
 * recreate the timer until launch. launched guards against a second launch, and log collects
 * lifecycle traces that are embedded in the exceptions thrown on invalid states.
 */
package app.guide

import controller.BaseController

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.TouchEvent

import support.AppConfig

import timing.TickTimer

import ui.Host

abstract class TimedLaunchController(host: Host): BaseController(host) {
    private var timer: TickTimer? = null
    @JvmField var launchImmediately = false;
    var immediate: Boolean get() = launchImmediately; set(value) { launchImmediately = value }
    private var launched = false;
    @JvmField protected var log: String = ""

    protected abstract fun launch()

    protected override fun onDispose() {
    }

    fun isLaunched(): Boolean {
        return launched
    }

    private val timerListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            if (isPaused) return
            // A tick after launch is treated as an invalid state and reported with the collected
            // log.
            if (isLaunched()) throw IllegalStateException("Already launched, log...\n$log")
            launched = true
            launch()
        }
    }

    private fun createTimer(): TickTimer {
        return TickTimer(5000L, 1)
    }

    private val touchListener = object : EventListener<TouchEvent> {
        override fun onEvent(event: TouchEvent) {
            log += """
            doViewTouch(), myTimer=$timer, myIsLaunched=${isLaunched()}, paused=${getScreen().isPaused()}
            
            """.trimIndent()
            // Touches are ignored once launched or while paused.
            if (isLaunched() || isPaused) return

            if (timer == null) {
                if (AppConfig.isDebug) {
                    throw RuntimeException("""
    myTimer is null. this=$this, myIsDisposing=$isDisposing, myIsCancelled=$isCancelled, myIsRunning=$isRunning
    log...$log
    """.trimIndent())
                }
                return
            }
            val t = checkNotNull(timer)
            // Resetting before starting restarts the countdown, so any touch postpones the launch.
            t.reset()
            t.start()
        }
    }

    /**
     * Runs the launch timer while not paused and stops it while paused.
     */
    private fun updateTimer() {
        val timer = this.timer;
        // Nothing changes when the state already matches. Paused with no timer, or running while
        // resumed, returns here. Paused with a running timer stops it, and resumed with no timer
        // creates one.
        val shouldEnable = timer == null || !timer.isRunning()
        if (isPaused == shouldEnable) return

        if (shouldEnable) {
            if (timer != null) throw IllegalStateException("myTimer is already created")

            val timer = createTimer()
            timer.onTick.add(timerListener)
            timer.start()
            this.timer = timer;
        } else {
            if (timer == null) return

            timer.onTick.remove(timerListener)
            timer.stop()
            this.timer = null
        }
    }

    override fun onFinish() {
        getScreen().getScreenView().getOnTouch().remove(touchListener)
        log += "doFinish(), myTimer=${timer}\n"
        val timer = this.timer ?: return

        timer.stop()
        timer.onTick.remove(timerListener)
        this.timer = null
    }

    override fun onPaused() {
        log += "doPaused(), myTimer=${timer}\n"
        // Once launched, the timer is no longer managed.
        if (launched) return

        updateTimer();
    }

    override fun onResumed() {
        log += "doResumed(), launched=${launched}, myTimer=${timer}\n"
        if (launched) return

        updateTimer();
    }

    override fun onStart() {
        getScreen().getScreenView().getOnTouch().add(touchListener)
        log += "doStart(), paused=${isPaused}\n"
        // An immediate launch never creates a timer.
        if (launchImmediately) {
            launched = true
            launch()
            return
        }
        updateTimer()
    }
}
