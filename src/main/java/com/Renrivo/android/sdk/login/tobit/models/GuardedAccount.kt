/*
 * Mutable holder for a guarded account's name, person ID, account data and web token. accountType
 * defaults to GUARDED but can still be reassigned.
 */
package com.Renrivo.android.sdk.login.tobit.models

import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData

data class GuardedAccount(var firstname: String? = null,
                          var lastname: String? = null,
                          var personId: String? = null,
                          var guardedAccountData: GuardedAccountData? = null,
                          var webTokenData: WebTokenData? = null,
                          var accountType: AccountType = AccountType.GUARDED)
