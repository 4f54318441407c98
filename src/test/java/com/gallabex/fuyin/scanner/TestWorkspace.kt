package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider

/**
 * The provider keeps one repository per process, but each Robolectric test has its own files
 * directory: call this before a test builds a view model, so it opens a fresh workspace.
 */
fun resetWorkspaceRepository() {
    WorkspaceRepositoryProvider::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(WorkspaceRepositoryProvider, null)
}
