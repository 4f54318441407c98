/*
 * Key selector that returns each suggestion's id as an Any.
 */
package com.gallabex.fuyin.scanner.studio

internal object SuggestionIdSelector : (SensitiveSuggestion) -> Any {
    override fun invoke(it: SensitiveSuggestion) = it.id
}
