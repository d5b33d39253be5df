/*
 * Shows a bottom-sheet dialog with an optional title, HTML message, icon, progress bar and row of
 * buttons, configured through the nested Builder. The Builder inflates the layout and creates the
 * dialog straight away, so every Builder call edits views the dialog already owns. build() wires
 * the cancel and dismiss listeners, applies the dark or light colours and sets the content view;
 * it must run before show(), which expands the sheet. The companion tracks the one dialog on
 * screen, so a new show() closes the previous dialog and global recolor or dismiss calls reach it.
 * The animated progress bar queues step requests and plays them one after another.
 */
package com.Renrivo.android.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.Icon
import android.graphics.drawable.LayerDrawable
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.children

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.databinding.NativeDialogBinding
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import kotlin.math.roundToInt

class NativeDialog private constructor(_context: Context, private val binding: NativeDialogBinding, private val builder: Builder): BottomSheetDialog(_context) {

    companion object {
        private const val TAG = "NativeDialog"

        private fun isDarkMode(): Boolean {
            return ColorManager.getINSTANCE()?.mode == ColorManager.MODE.DARK
        }

        /**
         * Set by show() and cleared by dismiss(). At most one NativeDialog is tracked at a time.
         */
        private var visibleDialog: NativeDialog? = null

        fun isDialogOpen(): Boolean {
            return visibleDialog != null
        }

        fun forceViewRecolor() {
            // Goes through the visible dialog's Builder, because the Builder holds the colour
            // logic and the layout binding.
            visibleDialog?.builder?.forceViewRecolor()
        }

        fun dismiss() {
            try {
                visibleDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var mContext: Context
    private var isUpdatingProgress = false

    /**
     * Pending progress steps, each paired with an optional completion callback, played in
     * insertion order while an animation runs.
     */
    private val progressQueue = arrayListOf<Pair<Int, (() -> Unit)?>>()

    init {
        this.mContext = _context
    }

    /**
     * Sets the progress to an absolute value without animation. onFinish runs only when the value
     * exactly equals the bar's max.
     */
    fun updateProgressBar(percentage: Int, onFinish: (() -> Unit)? = null) {
        binding.progressBar.progress = percentage

        if(percentage == binding.progressBar.max && onFinish != null) {
            onFinish.invoke()
        }
    }

    /**
     * Update the progressbar in a animated way
     * @param activity Is needed for showing the updateProgressBar in a non UI Thread
     * @param percentage Progress steps to add; a value <= 0 resets the progressbar
     * @param onFinish Callback
     */
    fun updateProgressBar(activity: Activity, percentage: Int, onFinish: (() -> Unit)? = null, fromQueue: Boolean = false) {
        // Requests are dropped, not queued, while the activity is finishing or the bar is hidden.
        // showProgressBar() must have been called first.
        if(activity.isFinishing) {
            return
        }

        val progressBar = binding.progressBar

        if(progressBar.visibility != View.VISIBLE) {
            return
        }

        if(!fromQueue) {
            progressQueue.add(percentage to onFinish)
        }

        // Only one animation runs at a time. A call made meanwhile only enqueues its step, and the
        // running timer's onFinish replays it.
        if(isUpdatingProgress) {
            return
        }

        isUpdatingProgress = true
        // The queue is never empty here: it was either just added to or refilled before the replay
        // call.
        // A step without its own callback keeps the one handed on from the step before.
        val (finalPercentage, queuedOnFinish) = progressQueue.first()
        // The callback is captured before the timer starts, so it can run once a later queued step
        // pushes the bar to its max.
        val finishCallback = queuedOnFinish ?: onFinish

        try {
            progressQueue.removeAt(0)
        } catch (e: Exception) {}

        activity.runOnUiThread {
            // A reset also discards every pending step. The timer then adds nothing, because
            // finalPercentage minus progressSection is not positive, so the chain stops unless
            // another call arrives.
            if(finalPercentage <= 0) {
                progressBar.progress = 0
                progressQueue.clear()
            }

            var progressSection = 0

            //Advance the progressbar by one step every 10 ms
            val timer = object: CountDownTimer(finalPercentage * 10L, 10L) {
                override fun onTick(millisUntilFinished: Long) {
                    progressSection++
                    progressBar.incrementProgressBy(1)
                }

                override fun onFinish() {
                    isUpdatingProgress = false

                    //Push progressbar forward to target value (in case not all section steps were performed)
                    val distancePercentage = finalPercentage - progressSection
                    if(distancePercentage > 0) {
                        progressBar.incrementProgressBy(distancePercentage)
                    }

                    // Reaching max ends the chain. The callback fires and any remaining queued
                    // steps are left unplayed.
                    if(progressBar.progress >= progressBar.max) {
                        finishCallback?.invoke()
                        return
                    }

                    if(progressQueue.size >= 1) {
                        // Replays the next queued step with fromQueue set so it is not enqueued a
                        // second time. The callback is handed on for steps that have none of their
                        // own.
                        updateProgressBar(activity, progressQueue.first().first, finishCallback, true)
                    }
                }

            }
            timer.start()
        }
    }

    override fun show() {
        //Hide opened WebDialog alert
        WebDialogWrapper.getInstance()?.dismissIfWebDialogShown(null, false)

        //Prevent double NativeDialoges.
        visibleDialog?.let {
            // Closes the dialog that is already showing, so only the newest one stays on screen.
            Companion.dismiss()
        }

        // The context is cast to Activity, so a dialog built from a non-Activity context fails at
        // this cast.
        if((mContext as Activity).isFinishing || (mContext as Activity).isDestroyed) {
            Log.w(TAG, "NativeDialoge activity is finishing", LogData().add("activity", (mContext as Activity).localClassName))
            return
        }

        try {
            // The parent of the layout root exists only after build() has set the content view.
            // Forcing STATE_EXPANDED opens the sheet fully instead of peeking.
            BottomSheetBehavior.from(binding.llNativeDialog.parent as View).state = BottomSheetBehavior.STATE_EXPANDED
            super.show()
        } catch (e: Exception) {
            Log.e(TAG, e, "Showing Native dialog failed")
        }

        visibleDialog = this
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the slot lets isDialogOpen() report false and stops later companion calls from
        // reaching this dialog.
        visibleDialog = null
    }

    class Builder constructor(val _context: Context) {
        /**
         * Inflated once per Builder and shared with the dialog below, so later setter calls change
         * the same views.
         */
        private var binding = NativeDialogBinding.inflate(LayoutInflater.from(_context))
        private var dialog = NativeDialog(_context, binding, this)
        private var isCancelable: Boolean = true
        private var dismissListener: (() -> Unit)? = null
        /**
         * Set by the cancel listener and reset after each dismiss. It tells a user cancel apart
         * from a programmatic dismiss.
         */
        private var wasCanceled: Boolean = false
        private val displayHelper = DisplayHelper(_context)

        fun setTitle(title: String): Builder {
            // A blank title leaves the title view in its layout-defined visibility instead of
            // showing empty text.
            if(title.isNotBlank()) {
                binding.tvNativeDialogTitle.text = title
                binding.tvNativeDialogTitle.visibility = View.VISIBLE
            }

            return this
        }

        fun setMessage(message: String): Builder {
            // The message is parsed as HTML in compact mode, so tags such as bold or line breaks
            // are rendered instead of shown literally.
            binding.tvNativeDialogText.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
            binding.tvNativeDialogText.visibility = View.VISIBLE

            return this
        }

        fun setIcon(icon: Int): Builder {
            binding.ivNativeDialogIcon.setImageIcon(Icon.createWithResource(_context, icon))
            binding.ivNativeDialogIcon.visibility = View.VISIBLE

            return this
        }

        fun setDismissListener(listener: () -> Unit): Builder {
            this.dismissListener = listener

            return this
        }

        fun showProgressBar(): Builder {
            val buttonColor = ContextCompat.getColor(_context, R.color.nativeDialog_dark_buttonBackground)
            // Reuses the button colour's RGB digits behind a fixed alpha prefix: substring(2)
            // drops the two alpha hex digits of the 8-digit string.
            val progressBackground = Color.parseColor("#26" + Integer.toHexString(buttonColor).substring(2))

            binding.progressBar.progressTintList = ColorStateList.valueOf(buttonColor)
            binding.progressBar.progressBackgroundTintList = ColorStateList.valueOf(progressBackground)
            binding.progressBar.visibility = View.VISIBLE

            return this
        }

        /**
         * The click callback receives the built dialog, so it can dismiss it or update its
         * progress. Buttons get their background and text colour only in forceViewRecolor(), which
         * build() calls.
         */
        fun addButton(buttonText: String, onClick: ((dialog: NativeDialog) -> Unit)? = null): Builder {
            val button = Button(_context)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                _context.resources.getDimension(R.dimen.nativeDialog_button_minHeight).roundToInt()
            )

            params.setMargins(
                _context.resources.getDimension(R.dimen.nativeDialog_button_marginLeftRight).roundToInt(),
                _context.resources.getDimension(R.dimen.nativeDialog_button_marginTopBottom).roundToInt(),
                _context.resources.getDimension(R.dimen.nativeDialog_button_marginLeftRight).roundToInt(),
                _context.resources.getDimension(R.dimen.nativeDialog_button_marginTopBottom).roundToInt()
            )

            button.layoutParams = params

            button.setPadding(
                _context.resources.getDimension(R.dimen.nativeDialog_button_paddingLeftRight).roundToInt(),
                0,
                _context.resources.getDimension(R.dimen.nativeDialog_button_paddingLeftRight).roundToInt(),
                0
            )

            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.resources.getDimension(R.dimen.nativeDialog_textSize_button))
            button.text = buttonText
            button.isAllCaps = false

            button.elevation = _context.resources.getDimension(R.dimen.nativeDialog_button_shadowSize)
            button.minWidth = _context.resources.getDimension(R.dimen.nativeDialog_button_minWidth).roundToInt()
            button.minHeight = _context.resources.getDimension(R.dimen.nativeDialog_button_minHeight).roundToInt()

            button.setOnClickListener {
               onClick?.invoke(dialog)
            }

            binding.rlButtons.visibility = View.VISIBLE
            binding.rlCenteredButtons.addView(button)

            return this
        }

        fun forceViewRecolor() {
            // Dark-mode colours are read again on every call, so this can be rerun after the
            // colour mode changes.
            binding.llNativeDialog.setBackgroundColor(if(isDarkMode()) ContextCompat.getColor(_context, R.color.nativeDialog_dark_background) else Color.WHITE)

            binding.tvNativeDialogTitle.setTextColor(if(isDarkMode()) ContextCompat.getColor(_context, R.color.nativeDialog_dark_title) else ContextCompat.getColor(_context, R.color.nativeDialog_light_title))
            binding.tvNativeDialogText.setTextColor(if(isDarkMode()) ContextCompat.getColor(_context, R.color.nativeDialog_dark_message) else ContextCompat.getColor(_context, R.color.nativeDialog_light_message))

            binding.rlCenteredButtons.children.forEach { view ->
                if(view is Button) {
                    view.background = if(isDarkMode()) ContextCompat.getDrawable(_context, R.drawable.native_dialog_button_bg_dark_mode) else ContextCompat.getDrawable(_context, R.drawable.native_dialog_button_bg)
                    view.setTextColor(ContextCompat.getColor(_context, R.color.nativeDialog_buttonText))
                }
            }

            setNavigationBarColor(dialog)

            // When build() calls this, the content view is not yet attached, so the parent is null
            // and only the colours are applied.
            if(binding.llNativeDialog.parent is View) {
                BottomSheetBehavior.from(binding.llNativeDialog.parent as View).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        fun build(): NativeDialog {
            dialog.setOnCancelListener {
                wasCanceled = true
            }

            dialog.setOnDismissListener {
                // The dismiss listener fires only when the dismissal followed a cancel, such as
                // back or an outside touch, not after a plain dismiss() call.
                if(wasCanceled) {
                    dismissListener?.invoke()
                }

                wasCanceled = false
            }

            // isCancelable starts true and no setter in this class changes it.
            dialog.setCanceledOnTouchOutside(isCancelable)
            forceViewRecolor()

            // Must come after forceViewRecolor() and before show(), because show() reads the
            // root's bottom-sheet parent.
            dialog.setContentView(dialog.binding.root)

            return dialog
        }

        private fun setNavigationBarColor(dialog: Dialog) {
            try {
                val dialogWindow: Window? = dialog.window
                // Takes the second value of displayHelper.dimensions and uses it as the top inset
                // of the coloured layer.
                val (_, navigationBarHeight) = displayHelper.dimensions
                val navBackground: LayerDrawable
                val navBorder = GradientDrawable()

                val navColorDrawable = GradientDrawable()
                navColorDrawable.shape = GradientDrawable.RECTANGLE
                navColorDrawable.setColor(if(isDarkMode()) ContextCompat.getColor(_context, R.color.nativeDialog_dark_background) else Color.WHITE)

                // Layer 0 is an empty GradientDrawable, and layer 1 is the background colour inset
                // from the top by navigationBarHeight. So the window background is coloured only
                // below that inset.
                navBackground = LayerDrawable(arrayOf(navBorder, navColorDrawable))
                navBackground.setLayerInsetTop(1, navigationBarHeight)

                dialogWindow?.setBackgroundDrawable(navBackground)
                // Asks the decor view to lay out as if the navigation bar were hidden. Any failure
                // here is only printed, so building still succeeds.
                dialogWindow?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
