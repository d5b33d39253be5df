package com.Renrivo.android.slitte.data.model

/**
 * The green pass of the logged-in user as the wallet service returns it (read by Gson); the widgets
 * show it from the copy that WalletManager stores.
 */
data class WalletGreenPass(
    val user: User? = null,
    val greenPassVaccinationQrCode: String = "",
    val currentLevel: Level? = null,
) {
    data class User(
        val personId: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val birthday: String? = null,
    )

    /**
     * The access rule the pass meets; each rule includes the weaker ones (3G < 3G+ < 2G < 2G+).
     */
    data class Level(val value: Int = 0) {
        fun isThreeG() = value >= 1
        fun isThreeGPlus() = value >= 2
        fun isTwoG() = value >= 3
        fun isTwoGPlus() = value >= 4
    }
}
