package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

import kotlin.jvm.functions.Function3

class MaterialToolsRecordItem16(
    private val items: List<Any?>,
    private val viewModel: MaterialToolsViewModel,
    private val deleteRecord: MutableState<ExportRecord?>,
    private val selectedRecord: MutableState<ExportRecord?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        integer: Int
    ) {
        ComposerKt.sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        var integer = integer
        // Bits 1-3 hold the scope's change state; if unset, ask the composer: 4 means changed, 2
        // means unchanged.
        if (integer and 0b1110 == 0) integer =
            integer or if (composer.changed(scope)) 4 else 2
        // Bits 4-6 do the same for index: 32 means changed, 16 means unchanged.
        if (integer and 0b01110000 == 0) integer =
            integer or if (composer.changed(index)) 32 else 16
        // Skip recomposition when neither the scope nor the index changed
        if (integer and 0b1011011011 xor 0b10010010 != 0 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, integer, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)")
            }
            // The cast throws if the list holds anything other than an ExportRecord.
            val record = items[index] as ExportRecord
            composer.startReplaceableGroup(-1699761630)
            // The card content captures both dialog states, so delete and select act on this
            // record.
            StudioCard(null, null, ComposableLambdaKt.composableLambda(composer, -1913329378, true, MaterialToolsRecordCard(record, viewModel, deleteRecord, selectedRecord)) as Function3<Any?, Any?, Any?, Any?>, composer, 384, 3)
            composer.endReplaceableGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // Nothing changed, so the previously composed card is kept as is.
            composer.skipToGroupEnd()
        }
    }
}
