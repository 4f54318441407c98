/*
 * Builds a lazy-list item body that looks up the check by index and renders it with
 * SafetyCheckRow.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private fun PrivacyCopyItemRow(items: List<PrivacySafetyCheck>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val check = items[index]
    SafetyCheckRow(check)
}
