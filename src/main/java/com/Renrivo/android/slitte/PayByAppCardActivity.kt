package com.Renrivo.android.slitte

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the pay-by-app card: the QR code image (INTENT_QR_CODE_DATA, encoded image bytes) and the
 * user's name (INTENT_USERNAME_DATA). A tap closes it.
 */
class PayByAppCardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paybyappcard)
        intent?.getByteArrayExtra("INTENT_QR_CODE_DATA")?.let { bytes ->
            findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        }
        findViewById<TextView>(R.id.tvQRCodeUserName).text = intent?.getStringExtra("INTENT_USERNAME_DATA")
        findViewById<android.view.View>(R.id.rlPayByAppCard).setOnClickListener { finish() }
    }
}
