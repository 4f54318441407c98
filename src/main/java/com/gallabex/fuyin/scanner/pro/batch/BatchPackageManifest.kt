/*
 * Describes a generated batch package and renders it as a numbered plain-text list, marking it
 * incomplete when any entry is not READY.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchPackageManifest(
    val jobId: String,
    val jobTitle: String,
    val generatedAtEpochMillis: Long,
    val entries: List<BatchManifestEntry>,
) {
    /**
     * An empty entry list counts as complete, because all() is true when there are no elements.
     */
    val isComplete: Boolean
        get() = entries.all { it.status == BatchPageStatus.READY }

    fun toPlainText(): String = buildString {
        appendLine("批量材料清单")
        appendLine("任务：$jobTitle")
        appendLine("任务编号：$jobId")
        appendLine("文件数：${entries.size}")
        appendLine("状态：${if (isComplete) "完整" else "存在未完成页面"}")
        appendLine()
        // Entries are numbered from 1 in list order, and each entry's quality messages follow its
        // status, joined by a full-width semicolon.
        entries.forEachIndexed { index, entry ->
            append("${index + 1}. ${entry.fileName} · ${entry.status.displayName()}")
            if (entry.qualityMessages.isNotEmpty()) {
                append(" · ")
                append(entry.qualityMessages.joinToString("；"))
            }
            appendLine()
        }
    }.trimEnd()
}
