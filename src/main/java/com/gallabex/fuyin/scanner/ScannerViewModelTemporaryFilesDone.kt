/*
 * Ends the temporary-file clearing flow by calling goHome and nothing else.
 */
package com.gallabex.fuyin.scanner

internal fun ScannerViewModel.finishTemporaryFileClear() {
    goHome()
}
