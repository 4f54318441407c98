/*
 * Shows the scanner UI only after the user has accepted the current privacy policy version. The
 * stored version is read from the "privacy_preferences" shared preferences and compared with
 * POLICY_VERSION. On a mismatch, a consent panel appears instead. Agreeing saves the version and a
 * timestamp, then sets the in-memory flag so ScannerApp appears at once. Opening either legal link
 * stores its asset path, which replaces the panel with a LegalScreen until back is pressed.
 */
package com.gallabex.fuyin.scanner

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import com.gallabex.fuyin.scanner.ui.ScannerApp
import com.gallabex.fuyin.scanner.ui.components.PrivacyConsentPanel
import com.gallabex.fuyin.scanner.ui.screens.LegalScreen
import com.gallabex.fuyin.scanner.ui.theme.ScanCopyTheme
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel

class ScannerActivity : ComponentActivity() {
    private val accepted_policy_version = "accepted_policy_version"
    /**
     * Raising this number makes every stored older acceptance fail the comparison, so the consent
     * panel is shown again.
     */
    private val POLICY_VERSION = 5
    private val viewModel: ScannerViewModel by viewModels()
    private val workspaceViewModel: com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {ScanCopyTheme {val preferences = remember { getSharedPreferences("privacy_preferences",
            MODE_PRIVATE) }
            // A missing key reads as 0, which never equals 5, so a first launch shows the panel.
            var accepted by remember { mutableStateOf(preferences.getInt(accepted_policy_version, 0) == POLICY_VERSION) }
            // This is saveable, so an open legal page survives configuration changes.
            var legalAsset by rememberSaveable { mutableStateOf<String?>(null) }
            if (accepted) {
                ScannerApp(viewModel, workspaceViewModel)
            } else {
                Surface(modifier = Modifier.fillMaxSize()) {
                    if (legalAsset != null) {
                        // Back returns to the consent panel rather than finishing the activity.
                        BackHandler { legalAsset = null }
                        LegalScreen(
                            title = if (legalAsset == "json/yinsi.html") "隐私政策" else "用户协议",
                            assetPath = legalAsset.orEmpty(),
                            "",
                            onBack = { legalAsset = null },
                        )
                    } else PrivacyConsentPanel(
                        onAgree = {
                            preferences.edit().putInt(accepted_policy_version, POLICY_VERSION)
                                .putLong("accepted_policy_time", System.currentTimeMillis()).apply()
                            accepted = true
                        },
                        onDisagree = ::consentDisagree,
                        onPrivacy = { legalAsset = "json/yinsi.html" },
                        onAgreement = { legalAsset = "xieyi.html" },
                    )
                }
            }
        } }
    }
    /**
     * Nothing is written here, so the consent panel appears again on the next launch.
     */
    private fun consentDisagree() { finish() }
}
