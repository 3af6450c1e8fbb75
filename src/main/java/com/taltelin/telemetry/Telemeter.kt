/*
 * Records each event by writing its text form at info level under the tag Telemeter.
 */
package com.taltelin.telemetry

import android.util.Log

/** Stand-in for the telemetry service: each event it is given goes to the log. */
class Telemeter {
    fun record(event: Any) {
        Log.i("Telemeter", event.toString())
    }
}
