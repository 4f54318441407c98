/*
 * A no-argument callable that, when invoked, passes the choice's id to the given callback.
 */
package com.gallabex.fuyin.scanner.ui.components

internal class ChoiceSelectAction(
    private val onChoiceSelected: (String) -> Unit,
    private val choice: AppModalChoice,
) : () -> Unit {
    override fun invoke() {
        onChoiceSelected(choice.id)
    }
}
