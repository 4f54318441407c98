package com.gallabex.fuyin.scanner.pro.batch

/** Defines BatchManifestEntry type. */
data class BatchManifestEntry(
    val pageId: String,
    val fileName: String,
    val status: BatchPageStatus,
    val qualityMessages: List<String>,
)
