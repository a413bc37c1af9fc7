package core

import android.os.Looper

/** The app's threads: the main thread and the background load thread. */
class Threads private constructor() {
    companion object {
        /**
         * main and load are created on first use. background starts its thread when the class
         * loads.
         */
        private val main by lazy { ThreadController(Looper.getMainLooper()) }
        private val load by lazy { ThreadController.startBackground("load") }

        @JvmStatic fun getController(): ThreadController = main
        @JvmStatic fun getLoadThread(): ThreadController = load
        @JvmField val background: ThreadController = ThreadController.startBackground("background")
    }
}
