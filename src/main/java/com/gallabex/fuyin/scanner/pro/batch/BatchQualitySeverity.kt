/*
 * The declaration order ranks severity for summary sorting, with BLOCKING highest.
 */
package com.gallabex.fuyin.scanner.pro.batch

enum class BatchQualitySeverity {
    INFO,
    WARNING,
    BLOCKING,
}
