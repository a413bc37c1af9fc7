package device

import android.view.ViewConfiguration
import main.MainApp

/** Device form factor: a phone has a smallest screen width under 600dp. */
class DeviceInfo {
    fun isPhone(): Boolean = phone()
    fun isTablet(): Boolean = !phone()

    companion object {
        @JvmField val instance = DeviceInfo()

        fun isPhone(): Boolean = phone()

        // True on devices without a permanent menu key.
        fun hasBottomNavigation(): Boolean = !ViewConfiguration.get(MainApp.get().getContext()).hasPermanentMenuKey()

        // smallestScreenWidthDp does not change with rotation, so a tablet held either way stays a
        // tablet.
        private fun phone(): Boolean = MainApp.get().getContext().resources.configuration.smallestScreenWidthDp < 600
    }
}
