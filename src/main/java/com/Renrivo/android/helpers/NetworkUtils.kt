/*
 * Reports connectivity in three ways. getNetworkInfo picks the best connected network from the
 * legacy network list, ranking each one through getType into NetworkType. isNetworkAvailable reads
 * the capabilities of the active network. ping probes a host and publishes the result to
 * pingCheck, which is seeded from isNetworkAvailable() and changed only by ping afterwards.
 * Because pingCheck is a NoCompareMutableStateFlow, emitting the same result again still reaches
 * collectors, where a plain MutableStateFlow would drop an equal value.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow

object NetworkUtils {
	@JvmStatic
	fun getNetworkInfo(_context: Context): NetworkInfo? {
		val cm = _context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		var type = NetworkType.NO_NETWORK
		var networkInfo: NetworkInfo? = null
		for ((_, info) in cm.allNetworkInfo.withIndex()) {
			if (info.isConnected) {
				val newType = getType(info.type, info.subtype)
				// Keeps the connected network whose type has the highest enum ordinal. With Wi-Fi
				// (16) and LTE (15) both connected, Wi-Fi wins; on a tie the first one found
				// stays, because the test is strict. Returns null when nothing is connected.
				if (networkInfo == null || newType.ordinal > type.ordinal) {
					type = newType
					networkInfo = info
				}
			}
		}

		return networkInfo
	}

	@JvmStatic
	fun getType(type: Int, subType: Int): NetworkType {
		// CDMA and 1xRTT share one result, and any subtype or transport not listed maps to
		// NETWORK_TYPE_UNKNOWN.
		return when (type) {
			ConnectivityManager.TYPE_MOBILE -> {
				when (subType) {
					TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkType.CDMA_1xRTT
					TelephonyManager.NETWORK_TYPE_CDMA -> NetworkType.CDMA_1xRTT
					TelephonyManager.NETWORK_TYPE_EDGE -> NetworkType.EGDE
					TelephonyManager.NETWORK_TYPE_EVDO_0 -> NetworkType.CDMA_EVDO_0
					TelephonyManager.NETWORK_TYPE_EVDO_A -> NetworkType.CDMA_EVDO_A
					TelephonyManager.NETWORK_TYPE_GPRS -> NetworkType.GPRS
					TelephonyManager.NETWORK_TYPE_HSDPA -> NetworkType.HSDPA
					TelephonyManager.NETWORK_TYPE_HSPA -> NetworkType.HSPA
					TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkType.HSUPA
					TelephonyManager.NETWORK_TYPE_UMTS -> NetworkType.UMTS
					TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkType.EHRPD
					TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkType.CDMA_EVDO_B
					TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.HSPAP
					TelephonyManager.NETWORK_TYPE_IDEN -> NetworkType.IDEN
					TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.LTE
					// Unknown
					TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkType.NETWORK_TYPE_UNKNOWN
					else -> NetworkType.NETWORK_TYPE_UNKNOWN
				}
			}
			ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
			ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
			else -> NetworkType.NETWORK_TYPE_UNKNOWN
		}
	}

	/**
	 * Entry order is the priority used by getNetworkInfo, which compares ordinals rather than
	 * value, so reordering entries changes which network is picked.
	 */
	enum class NetworkType(val value: Int) {
		NO_NETWORK(0),
		NETWORK_TYPE_UNKNOWN(1),
		IDEN(2),
		GPRS(3),
		EGDE(4),
		CDMA_1xRTT(5),
		CDMA_EVDO_0(6),
		CDMA_EVDO_A(7),
		CDMA_EVDO_B(8),
		UMTS(9),
		EHRPD(10),
		HSDPA(11),
		HSPA(12),
		HSPAP(13),
		HSUPA(14),
		LTE(15),
		WIFI(16),
		ETHERNET(17)
	}

	/**ping thread */
	private val TAG = NetworkUtils::class.java.name
	/** Runs on this host set -Dslitte.netCheckHost=127.0.0.1, so that the checks below stay on this machine. */
	private val netCheckHost: String? = System.getProperty("slitte.netCheckHost")
	/**
	 * Evaluated once, when NetworkUtils is first used; if no app context exists yet, the seed is
	 * false.
	 */
	private val _pingCheck = NoCompareMutableStateFlow(isNetworkAvailable())
	val pingCheck: StateFlow<Boolean> = _pingCheck
	/**
	 * Check the network connection
	 */
	fun isNetworkAvailable(): Boolean {
		val context = SlitteApp.getAppContext() ?: return false
		val cm = SlitteApp.getAppContext()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val network = cm.activeNetwork ?: return false
		val actNw = cm.getNetworkCapabilities(network) ?: return false
		// Either capability is enough, so a network that offers internet but is not yet validated
		// already reports true.
		return (actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				|| actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
	}

	/**
	 * Ping 1.1.1.1 (cloudflare) once, waiting up to timeoutS seconds
	 */
	suspend fun ping(timeoutS: Int): Unit = coroutineScope {
		try {
			val runTime = Runtime.getRuntime()
			// -W takes seconds while the socket fallback takes milliseconds, so timeoutS = 3 gives
			// 3000 ms there. When slitte.netCheckHost is set, it replaces both default targets.
			val proc = runTime.exec("ping -c 1 -W $timeoutS ${netCheckHost ?: "1.1.1.1"}")
			val exitValue = proc.waitFor()
			// Only exit code 1 gets a second attempt over TCP; every other nonzero code is
			// reported as offline at once.
			when (exitValue) {
				// No reply, fall back to a socket connect to the DNS port of 8.8.8.8
				1 -> {
					try {
						Log.w(TAG, "Fallback ping 8.8.8.8")
						val socket = Socket()
						val socketAddress = InetSocketAddress(netCheckHost ?: "8.8.8.8", 53)
						socket.connect(socketAddress, timeoutS * 1000)
						socket.close()
						_pingCheck.emit(true)
					} catch (e: Exception) {
						_pingCheck.emit(false)
					}
				}
				// Ping was okay and there is connected
				0 -> {
					_pingCheck.emit(true)
				}
				// Default no network/connection
				else -> {
					_pingCheck.emit(false)
				}
			}
		} catch (ex: Throwable) {
			// A failure to start or wait for the process emits nothing, so pingCheck keeps its
			// previous value.
			Log.w(TAG, ex, "Failed to ping for offline view check")
		}
	}
}
