/*
 * Gives every help guide a null content type, so all share one type.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private object HelpGuideNullContentType : (HelpGuideItem) -> Nothing? {
    override fun invoke(item: HelpGuideItem): Nothing? = null
}
