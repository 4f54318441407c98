/*
 * A guide-id callback that does nothing, for callers that need no reaction.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal object HelpCenterIgnoreGuide : (String) -> Unit {
    override fun invoke(_guideId: String) = Unit
}
