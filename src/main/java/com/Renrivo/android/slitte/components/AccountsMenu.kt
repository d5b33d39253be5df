/*
 * Keeps the selection as an account type plus, for guarded accounts only, a person id, and shows
 * the accounts as rows in a vertical panel under the action bar. fetchGuardedAccounts builds the
 * account list and buildRows renders it on the UI thread. switchAccount and
 * setToMainAccountPosition change the selection, write the incognito flag to LoginManager and
 * rebuild the rows. Row i always shows account i, which updateLanguage relies on.
 */
package com.Renrivo.android.slitte.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.sdk.login.tobit.models.AccountType
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.manager.LoginManager

/**
 * The account chooser under the header's profile picture: the main account, the incognito mode and
 * the guarded accounts of the user. It keeps which of them the app uses.
 */
class AccountsMenu(private val activity: SlitteActivity, parent: ViewGroup) {

    private val panel = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        visibility = View.GONE
        // The elevation draws the panel above its siblings in the parent.
        elevation = 8f
    }
    /**
     * In order: the main account if there is one, then incognito, then the guarded accounts.
     */
    private var accounts: List<GuardedAccount> = emptyList()
    private var selectedType = AccountType.MAIN
    /**
     * Null unless a guarded account is selected.
     */
    private var selectedPersonId: String? = null

    val isMainUser: Boolean get() = selectedType == AccountType.MAIN
    val isIncognitoAccount: Boolean get() = selectedType == AccountType.INCOGNITO
    val isGuardedAccount: Boolean get() = selectedType == AccountType.GUARDED
    val isVisible: Boolean get() = panel.visibility == View.VISIBLE

    init {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The top margin places the panel's top edge below the action bar.
        params.topMargin = activity.resources.getDimensionPixelSize(R.dimen.action_bar_height)
        parent.addView(panel, params)
    }

    /**
     * Renews expired guarded tokens, rebuilds the list from the login and then calls [callback].
     */
    fun fetchGuardedAccounts(callback: () -> Unit) {
        val loginManager = LoginManager.getInstance()
        // The token check and the list building run on the calling thread; only the rows and the
        // callback are posted to the UI thread.
        loginManager.checkCurrentGuardedToken()
        val list = ArrayList<GuardedAccount>()
        loginManager.mainAccount?.let { list.add(it) }
        list.add(GuardedAccount(accountType = AccountType.INCOGNITO))
        list.addAll(loginManager.guardedAccountList)
        accounts = list
        activity.runOnUiThread {
            buildRows()
            // Runs after the rows exist, so the callback sees the new list.
            callback()
        }
    }

    private fun buildRows() {
        panel.removeAllViews()
        panel.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
        val inflater = LayoutInflater.from(activity)
        for (account in accounts) {
            val row = inflater.inflate(R.layout.account_item_layout, panel, false)
            row.findViewById<ImageView>(R.id.ivUserProfile).setImageResource(
                if (account.accountType == AccountType.INCOGNITO) R.drawable.incognito else R.drawable.unknown_user
            )
            // The main and incognito rows match on type alone, while a guarded row also needs the
            // person id. So with two guarded accounts, only the one with selectedPersonId is
            // marked.
            val selected = account.accountType == selectedType &&
                (account.accountType != AccountType.GUARDED || account.personId == selectedPersonId)
            row.isSelected = selected
            row.setBackgroundColor(if (selected) ColorManager.getINSTANCE().menuActiveBackground else 0)
            // A null person id is passed as "". For the incognito row that is enough; for any
            // other row, "" matches no account and switchAccount returns early.
            row.setOnClickListener { switchAccount(account.personId ?: "", account.accountType == AccountType.INCOGNITO) }
            panel.addView(row)
        }
        updateLanguage()
    }

    fun show() {
        panel.visibility = View.VISIBLE
    }

    fun hide() {
        panel.visibility = View.GONE
    }

    /** uses the account of [personId] (the main or a guarded one), or the incognito mode */
    fun switchAccount(personId: String, isIncognito: Boolean) {
        val loginManager = LoginManager.getInstance()
        // An unknown person id returns here, before the selection, the flag or the panel change.
        selectedType = when {
            isIncognito -> AccountType.INCOGNITO
            personId == loginManager.mainAccount?.personId -> AccountType.MAIN
            loginManager.guardedAccountList.any { it.personId == personId } -> AccountType.GUARDED
            else -> return
        }
        selectedPersonId = if (selectedType == AccountType.GUARDED) personId else null
        // LoginManager takes the flag as the strings "1" and "0".
        loginManager.incognitoMode = if (isIncognito) "1" else "0"
        hide()
        buildRows()
        // The reload runs after the selection and the rows are updated.
        activity.reloadOnSwitchedAccount(true)
    }

    fun setToMainAccountPosition() {
        selectedType = AccountType.MAIN
        selectedPersonId = null
        LoginManager.getInstance().incognitoMode = "0"
        // The selection and the flag change at once; the rows are rebuilt on the UI thread.
        activity.runOnUiThread { buildRows() }
    }

    /** labels the rows again (after the user or the language changed) */
    fun updateLanguage() {
        activity.runOnUiThread {
            for (i in 0 until panel.childCount) {
                // Rows past the end of the list are skipped. Names join the parts that are not
                // null, so a first name alone is shown without a trailing space.
                val account = accounts.getOrNull(i) ?: continue
                panel.getChildAt(i).findViewById<TextView>(R.id.account_text).text =
                    if (account.accountType == AccountType.INCOGNITO) activity.getString(R.string.accounts_incognito)
                    else listOfNotNull(account.firstname, account.lastname).joinToString(" ")
            }
        }
    }
}
