/*
 * Nests two persisted flags, reached through UiOptions.hud.inspector: HUD visibility, which
 * defaults to shown, and inspector visibility, which defaults to hidden.
 */
package yo.lib.mp.model.options

import yo.lib.mp.model.Pref

object UiOptions {
    val hud = Hud

    object Hud {
        var isVisible by Pref("ui.hud.visible", true)
        val inspector = Inspector
    }

    object Inspector {
        var isVisible by Pref("ui.hud.inspector.visible", false)
    }
}
