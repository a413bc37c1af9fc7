/*
 * Runs a two-phase on-screen tutorial that teaches the user to collapse the weather HUD by
 * dragging it up and to reopen it by tapping the temperature indicator. start() attaches a finger
 * image, a description label and a hidden close button to the landscape, and subscribes to HUD
 * expand/collapse, inspector-folder, layout and ticker events. The HUD listeners move the shared
 * phase field between 1 (drag up) and 2 (tap), and finish the tutorial once the sequence required
 * by startPhase and savedMode is done. The ticker drives the finger animation in phase 1 and
 * pulses the folder's alpha in phase 2. finish() or stop() unsubscribes everything and fires
 * finishedEvent.
 */
package app.guide

import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import screen.HostScreen
import fe.Indicator
import g7.Label
import i18n.Strings
import je.Inspector
import je.InspectorFolder
import kotlin.math.abs
import kotlin.math.min
import me.TimeBar
import pe.Hud
import device.DeviceInfo
import r7.Ticker
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayUtils
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Point
import support.Analytics
import core.Logger
import core.Threads
import ue.FingerScale
import yo.lib.mp.model.options.GeneralOptions

class TutorialHudSwipeController(private val screen: HostScreen) {
    private lateinit var hud: Hud
    private lateinit var inspector: Inspector
    private lateinit var inspectorFolder: InspectorFolder
    private lateinit var indicator: Indicator
    private lateinit var timeBar: TimeBar
    /**
     * Either 1, where the HUD is expanded and the finger drags upward, or 2, where the HUD is
     * collapsed and the finger points at the indicator; 0 only before start().
     */
    private var phase = 0
    private var startTime = 0L
    private lateinit var ticker: Ticker
    private var fingerScale = 0f
    private lateinit var fingerImage: Image
    private var fingerStartX = 0f
    private var fingerStartY = 0f
    private val interpolator: Interpolator = AccelerateInterpolator()

    /// fingerEndY lies two finger image heights above the parent's origin
    private var fingerEndY = 0f

    private lateinit var descriptionLabel: Label
    private var finished = false
    private var started = false
    private lateinit var closeButton: Label
    /**
     * Must be set through setSavedMode before start() to affect which phase is chosen; the
     * collapsed listener also reads it when deciding whether to finish.
     */
    private var savedMode = FULL_MODE
    /**
     * Milliseconds left before the close button is shown; -1 means no countdown is running.
     */
    private var timeout = -1L
    val finishedEvent = EventDispatcher<Any>()

    /**
     * The phase chosen in start(); it decides whether one transition or a full round trip
     * completes the tutorial.
     */
    private var startPhase = 0

