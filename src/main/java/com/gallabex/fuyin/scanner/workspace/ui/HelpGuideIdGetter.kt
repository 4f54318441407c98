/*
 * Reads a help guide's id, for use as the per-item key.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private object HelpGuideIdGetter : (HelpGuideItem) -> String {
    override fun invoke(item: HelpGuideItem): String = item.id
}
