/*
 * Returns the current wall-clock time in epoch milliseconds on each call.
 */
package com.gallabex.fuyin.scanner.workspace.data

private val CurrentTimeMillis: () -> Long = { System.currentTimeMillis() }
