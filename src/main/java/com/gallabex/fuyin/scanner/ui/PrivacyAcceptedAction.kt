/*
 * Chooses the route from privacyAccepted. True calls navigateBack and false calls goHome.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel

internal class PrivacyAcceptedAction(
    private val viewModel: ScannerViewModel,
    private val privacyAccepted: MutableState<Boolean>
) : () -> Unit {
    /**
     * The value is read at call time, not at construction, so the latest state decides.
     */
    override fun invoke() { if (privacyAccepted.value) { viewModel.navigateBack() } else { viewModel.goHome() } }
}
