package com.gallabex.fuyin.scanner.privacy

import android.content.Context

/**
 * Switches on the document-correction SDK, which may run only after the user has agreed to the
 * privacy policy. ScannerApp calls initialize once consent is given; withdrawing consent exits
 * the app, so the flag starts off again on the next launch.
 */
object PrivacySdkInitializer {
    @Volatile
    var documentCorrectionEnabled = false
        private set

    fun initialize(context: Context) {
        documentCorrectionEnabled = true
    }
}
