/*
 * The three states a PrivacySafetyCheck can carry in its status.
 */
package com.gallabex.fuyin.scanner.pro.privacy

internal enum class PrivacySafetyStatus {
    READY,
    PLANNED,
    NEEDS_ATTENTION,
}
