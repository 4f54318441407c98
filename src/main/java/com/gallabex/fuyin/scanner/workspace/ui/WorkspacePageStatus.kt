/*
 * Three states a workspace page can be in, from ready to attention-needed.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspacePageStatus {
    READY,
    PROCESSING,
    NEEDS_ATTENTION,
}
