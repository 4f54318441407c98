package com.gallabex.fuyin.scanner

import android.os.Looper
import androidx.core.content.FileProvider
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import org.robolectric.Shadows.shadowOf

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

/** Runs the main looper, where viewModelScope work lands, until the state meets [condition]. */
fun ScannerViewModel.awaitState(condition: (ScanUiState) -> Boolean): ScanUiState {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition(state.value)) return state.value
        Thread.sleep(10)
    }
    error("timed out in ${state.value}")
}
