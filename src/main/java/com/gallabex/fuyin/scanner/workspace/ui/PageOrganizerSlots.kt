/*
 * Holds fixed composable slot contents for the page organizer screen as fields of a singleton
 * object, so every caller gets the same lambda instance on each recomposition. Three fields draw
 * outlined arrow or rotate icons, one places a text label in a RowScope, and the remaining fields
 * emit nothing.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.RotateLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the page organizer screen.
 */
internal object PageOrganizerSlots {
  @JvmField
  val lambda_1: @Composable () -> Unit = {
  }

  /**
   * With a null contentDescription, accessibility services treat the icon as decorative, so the
   * enclosing control must supply any spoken label.
   */
  @JvmField
  val MoveUpIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.ArrowUpward, contentDescription = null)
  }

  @JvmField
  val MoveDownIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.ArrowDownward, contentDescription = null)
  }

  @JvmField
  val RotateLeftIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.RotateLeft, contentDescription = null)
  }

  @JvmField
  val lambda_5: @Composable () -> Unit = {
  }

  @JvmField
  val lambda_6: @Composable () -> Unit = {
  }

  /**
   * The RowScope receiver means this lambda can only be invoked where a Row scope is in effect,
   * such as a button's content slot.
   */
  @JvmField
  val lambda_7: @Composable RowScope.() -> Unit = {
  }

  @JvmField
  val lambda_8: @Composable RowScope.() -> Unit = {
  }

  @JvmField
  val lambda_9: @Composable RowScope.() -> Unit = {
  }

  @JvmField
  val lambda_10: @Composable () -> Unit = {
  }

  @JvmField
  val lambda_11: @Composable RowScope.() -> Unit = {
  }

  @JvmField
  val lambda_12: @Composable RowScope.() -> Unit = {
  }

  @JvmField
  val lambda_13: @Composable RowScope.() -> Unit = {
  }

  /**
   * Shows a fixed, non-localized text and no icon, so the surrounding row lays out just this
   * label.
   */
  @JvmField
  val RetryLabel: @Composable RowScope.() -> Unit = {
    Text("重试")
  }
}
