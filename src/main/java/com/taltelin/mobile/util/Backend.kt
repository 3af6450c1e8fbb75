/*
 * Blocking HTTP over HttpURLConnection, moved onto the IO dispatcher so that callers can suspend
 * from the main thread.
 */
package com.taltelin.mobile.util

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class Backend(var baseUrl: String) {
    suspend fun call(path: String, method: String = "GET", body: JSONObject? = null, token: String? = null): String =
        withContext(Dispatchers.IO) {
            // baseUrl and path are joined as text, so paths start with "/"; baseUrl is a var, so
            // it can be repointed between calls.
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                // With a token, the request carries an Authorization: Bearer header.
                token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                // Reading responseCode sends the request, and any status outside 200–299 throws: a
                // 404 on GET /lists gives "GET /lists: HTTP 404", which callers handle as
                // IOException.
                if (connection.responseCode !in 200..299) throw IOException("$method $path: HTTP ${connection.responseCode}")
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs on success and on failure alike.
                connection.disconnect()
            }
        }
}

/**
 * Returns each array element as an object; an empty array gives an empty list.
 */
fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
