/*
 * Checks what the heater and bike online auth factories answer with no user logged in and no
 * backend reachable. Each test hands executeAuth a callback that puts whatever arrives into a
 * blocking queue: the response, a "no response" marker for null, or the error's type. The test
 * then waits up to ten seconds for the first element, and a timeout yields null and fails the
 * assertion. The heater call, though marked qa, ends in an authentication error. The bike call
 * gets back the very response cached earlier for a bundle with the same values.
 */
package com.Renrivo.android.slitte.web

import com.Renrivo.android.chayns.calls.action.general.BikeControlCall
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.data.model.HeaterControlAuthResponse
import com.Renrivo.android.slitte.web.call.bike.BikeCachingFactory
import com.Renrivo.android.slitte.web.call.bike.BikeOnlineAuthFactory
import com.Renrivo.android.slitte.web.call.heater.ChaynsHeaterOnlineAuthFactory
import com.google.gson.Gson
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The backend authentication of the device-control factories, with no user logged in and no
 * backend reachable.
 */
@RunWith(StartupTestRunner::class)
class DeviceControlAuthTest {

    @Test
    fun heaterControlOnTheQaBackendStillNeedsTheUsersToken() {
        // Gson fills the call from the same JSON fields a web page sends; "qa" is true.
        val call = Gson().fromJson("""{"deviceId":"heater-1","qa":true,"callback":"window.cb"}""", HeaterControlCall::class.java)
        // A blocking queue lets the test wait for a callback that may come from another thread.
        val answers = LinkedBlockingQueue<Any>()
        ChaynsHeaterOnlineAuthFactory().executeAuth(call, object : HeaterControlAuthResponse.Callback {
            override fun onResponseReceived(authResponse: HeaterControlAuthResponse?) {
                answers.add(authResponse ?: "no response")
            }

            override fun onError(e: HeaterControlCall.HeaterControlResult.HeaterException) {
                answers.add(e.type)
            }
        })
        // The heater error's type is the numeric value of the progress error type.
        assertEquals(ProgressErrorType.AUTHENTICATE_ERROR.numVal, answers.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun bikeWithoutTheBackendGetsItsEarlierAnswer() {
        val action = BikeActionBundle("bike-1", 7, false, 1, null, false)
        val earlier = BikeControlAuthResponse(bikeType = 1, bikeKey = "KEY")
        // Seeds the cache with a known answer for this bike and action.
        BikeCachingFactory.getInstance().addOrUpdateEntry(BikeBookingCacheEntry(action, earlier))
        val answers = LinkedBlockingQueue<Any>()
        // A separate bundle with the same values, so the cache lookup matches by value, not by the
        // instance stored.
        BikeOnlineAuthFactory().executeAuth(BikeActionBundle("bike-1", 7, false, 1, null, false), object : BikeControlAuthResponse.Callback {
            override fun onResponseReceived(response: BikeControlAuthResponse?) {
                answers.add(response ?: "no response")
            }

            override fun onError(exception: BikeControlCall.BikeControlCallResult.BikeException) {
                answers.add(exception.type)
            }
        })
        // assertSame: the cached object itself comes back, not an equal copy.
        assertSame(earlier, answers.poll(10, TimeUnit.SECONDS))
    }
}
