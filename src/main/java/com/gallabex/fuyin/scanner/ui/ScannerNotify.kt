/*
 * Wraps the view model as a string callback forwarding each message to notify.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ScannerNotify(private val receiver: ScannerViewModel) : (String) -> Unit {
    override fun invoke(message: String) = receiver.notify(message)
}
