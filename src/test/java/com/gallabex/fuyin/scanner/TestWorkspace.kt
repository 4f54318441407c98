package com.gallabex.fuyin.scanner

import androidx.core.content.FileProvider
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider

/**
 * The workspace repository provider and FileProvider's path cache live once per process, but each
 * Robolectric test has its own files and cache directories: call this before a test builds a view
 * model, so it opens a fresh workspace and hands out its own files.
 */
fun resetWorkspaceRepository() {
    WorkspaceRepositoryProvider::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(WorkspaceRepositoryProvider, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
