/*
 * Receives JSON call strings from JavaScript in a web view, decodes them with Gson and dispatches
 * them to functions registered in a ChaynsCalls instance. The constructor registers this object as
 * a JavaScript interface under names picked by the environment, and always under the payment name.
 * jsonCall and call both lead to performCallByType, which reads the action from the general or
 * payment field. executeCall then parses the full call, checks its required parameters, gives it
 * chaynsCallExecute and this handler, and runs it. Failures are logged, and all but
 * not-implemented calls are reported to errorListener.
 */
package com.Renrivo.android.chayns.calls

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.ChaynsCallNotImplementedError
import com.Renrivo.android.chayns.calls.action.base.ChaynsCallReturn
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall.ErrorCodes
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall.RegisterErrorListenerCallResponse
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall
import com.Renrivo.android.chayns.calls.commands.IChaynsCallAction
import com.Renrivo.android.chayns.calls.data.CallTypes
import com.Renrivo.android.chayns.calls.data.ICallsWebview
import com.Renrivo.android.chayns.calls.data.ILogger
import com.Renrivo.android.chayns.calls.extensions.getDefaultLogger
import com.Renrivo.android.chayns.calls.processing.ChaynsCallException
import com.Renrivo.android.chayns.calls.processing.deserializers.CallAnnotationDeserializer
import com.Renrivo.android.chayns.calls.processing.serializers.CallAnnotationSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ChaynsCallInterface constructor(private val webView: ICallsWebview,
                                      val chaynsCalls: ChaynsCalls,
                                      private val log: ILogger = ILogger.getDefaultLogger(),
                                      callEnvironment: Environment = Environment.ChaynsApp) {
    /**
     * Set by the host to learn of failed calls; while null, failures are only logged.
     */
    var errorListener: ((RegisterErrorListenerCallResponse) -> Unit)? = null
    /**
     * The custom adapters read RootChaynsCall and write ChaynsCallReturn through the
     * annotation-based deserializer and serializer; getCallByAction and getJSONString depend on
     * them.
     */
    private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(RootChaynsCall::class.java, CallAnnotationDeserializer<RootChaynsCall<*>>())
            .registerTypeAdapter(ChaynsCallReturn::class.java, CallAnnotationSerializer<ChaynsCallReturn>())
            .create()
    
    companion object {
        val TAG = ChaynsCallInterface::class.java.simpleName
        const val JS_INTERFACE_CHAYNS_APP = "ChaynsApp"
        const val JS_INTERFACE_CHAYNS_APP_NEW = "chaynsApp"
        const val JS_INTERFACE_CHAYNS_APP_LOCATION = "chaynsAppLocation"
        const val JS_INTERFACE_PAYMENT = "chaynsPayment"
    }

    
    /**
     * ChaynsApp registers both the capitalised and the lower-case name, so scripts using either
     * reach the same object.
     */
    init {
        when (callEnvironment){
            Environment.ChaynsAppLocation -> {
                webView.addJavascriptInterface(this, JS_INTERFACE_CHAYNS_APP_LOCATION)
            }

            Environment.ChaynsApp -> {
                webView.addJavascriptInterface(this, JS_INTERFACE_CHAYNS_APP)
                webView.addJavascriptInterface(this, JS_INTERFACE_CHAYNS_APP_NEW)
            }
        }

        webView.addJavascriptInterface(this, JS_INTERFACE_PAYMENT)
    }
  
 
  /**
   * Null or empty input returns before any parsing, so nothing is logged or reported. baseCall is
   * declared outside the try so the catch blocks can name the action; it stays null if parsing
   * fails.
   */
  private fun performCallByType(jsonCall: String?, callType: CallType) {
      var baseCall: ActionBaseCall? = null
      if (jsonCall == null || jsonCall.isEmpty()) return
      try {
          baseCall = getBaseCall(jsonCall)

          if (baseCall == null) throw ChaynsCallException("BaseCall may not null", ErrorCodes.INVALID_DATA)

          // The same JSON yields action_2 on the general path and paymentAction on the payment
          // path. If the cast to IChaynsCallAction fails, the generic Exception branch handles it.
          val action: Enum<*>? = when (callType) {
              CallType.General -> baseCall.action_2
              CallType.Payment -> baseCall.paymentAction
          }

          if (action == null) throw ChaynsCallException("Action may not null", ErrorCodes.INVALID_DATA)

          executeCall(jsonCall, action as IChaynsCallAction)
      } catch (e: ChaynsCallNotImplementedError) {
          // Calls that are not implemented are only logged at info level and never reach
          // errorListener.
          log.i(TAG, "Call ${baseCall?.action ?: ""} is not implemented: ${e.message} - Please refer to the documentation.")
      } catch (e: ChaynsCallException) {
          log.e(TAG, "Error while executing call ${baseCall?.action ?: ""}: ${e.message}", e)
          // The numeric code is mapped back to ErrorCodes, with UNKNOWN_ERROR when parseErrorCode
          // finds no match; e.call carries the call id.
          errorListener?.invoke(RegisterErrorListenerCallResponse(jsonCall, e.call, ErrorCodes.parseErrorCode(e.errorCode)
                  ?: ErrorCodes.UNKNOWN_ERROR, e.message ?: ""))
      } catch (e: Exception) {
          log.e(TAG, "Unexpected error while executing call ${baseCall?.action ?: ""}", e)
          // An unexpected exception carries no call id, so -1 is reported.
          errorListener?.invoke(RegisterErrorListenerCallResponse(jsonCall, -1, ErrorCodes.UNKNOWN_ERROR, e.message
                  ?: ""))
          e.printStackTrace()
      }
  }
    
    @Suppress("unused")
    @JavascriptInterface
    fun jsonCall(jsonCall: String?) {
        performCallByType(jsonCall, CallType.General)
    }
    
    /**
     * Entry point for payment calls, which are dispatched by the paymentAction field of the same
     * JSON shape.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun call(jsonCall: String?) {
        performCallByType(jsonCall, CallType.Payment)
    }

    /**
     * Runs a registered function directly by action, without JSON parsing; the result is cast
     * unchecked to T, so a wrong T fails where the caller uses it.
     */
    fun<T> invokeCall(call: IChaynsCallAction, vararg params: Any?):T  {
        return chaynsCalls.executeCall(call.value, arrayOf<Any?>(*params), CallTypes.getCallTypeByAction(call)) as T
    }

    /**
     * Posting to the web view makes loadUrl run on its UI thread whichever thread calls this.
     */
    fun injectJavascript(value: String) {
        webView.post { webView.loadUrl(value) }
    }
    
    /**
     * Does nothing when callback is null or empty. Otherwise it wraps retVal and addJSONParam in a
     * ChaynsCallReturn and serialises it. It then calls the named JavaScript function on the main
     * looper, or logs to the console if that function is undefined.
     */
    fun injectJavascript(callback: String?, retVal: Any?, addJSONParam: Any?) {
        if (callback != null && callback.isNotEmpty()) {
            val ccr = ChaynsCallReturn(addJSONParam, retVal)
            Handler(Looper.getMainLooper()).post {
                webView.evaluateJavascript(
                    "if ($callback != undefined) { $callback(${getJSONString(ccr)}); }" +
                            " else { console.log('Missing _callback'); }", null)
            }
        }
    }
  
  /**
   * A missing required parameter, or an optional-required group whose values are all null, becomes
   * a ChaynsCallException with INVALID_DATA carrying the action id, which performCallByType
   * reports.
   */
  private fun executeCall(jsonCall: String?, action: IChaynsCallAction) {
      val call = getCallByAction(action, jsonCall)
      val callType = CallTypes.getCallTypeByAction(action)

      try {
          if (call.filterRequiredParameters()?.any { it == null } == true) throw UninitializedPropertyAccessException("required prop is null")
          if (call.filterOptionalRequiredParameters()?.let { hasOnlyNullValues(it) } == true) throw UninitializedPropertyAccessException("all optional required props are null")
      } catch (e: UninitializedPropertyAccessException) {
          throw ChaynsCallException(e.message, ErrorCodes.INVALID_DATA, action.value)
      }

      // The call reaches its native implementation through this closure, which looks up the action
      // id in chaynsCalls under the type derived from the action.
      call.chaynsCallExecute = { params: Array<out Any?> ->
          chaynsCalls.executeCall(action.value, params, callType)
      }

      // Assigned before call() runs, so the call already sees this interface as its handler.
      call.handler = this
      call.call()
      log.v(TAG, "Call- ${action.value} - ${call::class.simpleName}")

  }

    /**
     * Deserialises with action.type and unwraps value. A null result, or a value that is not a
     * BaseChaynsCall, raises UNKOWN_CALL.
     */
    private fun getCallByAction(action: IChaynsCallAction, strJSONCall: String?) : BaseChaynsCall {
        val call = gson.fromJson<RootChaynsCall<*>?>(strJSONCall, action.type)

        return call?.value as? BaseChaynsCall ?: throw ChaynsCallException("Could not parse call: ${action.type}", ErrorCodes.UNKOWN_CALL, action.value)
    }
    
    private fun getJSONString(obj: Any?) : String {
        return gson.toJson(obj)
    }
    
    private fun getBaseCall(strJSONCall: String?) : ActionBaseCall? {
        return gson.fromJson(strJSONCall, ActionBaseCall::class.java)
    }

    /**
     * Null returns false, so a call without optional-required parameters passes. An empty array
     * returns true and therefore fails validation; [null, "x"] returns false.
     */
    private fun hasOnlyNullValues(values: Array<out Any?>?): Boolean {
        if (values == null) return false
        values.forEach { if (it != null) return false }
        return true
    }
    
    
    /**
     * Selects which field of ActionBaseCall names the action.
     */
    enum class CallType {
        General,
        Payment
    }

    /**
     * Chooses the JavaScript interface names registered in init.
     */
    enum class Environment {
        ChaynsAppLocation,
        ChaynsApp
    }
    
}
