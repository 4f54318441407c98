/*
 * Binds one output to the share handler, so each call passes that output's file.
 */
package com.gallabex.fuyin.scanner.studio

import java.io.File

/** 分享成品文件的回调 lambda。 */
internal class ResultCardShareLambda(private val onShare: (File) -> Unit, private val output: MaterialOutput) :
    Function0<Unit> {
    override fun invoke() {
        onShare(output.file)
    }
}
