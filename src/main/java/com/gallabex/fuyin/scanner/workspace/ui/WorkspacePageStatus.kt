package com.gallabex.fuyin.scanner.workspace.ui

/**
 * Any new entry must be handled by every exhaustive when over this enum.
 */
internal enum class WorkspacePageStatus {
    READY,
    PROCESSING,
    NEEDS_ATTENTION,
}
