/*
 * Shows a swipe tutorial once the inherited timed launch fires. launch posts to the screen thread
 * to create a TutorialHudSwipeController, apply the stored mode and start it. Its finished event
 * calls finish on the main thread controller, unless this controller was cancelled or is
 * disposing. Disposal stops the task on the screen thread.
 */
package app.guide

import core.Threads

import rs.lib.mp.event.EventListener

import support.ErrorReporter

import ui.Host

class LandscapeNotificationController(host: Host): TimedLaunchController(host) {
    private var activeTask: TutorialHudSwipeController? = null
    private var mode = TutorialHudSwipeController.FULL_MODE

    private val readyListener = object : EventListener<Any> {
        override fun onEvent(value: Any?) {
            val t = activeTask ?: throw IllegalStateException("Required value was null.")
            // The listener detaches itself, so each task's finish is handled only once.
            t.finishedEvent.remove(this)
            Threads.getController().post {
                if (isCancelled) return@post
                if (isDisposing) return@post
                finish()
            }
        }
    }

    override fun onDispose() {
        super.onDispose()
        getScreen().getThreadController().post {
            activeTask?.stop()
            activeTask = null
        }
        instance = null
    }

    override fun launch() {
        val screen = getScreen()
        screen.getThreadController().post {
            if (isDisposing) return@post
            val t = screen.createTutorialHudSwipeController()
            activeTask = t
            t.setSavedMode(mode)
            t.finishedEvent.add(readyListener)
            t.start()
        }
    }

    /**
     * Only affects tasks created after this call, because the mode is read when the posted launch
     * block runs.
     */
    fun setMode(value: Int) {
        mode = value
    }

    companion object {
        private var instance: LandscapeNotificationController? = null
    }

    init {
        // A second live instance is only reported, then replaces the first.
        if (instance != null) {
            ErrorReporter.report(IllegalStateException("ourInstance is not null"))
        }
        instance = this
    }
}
