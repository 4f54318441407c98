/*
 * Binds one output to the save handler, so each call passes that output's file.
 */
package com.gallabex.fuyin.scanner.studio

import java.io.File

/** 保存成品文件的回调 lambda。 */
internal class ResultCardSaveLambda(private val onSave: (File) -> Unit, private val output: MaterialOutput) :
    Function0<Unit> {
    override fun invoke() {
        onSave(output.file)
    }
}
