package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label is an object val, so it is built once and the same instance is reused on every
 * recomposition. The RowScope receiver fits a Row-based content slot such as a button's.
 */
object ComposableSingletonsProfessionalPrintToolScreenKt {
  /**
   * Lambda 1 (singleton composable function)
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(text = "预览")
  }

  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text(text = "导出")
  }

  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(text = "重置")
  }

  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Text(text = "选择")
  }
}
