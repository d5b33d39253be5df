/*
 * Holds a person's name, identifiers and balance figures; every property has a private setter, so
 * outside code can only read it.
 */
package com.Renrivo.android.slitte.models

class Account {
    var dispo: Int = 0
        private set
    var firstName: String? = null
        private set
    var lastName: String? = null
        private set
    var accountBalance: Double = 0.toDouble()
        private set
    var amountAvailable: Double = 0.toDouble()
        private set
    var personId: String? = null
        private set

}
