/*
 * A LiveData of connectivity status that listens only while it has active observers. Its value
 * stays null until the first callback. Callbacks use postValue because ConnectivityManager
 * delivers them off the main thread.
 */
package com.taltelin.mobile.components.network_notification

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

enum class NetworkStatus { Available, Unavailable }

class NetworkMonitor(context: Context) : LiveData<NetworkStatus?>() {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(NetworkStatus.Available)
        override fun onLost(network: Network) = postValue(NetworkStatus.Unavailable)
    }

    /**
     * Registering on activation and unregistering on deactivation keep the callback registered
     * only while something observes.
     */
    override fun onActive() = connectivityManager.registerDefaultNetworkCallback(callback)

    override fun onInactive() = connectivityManager.unregisterNetworkCallback(callback)
}
