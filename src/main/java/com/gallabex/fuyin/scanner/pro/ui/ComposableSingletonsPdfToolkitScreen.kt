package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the PDF toolkit screen.
object ComposableSingletonsPdfToolkitScreenKt {

    internal val lambda_1: @Composable () -> Unit = {
        Text(text = "暂时没有可见 PDF")
    }

    internal val lambda_2: @Composable () -> Unit = {
        Text(text = "去导入")
    }

    /**
     * The RowScope receiver lets this lambda fill row-scoped content slots.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(text = "新建空白 PDF")
    }

    /**
     * Same label as lambda_3 but a separate value, so editing one label leaves the other
     * unchanged.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = "新建空白 PDF")
    }
}
