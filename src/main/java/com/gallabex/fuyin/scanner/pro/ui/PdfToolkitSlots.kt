package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the PDF toolkit screen.
object PdfToolkitSlots {

    internal val NoVisiblePdfText: @Composable () -> Unit = {
        Text(text = "暂时没有可见 PDF")
    }

    internal val GoImportLabel: @Composable () -> Unit = {
        Text(text = "去导入")
    }

    /**
     * The RowScope receiver lets this lambda fill row-scoped content slots.
     */
    internal val NewBlankPdfLabel: @Composable RowScope.() -> Unit = {
        Text(text = "新建空白 PDF")
    }

    /**
     * Same label as NewBlankPdfLabel but a separate value, so editing one label leaves the other
     * unchanged.
     */
    internal val NewBlankPdfSecondLabel: @Composable RowScope.() -> Unit = {
        Text(text = "新建空白 PDF")
    }
}