    private val onAfterLayoutListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            layout()
        }
    }

    /**
     * Delegates to the collapsed listener, so expanding and collapsing share one transition
     * routine that checks hud.isExpanded itself.
     */
    private val hudExpandedListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            inspectorFolder.button.isPressed = false
            this@TutorialHudSwipeController.updateFingerVisibility()
            hudCollapsedListener.onEvent(event)
        }
    }

    private val hudCollapsedListener: EventListener<Any> = object : EventListener<Any> {
        override fun onEvent(e: Any) {
            updateFingerVisibility()
            if (phase == 1) {
                if (!hud.isExpanded) {
                    // Started collapsed, was expanded (phase 1), and has now collapsed again, so
                    // the full round trip is done.
                    if (startPhase == 2) {
                        onSwipeComplete()
                        return
                    }
                    phase = 2
                    val metrics = screen.session.stage.metrics
                    fingerImage.scaleX = fingerScale * metrics.scale
                    fingerImage.scaleY = fingerScale * metrics.scale
                    updateDescription()
                }
            } else if (phase == 2) {
                if (hud.isExpanded) {
                    // Written on the controller thread; reaching this point means the user
                    // reopened the HUD.
                    Threads.getController().post { GeneralOptions.isTutorialSwipeDownComplete = true }
                    // Started in phase 1 and has now collapsed and re-expanded, or only the
                    // swipe-down step was requested.
                    if (startPhase == 1 || savedMode == SWIPE_DOWN_MODE) {
                        onSwipeComplete()
                        return
                    }
                    phase = 1
                    // Restarts the 2-second countdown so the close button appears later, unless it
                    // is already visible.
                    if (!closeButton.isVisible) {
                        timeout = 2000L
                    }
                    updateFingerVisibility()
                    animateFinger()
                    updateDescription()
                }
            }
            layout()
        }
    }

    /**
     * Once the user has collapsed the HUD after starting in phase 1, any change to the inspector
     * folder removes the hint text.
     */
    private val inspectorListener = object : EventListener<Any> {
        override fun onEvent(event: Any) {
            if (phase == 2 && startPhase == 1) {
                descriptionLabel.parent?.removeChild(descriptionLabel)
            }
        }
    }

    private val closeButtonListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            if (phase == 1) {
                // The finger animation pushes the bar's progress away from 0 in phase 1, so it is
                // reset before leaving.
                hud.bar.setProgress(0f)
            }
            Threads.getController().post { GeneralOptions.isTutorialSwipeDownCancelled = true }
            finish()
        }
    }

    private val tickerListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            val elapsed = ticker.elapsed
            // The countdown is decreased by the ticker's elapsed value each tick, and the close
            // button is revealed only if the phase is still 1 when it runs out.
            if (timeout != -1L) {
                timeout -= elapsed
                if (timeout < 0L) {
                    timeout = -1L
                    if (phase == 1) {
                        closeButton.isVisible = true
                    }
                }
            }
            if (phase == 1) {
                animateFinger()
            } else if (phase == 2) {
                // Triangle wave over each second of wall-clock time: at 0 ms the alpha is
                // |0-0.5|*1.6+0.2 = 1.0, at 500 ms it is 0.2, so it swings between 0.2 and 1.0.
                val alpha = abs((System.currentTimeMillis() % 1000L).toFloat() / 1000L - 0.5f) * 0.8f * 2.0f + 0.2f
                inspectorFolder.alpha = alpha
            }
        }
    }

    /**
     * Runs on every landscape re-layout and after each phase change; it does nothing once the
     * tutorial has finished, because by then the views have been removed.
     */
    private fun layout() {
        if (finished) return
        val session = screen.session
        val landscape = session.landscape
        val metrics = session.stage.metrics
        val stageWidth = session.stage.width
        val stageHeight = session.stage.height
        val isPortrait = stageWidth < stageHeight

        if (phase == 1) {
            // Restart the animation only when the finger's start x changes
            val position = Point()
            // The finger starts at the centre of the open inspector, otherwise the visible time
            // bar, otherwise the indicator, converted into the finger's parent coordinates.
            if (inspectorFolder.isOpen) {
                position.x = inspector.x + inspector.width / 2f
                position.y = inspector.y + inspector.height / 2f
                inspector.requireParent().localToGlobal(position, position)
            } else {
                if (timeBar.isVisible) {
                    position.x = timeBar.x + timeBar.width / 2f
                    position.y = timeBar.y + timeBar.height / 2f
                    timeBar.requireParent().localToGlobal(position, position)
                } else {
                    position.x = indicator.x + indicator.width / 2f
                    position.y = indicator.y + indicator.height / 2f
                    indicator.requireParent().localToGlobal(position, position)
                }
            }
            fingerImage.requireParent().globalToLocal(position, position)
            if (fingerStartX != position.x) {
                fingerStartX = position.x
                startTime = System.currentTimeMillis()
            }
            fingerStartY = position.y
            fingerEndY = -DisplayUtils.heightOf(fingerImage) * 2
            animateFinger()
        } else if (phase == 2) {
            // Validated first so that its size and position are current before the finger is
            // placed 2*scale below its bottom centre.
            indicator.validate()

            val point = Point(
                indicator.x + indicator.width / 2f,
                indicator.y + indicator.height + 2 * metrics.scale
            )
            indicator.requireParent().localToGlobal(point, point)
            fingerImage.requireParent().globalToLocal(point, point)
            fingerImage.x = point.x
            fingerImage.y = point.y
        }

        descriptionLabel.apply()
        // Caps the text width at 300*scale but keeps a 5*scale margin per side on narrow stages,
        // for example stageWidth 400 and scale 2 gives min(380, 600) = 380.
        checkNotNull(descriptionLabel.format).maxWidth =
            min(stageWidth - 10 * metrics.scale, 300 * metrics.scale)
        descriptionLabel.invalidate()
        descriptionLabel.apply()
        val descriptionX = (stageWidth / 2 - descriptionLabel.width / 2f).toInt()
        var y = (hud.bar.barHeight + landscape.hud.height).toInt()
        // On a phone in landscape, the label goes 25*scale below the time bar instead of below the
        // HUD.
        if (DeviceInfo.isPhone() && !isPortrait) {
            val landscapeTimeBar = landscape.controls.timeBar
            y = (landscapeTimeBar.y + landscapeTimeBar.height + 25 * metrics.scale).toInt()
        }
        // The phase-2 label sits lower (50 vs 25 scaled units), leaving room for the finger under
        // the indicator.
        val labelY = y + ((if (phase == 1) 25f else 50f) * metrics.scale).toInt()
        descriptionLabel.x = descriptionX.toFloat()
        descriptionLabel.y = labelY.toFloat()
        closeButton.apply()
        // Centres the close button on the label's top-right corner.
        closeButton.x = descriptionX + descriptionLabel.width - closeButton.width / 2f
        closeButton.y = labelY - closeButton.height / 2f
    }

    /**
     * Plays a 2000 ms loop measured from startTime, so resetting startTime restarts the gesture
     * from its first frame.
     */
    private fun animateFinger() {
        val scaleFactor = screen.session.stage.metrics.scale
        val elapsedMs = System.currentTimeMillis() - startTime
        if (fingerImage.isVisible) {
            val f = abs((elapsedMs % 2000.0f) / 2000.0f)
            val x = fingerStartX
            val y: Float
            var pressScale = 1.3f
            var progress = 1.0f
            // For f in [0, 0.2) the finger rests at its start at 1.3x scale; in [0.2, 0.4) it
            // shrinks to 1.0 as if pressing (f = 0.3 gives 1.3 - 0.1*0.3/0.2 = 1.15).
            if (f < 0.2) {
                y = fingerStartY
            } else if (f < 0.4) {
                pressScale = 1.3f - (f - 0.2f) * 0.3f / 0.2f
                y = fingerStartY
            } else {
                val interpolation = interpolator.getInterpolation((f - 0.4f) / 0.6f)
                y = fingerStartY + (fingerEndY - fingerStartY) * interpolation
                pressScale = 1f
            }
            fingerImage.x = x
            fingerImage.y = y
            fingerImage.scaleX = fingerScale * pressScale * scaleFactor
            fingerImage.scaleY = fingerScale * pressScale * scaleFactor
            if (f > 0.4 && f < 1.0f) {
                progress = (f - 0.4f) / 0.6f
            }
            // Drags the HUD bar along with the finger: progress 0 or 1 gives 0, and progress 0.5
            // gives (0 - 0.5)*75*scale = -37.5*scale, so the bar dips mid-swipe and springs back.
            hud.bar.setProgress((abs(progress - 0.5f) - 0.5f) * 75 * scaleFactor)
        }
    }

    private fun updateDescription() {
        val description = if (phase == 1) Strings.get("To hide weather information, drag it upwards") else Strings.get("Tap the temperature to reveal weather information")
        descriptionLabel.text = description
    }

    /**
     * The finger is shown whenever the HUD is not collapsed; the early return keeps repeated calls
     * from restarting the animation.
     */
    private fun updateFingerVisibility() {
        val visible = !hud.isCollapsed
        if (fingerImage.isVisible == visible) return
        startTime = System.currentTimeMillis()
        fingerImage.isVisible = visible
        // Stops the phase-2 alpha pulse from leaving the folder partly transparent while the
        // finger is hidden.
        if (phase == 2 && !visible) {
            inspectorFolder.alpha = 1f
        }
    }

    private fun onSwipeComplete() {
        Analytics.logEvent("tut_hud_swipe_done", null)
        finish()
    }

    /**
     * Can run without start() having been called, in which case only the flag is set and the event
     * is fired.
     */
    private fun finish() {
        finished = true
        if (started) {
            started = false
            ticker.tickEvent.remove(tickerListener)
            hud.expandedEvent.remove(hudExpandedListener)
            hud.collapsedEvent.remove(hudCollapsedListener)
            inspectorFolder.alpha = 1f
            inspectorFolder.changedEvent.remove(inspectorListener)
            screen.session.landscape.onAfterLayout.remove(onAfterLayoutListener)

            fingerImage.requireParent().removeChild(fingerImage)

            descriptionLabel.parent?.removeChild(descriptionLabel)

            closeButton.clickEvent.remove(closeButtonListener)
            closeButton.parent?.removeChild(closeButton)
        }
        // Fired on every call, including when finish() was reached without start().
        finishedEvent.fire(null)
    }

    /**
     * Only stores the mode; the stored value matters in start() and in later HUD transitions.
     */
    fun setSavedMode(value: Int) {
        if (savedMode == value) {
            return
        }
        savedMode = value
    }

    fun start() {
        // A second call is only logged; setup still runs again and adds the listeners a second
        // time.
        if (started) {
            Logger.error(IllegalStateException("TutorialHudSwipeController.start() for the second time"))
        }
        started = true
        Analytics.logEvent("tut_hud_swipe_start", null)

        val session = screen.session
        val landscape = session.landscape
        val controls = landscape.controls
        val metrics = session.stage.metrics
        val density = metrics.scale
        finished = false
        hud = landscape.hud
        hud.expandedEvent.add(hudExpandedListener)
        hud.collapsedEvent.add(hudCollapsedListener)

        val panels = landscape.panels
        indicator = panels.indicator
        inspector = panels.inspector
        inspectorFolder = panels.inspectorFolder ?: throw IllegalStateException("Required value was null.")
        inspectorFolder.changedEvent.add(inspectorListener)

        timeBar = controls.timeBar
        fingerScale = FingerScale.value()

        fingerImage = (screen.atlas ?: throw IllegalStateException("Required value was null.")).image("finger")
        fingerImage.pivotX = 72f
        fingerImage.pivotY = 0f
        fingerImage.scaleX = fingerScale * density
        fingerImage.scaleY = fingerScale * density
        landscape.addChild(fingerImage)

        descriptionLabel = Label().apply {
            setBackgroundSkin("alpha")
            setColorSkin("color")
            isEnabled = false

            setFont(metrics.font.size)
            setParentBounds(landscape.bounds)
        }
        landscape.addChild(descriptionLabel)

        closeButton = Label().apply {
            name = "close-button"
            initialize()
            minHeight = 50 * density
            minWidth = 50 * density
        }
        landscape.addChild(closeButton)
        closeButton.isVisible = false
        closeButton.clickEvent.add(closeButtonListener)

        // In full mode with the HUD already expanded, the close button appears after 2 seconds.
        if (savedMode == FULL_MODE) {
            if (hud.isExpanded) {
                timeout = 2000L
            }
        }
        landscape.onAfterLayout.add(onAfterLayoutListener)
        phase = 1
        // A collapsed HUD, or a request for swipe-down only, starts at the tap step; in swipe-down
        // mode an expanded HUD is logged as an error but still gets phase 2.
        if (!hud.isExpanded || savedMode == SWIPE_DOWN_MODE) {
            if (hud.isExpanded) {
                Logger.error(IllegalStateException("Hud is expanded, but SWIPE_DOWN mode requested"))
            }
            phase = 2
        }
        // The phase is recorded before the ticker starts, because the listeners compare it with
        // the current phase.
        startPhase = phase
        updateDescription()
        startTime = System.currentTimeMillis()

        ticker = landscape.core.ticker
        ticker.tickEvent.add(tickerListener)

        updateFingerVisibility()
        layout()
    }

    /**
     * Safe to call repeatedly; it calls finish() only if the tutorial has not already finished.
     */
    fun stop() {
        if (!finished) {
            finish()
        }
    }

    companion object {
        const val FULL_MODE = 0
        const val SWIPE_DOWN_MODE = 1
    }
}
