/*
 * Enumerates the ten symbols a template item can carry, CUSTOM among them.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceTemplateSymbol {
    ID_CARD,
    DOCUMENT,
    MULTI_PAGE,
    IMAGE_PDF,
    BANK_CARD,
    PASSPORT,
    PURPOSE,
    RECEIVER,
    DATE,
    CUSTOM
}
