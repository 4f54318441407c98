/*
 * Stateless singleton function that returns an export record's id, so one instance serves every
 * caller.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal object MaterialRecordIdSelector : Function1<ExportRecord, String> {
    override fun invoke(it: ExportRecord): String = it.id
}
