/*
 * Binds one fixed retention policy to the change callback, so calling the instance with no
 * arguments passes that policy on.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.Immutable

@Immutable
internal class SafetyPrivacyRetentionPolicyClick(
    private val onRetentionPolicyChange: (OriginalRetentionPolicy) -> Unit,
    private val policy: OriginalRetentionPolicy,
) : () -> Unit {
    override fun invoke() = onRetentionPolicyChange(policy)
}
