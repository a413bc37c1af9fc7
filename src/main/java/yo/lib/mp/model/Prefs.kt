/*
 * Reads and writes typed values in the app's private "yo" SharedPreferences. Pref is a property
 * delegate: the type of its default chooses the getter, and the type of the written value chooses
 * the putter. Anything that is not a Boolean, Long or Int is handled as a String.
 */
package yo.lib.mp.model

import android.content.Context
import android.content.SharedPreferences
import main.MainApp
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The app's one SharedPreferences file, read on every access. */
object Prefs {
    @JvmStatic fun context(): Context = MainApp.getContext()
    @JvmStatic fun get(): SharedPreferences = context().getSharedPreferences("yo", Context.MODE_PRIVATE)
}

@Suppress("UNCHECKED_CAST")
class Pref<T>(private val key: String, private val def: T) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val p = Prefs.get()
        // A null default falls through to the string branch, because null matches none of the is
        // checks.
        return when (def) {
            is Boolean -> p.getBoolean(key, def)
            is Long -> p.getLong(key, def)
            is Int -> p.getInt(key, def)
            else -> p.getString(key, def as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val e = Prefs.get().edit()
        // Here the branch follows the value being written, not the default.
        when (value) {
            is Boolean -> e.putBoolean(key, value)
            is Long -> e.putLong(key, value)
            is Int -> e.putInt(key, value)
            else -> e.putString(key, value as String?)
        }
        e.apply()
    }
}
