package com.taltelin.mobile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

val app get() = RuntimeEnvironment.getApplication() as TaltelinApplication

/** Starts the backend stand-in on the settings' port unless it is listening, and resets its data. */
fun startBackend() {
    val port = URL(app.backend.baseUrl).port
    fun listening() = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
    if (!listening()) {
        val process = ProcessBuilder("python3", "stubs/backend.py", "$port")
            .redirectErrorStream(true).redirectOutput(File("target/backend.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        repeat(200) { if (!listening()) Thread.sleep(25) }
    }
    runBlocking { app.backend.call("/reset", "POST", JSONObject()) }
}

/** Runs the main looper until [done], while the app's IO work finishes. */
fun idleUntil(done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun Job.await() = idleUntil { isCompleted }

/** The texts on screen, buttons in brackets. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is android.widget.Button -> listOf("[${view.text}]")
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> listOf()
}

/** The visible view showing [text]. */
fun View.withText(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { runCatching { getChildAt(it).withText(text) }.getOrNull() }
    else -> null
} ?: throw AssertionError("no view shows \"$text\" in ${texts(this)}")

/** The messages that an analytics sink wrote to the log. */
fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
