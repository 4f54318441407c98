/*
 * Turns a batch job and its processed page files into one packaged file through createBatchZip.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.gallabex.fuyin.scanner.pro.batch.BatchJob
import java.io.File

/**
 * toMap copies the live state map, so the helper receives a fixed snapshot of the page files.
 */
fun generateBatchPackage(
    context: Context,
    current: BatchJob,
    processedFiles: SnapshotStateMap<String, File>
): File = createBatchZip(context, current, processedFiles.toMap())
