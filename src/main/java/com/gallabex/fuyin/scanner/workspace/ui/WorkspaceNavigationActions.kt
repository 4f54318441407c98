/*
 * Groups the section-switch and settings callbacks into one Compose-stable value.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.Stable

@Stable
internal data class WorkspaceNavigationActions(
    val onSectionSelected: (WorkspaceSection) -> Unit,
    val onOpenSettings: () -> Unit,
)
