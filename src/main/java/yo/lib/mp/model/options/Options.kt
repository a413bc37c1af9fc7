/*
 * Gives access to GeneralOptions and offers one commit point: apply commits prefs and then fires
 * onChange with a "change" event.
 */
package yo.lib.mp.model.options

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import yo.lib.mp.model.Prefs

class Options {
    @JvmField val onChange = EventDispatcher<Event>()

    fun getGeneralOptions(): GeneralOptions = GeneralOptions

    fun apply() {
        Prefs.get().edit().commit()
        onChange.fire(Event("change"))
    }
}
