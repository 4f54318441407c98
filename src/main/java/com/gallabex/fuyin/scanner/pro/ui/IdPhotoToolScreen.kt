/*
 * Lets the user pick a portrait image, choose an ID photo size and background colour, and
 * optionally lay the photo out on a sheet, then builds a file from those choices. Picking an image
 * decodes it on the IO dispatcher into the source state. export() cuts the subject out of that
 * bitmap with LocalPortraitSegmenter and passes the foreground and the current options to
 * exportIdPhoto on the Default dispatcher. One processing flag is set before each coroutine and
 * cleared in its finally block, and it disables the controls while work runs. Each option change
 * clears output, so the save and share row only shows a file built from the options now on screen.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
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
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoBackground
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoSpec
import com.gallabex.fuyin.scanner.pro.idphoto.LocalPortraitSegmenter
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * onCompleted gets every produced file before the user presses save or share, and onMessage gets
 * the error text when decoding or export fails.
 */
@Composable
fun IdPhotoToolScreen(
    onBack: () -> Unit,
    onCompleted: (File) -> Unit,
    onSaveFile: (File) -> Unit,
    onShareFile: (File) -> Unit,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Held with remember, so the decoded bitmap survives recomposition but not recreation of the
    // composition.
    var source by remember { mutableStateOf<Bitmap?>(null) }
    var photoSpec by remember { mutableStateOf(IdPhotoSpec.ONE_INCH) }
    var photoBackground by remember { mutableStateOf(IdPhotoBackground.WHITE) }
    var makeSheet by remember { mutableStateOf(false) }
    var processing by remember { mutableStateOf(false) }
    var output by remember { mutableStateOf<File?>(null) }

    // OpenDocument delivers null when the picker is dismissed, and the early return then leaves
    // all state as it was, including processing.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        processing = true
        scope.launch {
            try {
                runCatching {
                    withContext(Dispatchers.IO) {
                        // The chain yields null when no stream can be opened or the bytes do not
                        // decode, and use closes the stream in both cases; the elvis below turns
                        // that null into an exception so onFailure reports it.
                        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    } ?: error("无法读取这张照片")
                }.onSuccess {
                    source = it
                    // A new source makes any earlier result stale, which also hides the save and
                    // share row.
                    output = null
                }.onFailure {
                    onMessage(it.localizedMessage ?: "无法读取这张照片")
                }
            } finally {
                // The finally block clears the flag after success, failure or cancellation, so the
                // controls never stay disabled.
                processing = false
            }
        }
    }

    // Cuts the portrait out locally, then renders the ID photo file off the main thread.
    fun export() {
        // Reading source into a local fixes the bitmap that the coroutine will use at the moment
        // of the click.
        val bitmap = source
        if (bitmap == null) { onMessage("请先选择一张正面半身照"); return }
        processing = true
        scope.launch {
            try {
                runCatching {
                    val foreground = LocalPortraitSegmenter().extractForeground(bitmap)
                    try {
                        withContext(Dispatchers.Default) {
                            // The current selections are wrapped in new state holders, so
                            // exportIdPhoto sees the values as they were at launch; later taps on
                            // the screen do not reach these holders.
                            exportIdPhoto(context, foreground, mutableStateOf(photoSpec), mutableStateOf(photoBackground), mutableStateOf(makeSheet))
                        }
                    } finally {
                        // The segmented bitmap is recycled whether exportIdPhoto returned a file
                        // or threw.
                        foreground.recycle()
                    }
                }.onSuccess { produced ->
                    output = produced
                    // Setting output before calling onCompleted makes the save and share row
                    // appear for the same file the parent receives.
                    onCompleted(produced)
                }.onFailure {
                    onMessage(it.localizedMessage ?: "证件照生成失败")
                }
            } finally {
                processing = false
            }
        }
    }

    // Padding comes after verticalScroll, so the 20/18 dp insets sit inside the scrolled content
    // and move with it.
    Column(Modifier.fillMaxSize().background(canvasGray).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp)) {
        // The top bar is passed the inverse of processing, the same gate the other controls use.
        ProToolTopBar("证件照制作", onBack, !processing)
        Text("选择照片、尺寸和底色，生成 300 DPI 证件照。", color = inkMuted, modifier = Modifier.padding(top = 8.dp, bottom = 18.dp))
        Card(colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(18.dp)) {
            Column(Modifier.padding(18.dp)) {
                source?.let {
                    Image(it.asImageBitmap(), "人像预览", modifier = Modifier.fillMaxWidth().height(190.dp), contentScale = ContentScale.Fit)
                    Spacer(Modifier.height(10.dp))
                }
                ProSecondaryButton(
                    onClick = { pickPhoto.launch(arrayOf("image/*")) },
                    enabled = !processing,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(if (source == null) "选择照片" else "重新选择照片")
                }
            }
        }

        Text("照片规格", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 18.dp, bottom = 8.dp))
        // One card is shown per enum entry, in declaration order, and its detail text is built as
        // first × second from pixels().
        IdPhotoSpec.values().forEach { spec ->
            val pixels = spec.pixels()
            ChoiceCard(
                spec.displayName,
                "${pixels.first} × ${pixels.second}px · 300 DPI",
                selected = photoSpec == spec,
                enabled = !processing,
                onClick = { if (photoSpec != spec) { photoSpec = spec; output = null } },
            )
            Spacer(Modifier.height(8.dp))
        }

        Text("底色", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 10.dp, bottom = 8.dp))
        IdPhotoBackground.values().forEach { background ->
            ChoiceCard(
                background.displayName,
                "自动替换背景",
                selected = photoBackground == background,
                enabled = !processing,
                swatch = Color(background.color),
                onClick = { if (photoBackground != background) { photoBackground = background; output = null } },
            )
            Spacer(Modifier.height(8.dp))
        }

        Card(Modifier.padding(top = 6.dp), colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(18.dp)) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("六寸冲印排版", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    Text("自动排到六寸相纸，方便冲印", color = inkMuted)
                }
                // Unlike the option cards, every toggle clears output, because the switch always
                // flips the value.
                Switch(checked = makeSheet, onCheckedChange = { makeSheet = it; output = null }, enabled = !processing)
            }
        }
        ProActionButton(
            onClick = ::export,
            enabled = source != null && !processing,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) {
            // The busy label also appears while a picked image is decoding, because both jobs
            // share the processing flag.
            Text(if (processing) "正在本地抠图…" else "生成高清证件照")
        }
        output?.let {
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                ProActionButton({ onSaveFile(it) }, modifier = Modifier.weight(1f)) { Text("保存到本地") }
                ProSecondaryButton({ onShareFile(it) }, modifier = Modifier.weight(1f)) { Text("分享") }
            }
        }
    }
}

/**
 * Renders one selectable option: the background turns jadeSoft and a marker text appears when
 * selected is true.
 */
@Composable
private fun ChoiceCard(title: String, detail: String, selected: Boolean, enabled: Boolean = true, swatch: Color? = null, onClick: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) jadeSoft else Color.White),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            swatch?.let {
                // The Spacer has no content of its own, so 13 dp of padding on each side makes a
                // 26 × 26 dp swatch, and RoundedCornerShape(50) rounds it into a circle.
                Spacer(Modifier.background(it, RoundedCornerShape(50)).padding(13.dp))
            }
            Column(Modifier.weight(1f).padding(start = if (swatch == null) 0.dp else 12.dp)) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text(detail, color = inkMuted)
            }
            // An empty string is used when the card is not selected, so the same Text stays in the
            // row in both states.
            Text(if (selected) "已选" else "", color = jade, fontWeight = FontWeight.SemiBold)
        }
    }
}
