package com.taltelin.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ProgressBar
import com.taltelin.mobile.home.HomeActivity
import com.taltelin.mobile.pharmacy.rxtracker.newui.RxTrackerActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start command: runs the app in Robolectric, prints each screen and saves it as a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        startBackend()
        show("home", Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        System.getProperty("patient")?.let { patient ->
            val intent = Intent(app, RxTrackerActivity::class.java).putExtra(RxTrackerActivity.EXTRA_PATIENT_NAME, patient)
            show("rx-tracker", Robolectric.buildActivity(RxTrackerActivity::class.java, intent).setup().get())
        }
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        idleUntil { !root.isShown || root.findViewById<ProgressBar>(R.id.progress_bar)?.isShown != true }
        println("=== $name screen ===")
        texts(root).forEach(::println)
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved target/$name.png")
        }.onFailure { println("no PNG on this machine: $it") }
    }
}
