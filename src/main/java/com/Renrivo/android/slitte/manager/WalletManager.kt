/*
 * Fetches the logged-in user's green pass over HTTP and delivers it to a caller-supplied callback.
 * requestGreenPassInfo checks login state and web token, then enqueues an authorized GET on the
 * shared OkHttp client. The asynchronous response either yields null, for a transport error, an
 * error status or an empty or unparsable body, or is parsed by Gson into WalletGreenPass. A parsed
 * pass is kept in walletGreenPass and its JSON is saved to private shared preferences.
 * cancelAllRequests stops in-flight calls through the same client's dispatcher, and getInstance
 * hands out one shared manager.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.WalletGreenPass
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class WalletManager {
   /**
    * One client serves every request, so cancelAllRequests can reach all of them through this
    * client's dispatcher.
    */
   private var client = OkHttpClient.Builder().build()

   private var requestList = arrayListOf<String>()

   private var requestCancelled = false

   /**
    * Holds the last successfully parsed pass. Every network outcome other than a successful parse
    * resets it to null, so a failed refresh does not leave an old pass here.
    */
   var walletGreenPass: WalletGreenPass? = null

   private var paymentProcessorId: String = "paymentProcessor"

   companion object {
      private const val TAG = "WalletManager"

      /**
       * Preferences file name and key under which the JSON copy of the parsed pass is stored.
       */
      const val WALLET_GREENPASS = "WALLET_GREENPASS"
      const val WALLET_GREENPASS_ITEM = "WALLET_GREENPASS_ITEM"

      /**
       * The query flags ask the endpoint for vaccinations, tests, PCR tests, recovery, level and
       * user data in one response.
       */
      private const val greenPassUrl = "https://greenpass.example/Info/1?" +
              "ShouldGetVaccinations=true&" +
              "ShouldGetTest=true&" +
              "ShouldGetPcrTest=true&" +
              "ShouldGetRecovery=true&" +
              "ShouldGetLevel=true&" +
              "ShouldGetUserData=true"

      private const val greenPassShareUrl =
         "https://greenpass.example/Sharing/wallet/%s"

      private const val chaynsCodePersonUrl =
         "https://webapi.example/ChaynsCodeAdministration/v1.0/ChaynsCode/Person"

      private const val ownPaymentProcessorUrl =
         "https://webapi.example/AccountService/v1.0/opm/PaymentData?personId=%s"

      private const val paymentProcessorUrl =
         "https://webapi.example/paymentprocessors/opm/coupon/assigned?withcouponimages=true"

      private const val reservationUrl =
         "https://webapi.example/AccountService/v1.0/Reservation/Reservation"

      private const val pkPassUrl =
         "https://webapi.example/WalletImport/v1.0/pkpass/%s"

      var INSTANCE: WalletManager? = null

      /**
       * Creates the manager on the first call and returns that same instance on later calls.
       */
      fun getInstance(): WalletManager {

         if (INSTANCE == null) {
            INSTANCE = WalletManager()
         }

         try {
            return INSTANCE as WalletManager
         } catch (e: Exception) {
            e.printStackTrace()
         }

         return WalletManager()
      }
   }

   fun requestGreenPassInfo(activity: Context, walletCallback: Callback<WalletGreenPass?>) {
      // Without a login no request is sent and the callback gets null at once, on the caller's
      // thread.
      if (!LoginManager.getInstance().isLoggedIn) {
         walletCallback.callback(null)
         return
      }

      Log.d(TAG, "RequestGreenPassInfo", LogData())

      // Clears per-call bookkeeping so each new request starts uncancelled.
      requestList = arrayListOf()
      requestCancelled = false

      val webToken = LoginManager.getInstance().webToken

      // An expired token is treated like a missing one, so the server never sees a stale bearer
      // token.
      if (webToken == null || LoginManager.getInstance().isWebTokenExpired) {
         Log.w(TAG, "RequestGreenPassInfo. Missing token or expired")
         walletCallback.callback(null)
         return
      }

      val request: Request = Request.Builder()
         .addHeader("Content-Type", "application/json")
         .addHeader("User-Agent", SlitteApp.getUserAgent())
         .addHeader("Authorization", "Bearer $webToken")
         .url(ServerURL.rest(greenPassUrl))
         .get()
         .build()

      // enqueue returns immediately, and the overrides below run later on an OkHttp background
      // thread, not the caller's thread.
      client.newCall(request).enqueue(object : okhttp3.Callback {
         override fun onFailure(call: Call, e: IOException) {
            e.printStackTrace()
            Log.w(TAG, e, "RequestGreenPassInfo. OnFailure")
            walletGreenPass = null
            walletCallback.callback(null)
         }

         override fun onResponse(call: Call, response: Response) {
            val logData = LogData()
               .add("code", response.code)
               .add("message", response.message)

            //not authorized
            if (response.code == 401) {
               Log.w(TAG, "RequestGreenPassInfo. OnResponse 401", logData)
               response.close()
               walletCallback.callback(null)
               walletGreenPass = null
               return
            }

            // Any status of 300 or more counts as failure, for example 404 or 500, while 2xx
            // responses go on to body parsing.
            if (response.code >= 300) {
               Log.e(TAG, "RequestGreenPassInfo. OnResponse request not successful", logData)
               response.close()
               walletGreenPass = null
               walletCallback.callback(null)
               return
            }

            // string() reads the whole body and closes the response, so the paths below need no
            // explicit close.
            val responseBody = response.body?.string()

            if (responseBody == null) {
               Log.e(TAG, "RequestGreenPassInfo. OnResponse missing body", logData)
               walletGreenPass = null
               walletCallback.callback(null)
               return
            }

            // A success status with an empty body, such as 204, means no pass and is not logged.
            if (responseBody.isEmpty()) {
               walletGreenPass = null
               walletCallback.callback(null)
               return
            }

            // The callback receives the pass before the preferences write. Malformed JSON makes
            // Gson throw, which the catch turns into a null result.
            try {
               val type = object : TypeToken<WalletGreenPass>() {}.type
               // This local shadows the field, hence the qualified this@WalletManager on the next
               // line.
               val walletGreenPass: WalletGreenPass = Gson().fromJson(responseBody, type)
               this@WalletManager.walletGreenPass = walletGreenPass
               walletCallback.callback(walletGreenPass)

               val itemString: String = Gson().toJson(walletGreenPass)
               val sharedPrefs =
                  activity.getSharedPreferences(WALLET_GREENPASS, Context.MODE_PRIVATE)

               sharedPrefs.edit().putString(WALLET_GREENPASS_ITEM, itemString).apply()
            } catch (e: Exception) {
               e.printStackTrace()
               Log.e(TAG, e, "RequestGreenPassInfo. OnResponse exception", logData)
               walletGreenPass = null
               walletCallback.callback(null)
            }
         }
      })
   }

   /**
    * Cancelled calls report through onFailure, so their callbacks receive null.
    */
   fun cancelAllRequests() {
      requestCancelled = true
      client.dispatcher.cancelAll()
   }

}
