/*
 * Shows the screen that follows a finished export: a check badge, a heading, the file name, a hint
 * card and action buttons. Every action is a callback from the caller, so the screen keeps only
 * one piece of local state: whether the cache-clear confirmation is open. isSaved changes the
 * wording of the heading, the card and the save button. format decides whether the print hint and
 * the print button appear. onDeleteDraft runs only after the user confirms in the modal, never
 * straight from the button.
 */
package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.SaveAlt
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.model.ExportFormat
import com.gallabex.fuyin.scanner.ui.components.AppModalHost
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/**
 * format defaults to PDF, so a caller that leaves it out gets the print hint and the print button.
 * isSaved defaults to false, so the "not yet saved" wording shows until the caller says otherwise.
 */
@Composable
fun ExportSuccessScreen(
    fileName: String,
    onSave: () -> Unit,
    onShare: () -> Unit,
    onPrint: () -> Unit,
    onDeleteDraft: () -> Unit,
    onDone: () -> Unit,
    format: ExportFormat = ExportFormat.PDF,
    isSaved: Boolean = false,
) {
    // Setting this to true shows the modal at the end of the function, and both the dismiss and
    // confirm paths set it back to false. Because it is remembered and not saved, it returns to
    // false if the screen leaves composition.
    var confirmDelete by remember { mutableStateOf(false) }
    // The screen fills the window, stays clear of the status and navigation bars, and scrolls
    // vertically, so every button stays reachable on short screens or with large fonts.
    // Arrangement.Center only has an effect when the content is shorter than the viewport.
    Column(
        Modifier
            .fillMaxSize()
            .background(canvasGray)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 36.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The badge is decorative, so its contentDescription is null; the heading below carries
        // the meaning.
        Surface(Modifier.size(84.dp), shape = CircleShape, color = jadeSoft) {
            Box(contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = jade, modifier = Modifier.size(52.dp))
            }
        }
        Spacer(Modifier.height(22.dp))
        // The heading flips with isSaved: one wording before any save, another once the file is on
        // the device.
        Text(
            text = if (isSaved) "已保存到设备" else "文件已生成",
            color = ink,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(fileName, color = inkMuted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        // The card uses jadeSoft at 62% alpha, a lighter tint of the badge colour, and its text
        // changes with isSaved.
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = jadeSoft.copy(alpha = 0.62f)) {
            Text(
                if (isSaved) "文件已保存，可在你选择的位置查看。清理应用临时文件不会影响已保存的副本。" else "文件已在应用内生成。建议保存到设备，方便在其他应用中查看和使用。",
                Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted,
            )
        }
        // The print-scaling hint appears only for PDF, the same condition that adds the print
        // button below.
        if (format == ExportFormat.PDF) {
            Spacer(Modifier.height(16.dp))
            Text("打印时选择“实际大小”或“100%”，可保留证件尺寸。", color = inkMuted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(28.dp))
        // This is the primary action. Once isSaved is true, the label changes to a "save another
        // copy" wording, but it still calls the same onSave.
        Button(
            onClick = onSave,
            modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = jade),
        ) {
            Icon(Icons.Outlined.SaveAlt, contentDescription = null)
            Spacer(Modifier.size(7.dp))
            Text(if (isSaved) "再保存一份" else "保存到设备")
        }
        Spacer(Modifier.height(10.dp))
        // Share always shows here. When format is not PDF, print is left out and share's
        // weight(1f) makes it fill the row; for PDF the two buttons split the width evenly.
        // softWrap = false keeps each label on one line.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onShare, modifier = Modifier.weight(1f).heightIn(min = 52.dp), shape = RoundedCornerShape(16.dp)) {
                Icon(Icons.Outlined.Share, contentDescription = null)
                Spacer(Modifier.size(7.dp))
                Text("分享", softWrap = false)
            }
            if (format == ExportFormat.PDF) {
                OutlinedButton(onPrint, modifier = Modifier.weight(1f).heightIn(min = 52.dp), shape = RoundedCornerShape(16.dp)) {
                    Icon(Icons.Outlined.Print, contentDescription = null)
                    Spacer(Modifier.size(7.dp))
                    Text("打印", softWrap = false)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // Tapping this only opens the confirmation; it does not call onDeleteDraft itself.
        TextButton(onClick = { confirmDelete = true }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp), shape = RoundedCornerShape(16.dp)) {
            Icon(Icons.Outlined.DeleteForever, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            Spacer(Modifier.size(7.dp))
            Text("清理临时缓存", color = MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(12.dp))
        // A transparent container and muted content colour make this exit visually weaker than the
        // other actions.
        TextButton(onDone, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp), colors = ButtonDefaults.textButtonColors(containerColor = Color.Transparent, contentColor = inkMuted)) {
            Text("完成并返回首页")
        }
    }
    if (confirmDelete) {
        // The modal sits outside the scrolling Column and is marked destructive. onConfirm is
        // remembered with onDeleteDraft as its key, so the lambda stays the same across
        // recompositions until the callback changes. It ignores its String argument, closes the
        // modal first, and then calls onDeleteDraft.
        AppModalHost(
            state = AppModalState.Confirmation(
                id = "delete_export_draft",
                title = "清理临时缓存？",
                message = "将清理拍摄与导出过程产生的临时缓存，不删除项目或已保存到设备的文件。",
                confirmLabel = "确认清理",
                destructive = true,
            ),
            onDismiss = { confirmDelete = false },
            onConfirm = remember(onDeleteDraft) { { _: String -> confirmDelete = false; onDeleteDraft() } },
        )
    }
}
