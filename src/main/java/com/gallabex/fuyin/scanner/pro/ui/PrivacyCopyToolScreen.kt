/*
 * Runs a four-stage flow (pick, edit, confirm, result) that turns one chosen image into a separate
 * privacy copy. PrivacyCopyToolScreen keeps all of the flow's state in remembered Compose state:
 * the decoded bitmap, the plan, the output format, the finished file, and two busy flags. It shows
 * one child screen per stage. Decoding and file writing run on the IO dispatcher inside
 * coroutines, and every failure is reported through onMessage. The two helpers at the end give a
 * unique cache path for a copy and turn a failed decode into an exception.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyConfirmationScreen
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyEditorScreen
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyPlan
import com.gallabex.fuyin.scanner.pro.privacy.SanitizedImageFormat
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the whole tool's state, while the caller's callbacks handle leaving the tool, saving,
 * sharing and messages. onCompleted fires once for each copy that is written successfully.
 */
@Composable
fun PrivacyCopyToolScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only this composable and its callbacks change the stage. Child screens request a change
    // through their lambdas.
    var stage by remember { mutableStateOf(PrivacyToolStage.PICK) }
    // Stays null until a decode succeeds. The EDIT and CONFIRM branches send the user back to PICK
    // whenever it is null.
    var source by remember { mutableStateOf<Bitmap?>(null) }
    // Resets to an empty plan whenever a new image is decoded. It is kept when the user chooses to
    // make another copy of the same image.
    var plan by remember { mutableStateOf(PrivacyCopyPlan()) }
    // Picked on the PICK screen and read only when createCopy runs, so a change made before
    // confirming still takes effect.
    var format by remember { mutableStateOf(SanitizedImageFormat.JPEG) }
    // Cleared on every plan edit and on a new image, so the result screen never shows a file made
    // from an older plan.
    var output by remember { mutableStateOf<File?>(null) }
    // Both flags block the back gesture. loading also disables picking and continuing, and
    // processing blocks a second copy request.
    var loading by remember { mutableStateOf(false) }
    var processing by remember { mutableStateOf(false) }

    // OpenDocument gives a null uri when the user cancels, and in that case nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Taking a persistable grant throws if the provider did not offer one. The failure is
        // ignored because the image is decoded right away through the current grant.
        runCatching {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // Set before the coroutine starts, so the pick button is disabled on the next frame rather
        // than after decoding begins.
        loading = true
        scope.launch {
            try {
                runCatching {
                    // Any throwable here, including the IOException from decodePrivacyBitmap, ends
                    // up in onFailure and becomes a message. Earlier state is then left as it was.
                    withContext(Dispatchers.IO) { decodePrivacyBitmap(context, uri) }
                }.onSuccess {
                    source = it
                    plan = PrivacyCopyPlan()
                    output = null
                    // Stays on PICK so the user can check the preview and format before editing.
                    stage = PrivacyToolStage.PICK
                }.onFailure {
                    onMessage(it.localizedMessage ?: "图片解码失败")
                }
            } finally {
                // Runs on success and on failure alike, so the picker never stays disabled.
                loading = false
            }
        }
    }

    // Does nothing while loading or processing. PICK and RESULT hand back to the caller and keep
    // their stage, EDIT returns to PICK, and CONFIRM returns to EDIT.
    BackHandler {
        if (!loading && !processing) {
            stage = when (stage) {
                PrivacyToolStage.PICK -> {
                    onBack()
                    stage
                }
                PrivacyToolStage.EDIT -> PrivacyToolStage.PICK
                PrivacyToolStage.CONFIRM -> PrivacyToolStage.EDIT
                PrivacyToolStage.RESULT -> {
                    onBack()
                    stage
                }
            }
        }
    }

    // Works from the plan the confirmation screen passes in, and captures the bitmap before
    // launching so a later change to source cannot affect a write in progress.
    fun createCopy(currentPlan: PrivacyCopyPlan) {
        val bitmap = source
        if (bitmap == null) {
            onMessage("请先选择一张图片")
            return
        }
        // Guards against a double tap. Without it, two writes could run at once and onCompleted
        // would fire twice.
        if (processing) return
        processing = true
        scope.launch {
            try {
                runCatching {
                    withContext(Dispatchers.IO) {
                        createPrivacyCopyFile(context, bitmap, currentPlan, format)
                    }
                }.onSuccess { file ->
                    // Failures while publishing the finished copy are reported separately
                    runCatching {
                        // The file is stored before the stage changes, so the result screen's
                        // first frame already has it. An exception from onCompleted gets its own
                        // message instead of the generation-failure one.
                        output = file
                        stage = PrivacyToolStage.RESULT
                        onCompleted(file)
                    }.onFailure { onMessage(it.localizedMessage ?: "隐私副本生成后校验失败") }
                }.onFailure {
                    // Only failures from writing the file reach this branch. The stage stays
                    // CONFIRM, so the user can retry.
                    onMessage(it.localizedMessage ?: "隐私副本生成失败")
                }
            } finally {
                // Cleared in finally so that a failed write still re-enables the buttons and back
                // navigation.
                processing = false
            }
        }
    }

    when (stage) {
        PrivacyToolStage.PICK -> PrivacyCopyPickerScreen(
            source = source,
            format = format,
            loading = loading,
            onBack = onBack,
            onPick = { picker.launch(arrayOf("image/*")) },
            onFormatChanged = { format = it },
            onContinue = { if (source != null) stage = PrivacyToolStage.EDIT }
        )
        PrivacyToolStage.EDIT -> {
            val bitmap = source
            if (bitmap != null) {
                PrivacyCopyEditorScreen(
                    bitmap = bitmap,
                    plan = plan,
                    onPlanChange = {
                        plan = it
                        output = null
                    },
                    onCancel = { stage = PrivacyToolStage.PICK },
                    onReview = {
                        plan = it
                        stage = PrivacyToolStage.CONFIRM
                    }
                )
            } else {
                // Changing the stage during composition triggers a recomposition that shows PICK
                // instead of an empty screen.
                stage = PrivacyToolStage.PICK
            }
        }
        PrivacyToolStage.CONFIRM -> {
            val bitmap = source
            if (bitmap != null) {
                PrivacyCopyConfirmationScreen(
                    bitmap = bitmap,
                    plan = plan,
                    onBack = { if (!processing) stage = PrivacyToolStage.EDIT },
                    onCreateCopy = { createCopy(it) },
                    processing = processing
                )
            } else {
                stage = PrivacyToolStage.PICK
            }
        }
        // output can be null here, and the result screen then hides the save and share buttons.
        PrivacyToolStage.RESULT -> PrivacyCopyResultScreen(
            file = output,
            format = format,
            plan = plan,
            onBack = onBack,
            onSaveFile = onSaveFile,
            onShareFile = onShareFile,
            onCreateAnother = {
                output = null
                stage = PrivacyToolStage.PICK
            }
        )
    }
}

