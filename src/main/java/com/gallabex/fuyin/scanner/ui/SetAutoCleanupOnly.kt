/*
 * Writes the same state and preference key as SetAutoCleanup but never prunes temporary files.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class SetAutoCleanupOnly(
    private val preferences: SharedPreferences,
    private val autoCleanupEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        autoCleanupEnabled.value = enabled
        // Uses the same key as SetAutoCleanup.
        preferences.edit().putBoolean("auto_cleanup_v1", enabled).apply()
    }
}
