package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Starts false, so no request counts as pending when the state is created.
 */
private object PermissionRequestInFlightInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
