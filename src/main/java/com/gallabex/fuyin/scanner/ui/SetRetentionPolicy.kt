/*
 * Updates the original-retention policy in UI state and persists it under
 * "original_retention_policy_v1" as the name of the enum constant.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.ui.OriginalRetentionPolicy

internal class SetRetentionPolicy(
    private val preferences: SharedPreferences,
    private val retentionPolicy: MutableState<OriginalRetentionPolicy>
) : (OriginalRetentionPolicy) -> Unit {
    override fun invoke(policy: OriginalRetentionPolicy) {
        retentionPolicy.value = policy
        // The policy is stored by name, so renaming a constant changes the stored string.
        preferences.edit().putString("original_retention_policy_v1", policy.name).apply()
    }
}
