/*
 * Lazily builds one shared MaterialProjectRepository with double-checked locking: the volatile
 * field publishes the instance to all threads, and the synchronized re-check stops two threads
 * both constructing one.
 */
package com.gallabex.fuyin.scanner.workspace

import android.content.Context
import com.gallabex.fuyin.scanner.workspace.data.MaterialProjectRepository

object WorkspaceRepositoryProvider {
    @Volatile
    private var instance: MaterialProjectRepository? = null

    fun get(context: Context): MaterialProjectRepository =
        instance ?: synchronized(this) {
            instance ?: MaterialProjectRepository(context.applicationContext).also { instance = it }
        }
}
