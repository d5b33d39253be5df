/*
 * Reads the main account and the guarded account list from the LoginManager singleton once, when
 * the object is constructed.
 */
package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount
import com.Renrivo.android.slitte.manager.LoginManager

class CurrentAccounts {
    var mainUser: GuardedAccount? = LoginManager.getInstance().mainAccount
    val guardedAccounts: List<GuardedAccount> = LoginManager.getInstance().guardedAccountList
}
