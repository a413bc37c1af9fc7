package main

import android.app.Application
import android.content.Context
import billing.Billing
import com.squareup.picasso.Picasso
import config.RemoteConfig
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager

/** The app object: the way to the model and the app's context. */
class MainApp : Application() {
    val geo: YoModel get() = YoModel
    private val billing = Billing()

    override fun onCreate() {
        super.onCreate()
        app = this
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
        } catch (e: IllegalStateException) {
            // set by an earlier app object of this process
        }
    }

    fun getContext(): Context = this
    fun getModel(): YoModel = YoModel
    fun getLocationManager(): LocationManager = YoModel.locationManager
    fun getLocationController(): LocationManager = YoModel.locationManager
    fun getRemoteConfig(): RemoteConfig = YoModel.remoteConfig
    fun getBilling(): Billing = billing
    fun getLandscapeManager(): MainApp = this
    /** This app has no live wallpaper service, so its wallpaper is never active. */
    fun isWallpaperActive(): Boolean = false

    /** The landscape chosen for a widget, as stored under "widget.landscapeId"; null when none. */
    fun getSelectedLandscape(): String? = yo.lib.mp.model.Prefs.get().getString("widget.landscapeId", null)

    /** Nothing in this app waits for a guide to finish. */
    fun notifyGuideFinished() {
    }

    companion object {
        private lateinit var app: MainApp

        @JvmStatic fun instance(): MainApp = app
        @JvmStatic fun getInstance(): MainApp = app
        @JvmStatic fun get(): MainApp = app
        fun getContext(): Context = app
    }
}
