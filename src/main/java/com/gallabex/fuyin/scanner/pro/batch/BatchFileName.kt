package com.gallabex.fuyin.scanner.pro.batch

/** Defines BatchFileName type. */
data class BatchFileName(val pageId: String, val fileName: String)
