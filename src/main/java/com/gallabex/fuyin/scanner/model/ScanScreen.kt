/*
 * Seventeen screen destinations, HOME through EXPORT_SUCCESS, with ordinals in declaration order.
 */
package com.gallabex.fuyin.scanner.model

/** 页面导航状态。 */
enum class ScanScreen {
    HOME,
    PROJECTS,
    TEMPLATES,
    PRO_TOOLS,
    MATERIAL_TOOLS,
    PROJECT_DETAIL,
    CAPTURE,
    CROP,
    PAGE_ORGANIZER,
    LAYOUT,
    EXPORT_HISTORY,
    SETTINGS,
    SECURITY_CENTER,
    HELP_CENTER,
    FEEDBACK,
    LEGAL,
    EXPORT_SUCCESS
}
