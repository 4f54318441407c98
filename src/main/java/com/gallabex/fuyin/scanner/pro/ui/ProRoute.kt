/*
 * Lists the pro screens and ties each one to the ToolFeature it serves, with no feature used by
 * two routes.
 */
package com.gallabex.fuyin.scanner.pro.ui

import com.gallabex.fuyin.scanner.pro.ToolFeature

enum class ProRoute(val feature: ToolFeature?) {
    /**
     * HUB and APP_LOCK_SETTINGS have no feature, so their feature is null.
     */
    HUB(null),
    APP_LOCK_SETTINGS(null),
    SUBMISSION(ToolFeature.SUBMISSION_PACKAGE),
    PRIVACY(ToolFeature.PRIVACY_COPY),
    BATCH(ToolFeature.BATCH_WORKFLOW),
    OCR(ToolFeature.OCR_SEARCHABLE_PDF),
    PRINT(ToolFeature.PRO_PRINT),
    VAULT(ToolFeature.FAMILY_VAULT),
    ID_PHOTO(ToolFeature.ID_PHOTO),
    PDF(ToolFeature.PDF_TOOLKIT),
}