/**
 * Holds no state of its own. Every value and action comes from PrivacyCopyToolScreen.
 */
@Composable
private fun PrivacyCopyPickerScreen(
    source: Bitmap?,
    format: SanitizedImageFormat,
    loading: Boolean,
    onBack: () -> Unit,
    onPick: () -> Unit,
    onFormatChanged: (SanitizedImageFormat) -> Unit,
    onContinue: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        ProToolTopBar("隐私副本", onBack, !loading)
        Text(
            text = "遮挡敏感信息，添加用途水印，生成一份独立副本。",
            modifier = Modifier.padding(top = 8.dp, bottom = 18.dp),
            color = inkMuted
        )
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(Modifier.padding(18.dp)) {
                if (source != null) {
                    Image(
                        bitmap = source.asImageBitmap(),
                        contentDescription = "待制作隐私副本的图片",
                        modifier = Modifier.fillMaxWidth().height(230.dp),
                        contentScale = ContentScale.Fit
                    )
                    // Shows the decoded bitmap's pixel size, for example 4032 × 3024 px.
                    Text(
                        "${source.width} × ${source.height} px",
                        modifier = Modifier.padding(top = 8.dp),
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(10.dp))
                }
                ProSecondaryButton(
                    onClick = onPick,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading
                ) {
                    // loading is checked first, so the label reads as reading even while replacing
                    // an image that is already shown.
                    Text(
                        when {
                            loading -> "正在读取图片"
                            source == null -> "选择图片"
                            else -> "重新选择图片"
                        }
                    )
                }
            }
        }
        Text(
            text = "输出格式",
            modifier = Modifier.padding(top = 18.dp, bottom = 8.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            FormatChoice(
                title = "JPEG",
                detail = "体积更小，适合提交",
                selected = format == SanitizedImageFormat.JPEG,
                onClick = { onFormatChanged(SanitizedImageFormat.JPEG) },
                modifier = Modifier.weight(1f)
            )
            FormatChoice(
                title = "PNG",
                detail = "保留更多细节",
                selected = format == SanitizedImageFormat.PNG,
                onClick = { onFormatChanged(SanitizedImageFormat.PNG) },
                modifier = Modifier.weight(1f)
            )
        }
        Card(
            modifier = Modifier.padding(top = 16.dp),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = jadeSoft)
        ) {
            Text(
                text = "生成的副本会移除原图附加信息，原图保持不变。",
                modifier = Modifier.padding(16.dp),
                color = jade,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // Enabled only with a decoded image and no decode running.
        ProActionButton(
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            enabled = source != null && !loading
        ) {
            Text("继续")
        }
    }
}

