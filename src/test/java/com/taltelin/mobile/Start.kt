/*
 * Drives the app under Robolectric with native graphics and collects what each screen shows.
 * start() makes sure the local backend is running and reset, then builds the home activity, and
 * the Rx tracker too if a "patient" system property is set. For each screen, show() waits for
 * loading to end, prints the visible texts and writes a PNG under target/. The top-level helpers
 * are shared with the tests: call startBackend before anything touches app.backend, and use await
 * or idleUntil so that work posted to the main looper gets to run.
 */
package com.taltelin.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.taltelin.mobile.home.HomeActivity
import com.taltelin.mobile.pharmacy.rxtracker.newui.RxTrackerActivity
import java.io.File
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** The README's start command (prints each screen, saves it as a PNG), and the tests' helpers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // The backend must be up and reset before setup(), because activities may fetch data as
        // they are created.
        startBackend()
        show("home", Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        // The Rx tracker screen is built only for runs with -Dpatient=..., whose value becomes the
        // patient-name extra.
        System.getProperty("patient")?.let { patient ->
            val intent = Intent(app, RxTrackerActivity::class.java).putExtra(RxTrackerActivity.EXTRA_PATIENT_NAME, patient)
            show("rx-tracker", Robolectric.buildActivity(RxTrackerActivity::class.java, intent).setup().get())
        }
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        // Done when no progress_bar view exists or it is not shown; idleUntil throws if it stays
        // visible.
        idleUntil { root.findViewById<ProgressBar>(R.id.progress_bar)?.isShown != true }
        println("=== $name screen ===")
        texts(root).forEach(::println)
        // A failed bitmap or file write is printed instead of failing the run, for example a
        // zero-sized, unlaid-out root or a missing target/ directory.
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved target/$name.png")
        }.onFailure { println("no PNG: $it") }
    }
}

/**
 * The cast throws if the Robolectric application is not TaltelinApplication.
 */
val app get() = RuntimeEnvironment.getApplication() as TaltelinApplication

/** Starts the backend stand-in unless it is listening, and resets its data. */
fun startBackend() {
    val port = URL(app.backend.baseUrl).port
    // A successful TCP connect on localhost counts as listening, and the socket is closed at once.
    fun listening() = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
    if (!listening()) {
        val process = ProcessBuilder("python3", "stubs/backend.py", "$port")
            .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
        // Only a process this JVM started is destroyed at exit; a server that was already
        // listening is reused and left running.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls for at most 200 × 25 ms = 5 s and goes on even if it never listens, so the reset
        // call below is then what fails.
        repeat(200) { if (!listening()) Thread.sleep(25) }
    }
    // Every caller gets the backend's data reset, so tests do not see each other's changes.
    runBlocking { app.backend.call("/reset", "POST", JSONObject()) }
}

/** Runs the main looper until [done], while the app's IO work finishes. */
fun idleUntil(done: () -> Boolean) {
    // Each round idles the main looper and then sleeps 10 ms, which gives background IO about 4 s
    // to post its results.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling once more after done() runs the callbacks that the last step posted before the
        // caller asserts.
        if (done()) return shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/**
 * Waits by polling rather than suspending, so main-looper work that the job depends on keeps
 * running.
 */
fun Job.await() = idleUntil { isCompleted }

/**
 * Walks depth-first and skips whole INVISIBLE or GONE subtrees. Button is tested before TextView
 * because it is a TextView, and buttons come out bracketed. Empty texts are dropped.
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is android.widget.Button -> listOf("[${view.text}]")
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> listOf()
}

fun View.withText(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    // A child's miss throws, and runCatching turns that into null so the search goes on; only the
    // outermost call's AssertionError escapes, listing the visible texts.
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { runCatching { getChildAt(it).withText(text) }.getOrNull() }
    else -> null
} ?: throw AssertionError("no view shows \"$text\" in ${texts(this)}")

/**
 * Returns only the messages that ShadowLog captured under the given tag.
 */
fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
