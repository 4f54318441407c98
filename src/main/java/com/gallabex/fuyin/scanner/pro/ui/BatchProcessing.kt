/*
 * Processes one batch page, first parsing its string source reference into a Uri.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.net.Uri

fun processBatchPageResult(
    context: Context,
    sourceRef: String,
    pageId: String
): Result<ProcessedBatchImage> = processBatchImage(context, Uri.parse(sourceRef), pageId)
