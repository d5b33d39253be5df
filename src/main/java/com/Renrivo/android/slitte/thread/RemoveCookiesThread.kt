package com.Renrivo.android.slitte.thread

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.annotation.Keep
import com.renrivo.javaLogger.Log

@Keep
class RemoveCookiesThread(private val mCallback: ValueCallback<Boolean>?) : Thread() {

    override fun run() {
        try {
            // removeAllCookies delivers its callback on the calling thread's Looper, so this
            // thread prepares one and loops until the callback arrives.
            Looper.prepare()
            CookieManager.getInstance().removeAllCookies(ValueCallback<Boolean> { value ->
                try {
                    mCallback?.onReceiveValue(value)
                } finally {
                    Looper.myLooper()?.quit()
                }
            })
            Looper.loop()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(RemoveCookiesThread::class.java.name, e, "delete_cookies failed")
            // Reports false so a waiting caller still gets an answer.
            mCallback?.onReceiveValue(false)
        }
    }
}
