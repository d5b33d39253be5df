package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for Google Pay's payment result (no registry serves Google Wallet): no payment is ever
 * made here, so a result intent never carries payment data.
 */
public final class PaymentData {
	private PaymentData() {
	}

	public static PaymentData getFromIntent(Intent intent) {
		return null;
	}
}
