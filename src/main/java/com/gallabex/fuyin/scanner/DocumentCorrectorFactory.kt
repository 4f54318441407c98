/*
 * Builds a new HuaweiDocumentCorrector on every call, as a plain factory function.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.processing.HuaweiDocumentCorrector

internal object DocumentCorrectorFactory : () -> HuaweiDocumentCorrector {
    override fun invoke(): HuaweiDocumentCorrector = HuaweiDocumentCorrector()
}
