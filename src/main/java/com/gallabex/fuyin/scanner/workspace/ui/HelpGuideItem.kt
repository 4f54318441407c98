/*
 * Holds one help article: its topic, title, summary and ordered steps.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal data class HelpGuideItem(
    val id: String,
    val topic: HelpTopic,
    val title: String,
    val summary: String,
    val steps: List<String>,
)
