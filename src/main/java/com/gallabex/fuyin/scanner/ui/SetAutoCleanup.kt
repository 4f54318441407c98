/*
 * Updates the auto-cleanup flag in UI state, persists it under "auto_cleanup_v1", and prunes
 * expired temporary files immediately when the flag is turned on.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel

internal class SetAutoCleanup(
    private val preferences: SharedPreferences,
    private val viewModel: ScannerViewModel,
    private val autoCleanupEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        autoCleanupEnabled.value = enabled
        // apply() writes to disk asynchronously, so the UI state changes before the write
        // finishes.
        preferences.edit().putBoolean("auto_cleanup_v1", enabled).apply()
        // Only switching the flag on triggers pruning; switching it off does nothing else.
        if (enabled) {
            viewModel.pruneExpiredTemporaryFiles()
        }
    }
}
