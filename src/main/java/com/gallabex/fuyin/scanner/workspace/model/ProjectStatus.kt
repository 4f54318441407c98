/*
 * Project states, each carrying the Chinese label shown to users.
 */
package com.gallabex.fuyin.scanner.workspace.model

enum class ProjectStatus(val displayName: String) {
    DRAFT("草稿"),
    READY("待导出"),
    EXPORTED("已导出")
}
