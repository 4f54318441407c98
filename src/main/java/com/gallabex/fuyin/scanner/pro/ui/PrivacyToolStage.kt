/*
 * Steps of the privacy copy tool; loading a new image sets it back to PICK.
 */
package com.gallabex.fuyin.scanner.pro.ui

internal enum class PrivacyToolStage {
    PICK,
    EDIT,
    CONFIRM,
    RESULT,
}
