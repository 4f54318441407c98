/*
 * Holds fixed icon slot contents for the project detail screen as singleton fields, so each use
 * gets the same lambda instance. The two rounded icons take the theme's ink tint, while the two
 * outlined icons use jade with padding.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.WaterDrop
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.jade

/**
 * Shared composable lambdas used by the project detail screen.
 */
internal object ProjectDetailSlots {
  /**
   * An explicit tint overrides the surrounding content color, so this icon stays ink-colored
   * whatever container holds it.
   */
  @JvmField
  val BackIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.ArrowBack, contentDescription = null, tint = ink)
  }

  @JvmField
  val MenuIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.MoreVert, contentDescription = null, tint = ink)
  }

  /**
   * The 12 dp padding is applied before Icon's default size, so a 24 dp glyph occupies about 48 dp
   * overall.
   */
  @JvmField
  val AddPageIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.padding(12.dp), tint = jade)
  }

  @JvmField
  val WatermarkIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.WaterDrop, contentDescription = null, modifier = Modifier.padding(12.dp), tint = jade)
  }
}
