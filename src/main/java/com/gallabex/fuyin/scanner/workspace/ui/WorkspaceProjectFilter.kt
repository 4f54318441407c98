/*
 * Status filter choices; ALL skips the status check when filtering.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceProjectFilter { ALL, DRAFT, COMPLETED }
