/*
 * Holds one optional error message for each of name, purpose, recipient and preview.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WatermarkTemplateValidation(
    val nameError: String? = null,
    val purposeError: String? = null,
    val recipientError: String? = null,
    val previewError: String? = null,
) {
    /**
     * The template counts as valid only when all four messages are null.
     */
    val isValid: Boolean
        get() = nameError == null &&
            purposeError == null &&
            recipientError == null &&
            previewError == null
}
