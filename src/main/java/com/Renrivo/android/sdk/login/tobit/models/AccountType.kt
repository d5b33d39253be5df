/*
 * Three account kinds, each with a fixed integer code.
 */
package com.Renrivo.android.sdk.login.tobit.models

enum class AccountType(val value: Int) {
    MAIN(0),
    INCOGNITO(1),
    GUARDED(2)
}
