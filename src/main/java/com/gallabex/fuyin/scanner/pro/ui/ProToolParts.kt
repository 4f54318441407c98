package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark

/** The pro tools' main action: a filled jade button. */
@Composable
fun ProActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(14.dp),
    colors: ButtonColors = ButtonDefaults.buttonColors(containerColor = jade),
    content: @Composable RowScope.() -> Unit,
) {
    Button(onClick = onClick, modifier = modifier.heightIn(min = 48.dp), enabled = enabled, shape = shape, colors = colors, content = content)
}

/** The pro tools' secondary action: an outlined button in jade. */
@Composable
fun ProSecondaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(14.dp),
    content: @Composable RowScope.() -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = jadeDark),
        content = content,
    )
}

/** Decodes a picked image; null when it can't be opened or isn't an image. */
fun decodeBitmap(context: Context, uri: Uri): Bitmap? =
    runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()

@Composable
fun ProToolTopBar(
    title: String,
    onBack: () -> Unit,
    backEnabled: Boolean = true
) {
    // The handler stays registered even when backEnabled is false. System back is then swallowed
    // instead of falling through to the screen-level handler and leaving the tool.
    val handleBack = remember(backEnabled, onBack) {
        {
            if (backEnabled) onBack()
        }
    }
    BackHandler(onBack = handleBack)
    Row(
        Modifier.fillMaxWidth().heightIn(min = 56.dp),
        Arrangement.Start,
        Alignment.CenterVertically
    ) {
        // Disabling the button keeps touch behaviour in line with the swallowed system back above.
        IconButton(
            onClick = onBack,
            modifier = Modifier.size(48.dp),
            enabled = backEnabled
        ) {
            Icon(Icons.Rounded.ArrowBack, contentDescription = null)
        }
        Text(
            text = title,
            modifier = Modifier.weight(1f).padding(start = 4.dp, end = 8.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp, lineHeight = 28.sp)
        )
    }
}
