/*
 * Sends the current web token to every reachable Wear node that advertises the login capability,
 * so a connected watch gets the phone's login. updateWearLogin returns early without Play
 * Services, or when neither the Wear OS companion app nor the Samsung watch plugin package is
 * installed. The detected versions serve only as context in the error log. The token is read on
 * the caller's thread, then a background thread blocks on the capability lookup and sends one
 * message per node.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import com.Renrivo.android.slitte.SlitteApp
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Wearable
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

object WearManager {

   private const val TAG = "WearManager"

   /**
    * The capability name is what watches must advertise, and the message path is the same name
    * with a leading slash.
    */
   private const val loginCapabilityInfoName = "remote_chayns_login_watch"

   private const val loginCapabilityInfoPath = "/$loginCapabilityInfoName"

   fun updateWearLogin(context: Context) {
      if (!SlitteApp.isGooglePlayServicesAvailable()) {
         return
      }

      // These -1 values stay in the error log for any version that could not be read.
      var googlePlayServiceVersion = -1
      var wearOS = false
      var wearOSVersion = "-1"
      var watchManagerVersion = "-1"

      try {
         val appContext = SlitteApp.appContext!!
         // getPackageInfo throws when the package is missing, and the catch then leaves wearOS
         // false.
         val wearOSPackage = appContext.packageManager.getPackageInfo("com.google.android.wearable.app", 0)
         wearOSVersion = wearOSPackage.versionName ?: "-1"
         wearOS = true
      } catch (e: Exception) {
         e.printStackTrace()
         Log.d(TAG, e, "No WearOS by Google found")
      }

      try {
         val appContext = SlitteApp.appContext!!
         val watchManagerPackage = appContext.packageManager.getPackageInfo("com.samsung.android.waterplugin", 0)
         watchManagerVersion = watchManagerPackage.versionName ?: "-1"
      } catch (e: Exception) {
         e.printStackTrace()
         Log.d(TAG, e, "No WatchManager by Samsung found")
         // Returns only when both the Wear OS app and the Samsung plugin are absent. Either one
         // alone lets the update go on.
         if (!wearOS) return
      }

      try {
         googlePlayServiceVersion = SlitteApp.getGooglePlayServiceVersion()
      } catch (e: Exception) {
         e.printStackTrace()
         Log.e(TAG, e, "Failed to get googlePlayServiceVersion for update")
      }

      // With an expired token this is null, so watches get the message with null data.
      val webToken: String? = if (!LoginManager.getInstance().isWebTokenExpired) LoginManager.getInstance().webToken else null

      //run on a background thread, because Tasks.await blocks
      Thread {
         try {
            val task = Wearable.getCapabilityClient(context)
               .getCapability(loginCapabilityInfoName, CapabilityClient.FILTER_REACHABLE)
            val capabilityInfo = Tasks.await(task)
            val connectedNodes = capabilityInfo.nodes
            // No reachable node that advertises the capability means nothing is sent.
            if (connectedNodes == null || connectedNodes.isEmpty()) return@Thread
            for (node in capabilityInfo.nodes) {
               val wearMessageTask = Wearable.getMessageClient(context)
                  .sendMessage(node.id, loginCapabilityInfoPath, webToken?.encodeToByteArray())
               // The listeners are empty, so send results are not checked.
               wearMessageTask.addOnSuccessListener { }
               wearMessageTask.addOnFailureListener { }
            }
         } catch (e: Exception) {
            e.printStackTrace()
            // Failures of Tasks.await, such as an execution or interruption error, end up here
            // together with the detected versions.
            Log.e(TAG, e, "Update WearLogin failed", LogData()
               .add("gps", googlePlayServiceVersion)
               .add("wearOS", wearOSVersion)
               .add("watchManager", watchManagerVersion))
         }
      }.start()
   }
}