/**
 * The whole card is the click target. It is clipped before clickable so the touch ripple follows
 * the rounded corners.
 */
@Composable
private fun FormatChoice(
    title: String,
    detail: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier.clip(RoundedCornerShape(18.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) jadeSoft else Color.White
        )
    ) {
        Column(Modifier.padding(14.dp)) {
            // A selected option gets a bullet prefix and jade text on top of the jadeSoft
            // background.
            Text(
                text = (if (selected) "● " else "") + title,
                color = if (selected) jade else Color.Unspecified,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(detail, color = inkMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows the last copy's summary and hands the file to the caller's save and share actions. It
 * makes no changes itself.
 */
@Composable
private fun PrivacyCopyResultScreen(
    file: File?,
    format: SanitizedImageFormat,
    plan: PrivacyCopyPlan,
    onBack: () -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onCreateAnother: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(canvasGray)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        ProToolTopBar("隐私副本已生成", onBack)
        Card(
            modifier = Modifier.padding(top = 20.dp),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(Modifier.padding(20.dp)) {
                Text("隐私副本已准备好", style = MaterialTheme.typography.titleLarge)
                // The count comes from plan.redactions, for example three masks and PNG give "3
                // 处遮挡 · PNG · 已移除原图附加信息".
                Text(
                    text = "${plan.redactions.size} 处遮挡 · ${format.name} · 已移除原图附加信息",
                    modifier = Modifier.padding(top = 7.dp),
                    color = inkMuted
                )
                if (file != null) {
                    Divider(modifier = Modifier.padding(vertical = 14.dp))
                    Text(file.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Integer division rounds down, so 1500 bytes shows as 1 KB and anything under
                    // 1024 bytes shows as 0 KB.
                    Text("${file.length() / 1024} KB", color = inkMuted)
                }
            }
        }
        // Save and share appear only when a file exists, so neither callback ever gets a null.
        if (file != null) {
            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                ProActionButton(
                    onClick = { onSaveFile(file) },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("保存")
                }
                ProSecondaryButton(
                    onClick = { onShareFile(file) },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("分享")
                }
            }
        }
        ProSecondaryButton(
            onClick = onCreateAnother,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
        ) {
            Text("再制作一份")
        }
    }
}

/**
 * Returns a path that did not exist at the moment of checking but does not create the file. The
 * caller has to write to it.
 */
internal fun nextPrivacyCopyFile(context: Context, format: SanitizedImageFormat): File {
    val directory = File(context.cacheDir, "document_exports/pro_privacy_copies")
    // mkdirs runs only when the directory is missing. If it fails, error throws
    // IllegalStateException, which the caller's runCatching turns into a message.
    if (!directory.isDirectory && !directory.mkdirs()) error("无法创建隐私副本目录")
    // Every format other than JPEG gets the png extension.
    val extension = if (format == SanitizedImageFormat.JPEG) "jpg" else "png"
    var index = 0
    while (true) {
        val suffix = if (index == 0) "" else "_$index"
        // The clock is read again on each pass. A suffix such as _1 is added only when a file with
        // that millisecond's name already exists.
        val file = File(directory, "privacy_copy_${System.currentTimeMillis()}$suffix.$extension")
        if (!file.exists()) return file
        index += 1
    }
}

/**
 * Turns a null result from decodeBitmap into an IOException, so the picker's onFailure shows the
 * decode-failure message instead of storing a null source.
 */
internal fun decodePrivacyBitmap(context: Context, uri: Uri): Bitmap {
    return decodeBitmap(context, uri) ?: throw IOException("图片解码失败")
}
