/*
 * Builds a print spec from the current copy count, orientation and cut-mark states, then passes it
 * with the source bitmap to the exporter and returns the file it produces.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.print.ProfessionalPrintExporter
import com.gallabex.fuyin.scanner.pro.print.ProfessionalPrintPlanner
import com.gallabex.fuyin.scanner.pro.print.ProfessionalPrintSpec
import java.io.File

internal class ExportAction(
    private val context: Context,
    private val source: Bitmap,
    private val copies: MutableState<Int>,
    private val landscape: MutableState<Boolean>,
    private val cutMarks: MutableState<Boolean>
) {

    /**
     * Reads each state only when called, and derives the grid from the copy count rather than from
     * separate state.
     */
    fun execute(): File {
        return ProfessionalPrintExporter(context).export(
            source,
            ProfessionalPrintSpec(
                copies = copies.value,
                grid = ProfessionalPrintPlanner.suggestedGrid(copies.value),
                landscape = landscape.value,
                showCutMarks = cutMarks.value
            )
        )
    }
}
