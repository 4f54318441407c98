/*
 * Draws the material tools page from the view model's state flow: a top bar that switches tools, a
 * bottom bar that generates or cancels, and one LazyColumn whose items depend on the chosen tool.
 * The dialogs for renaming a page, confirming a split and deleting a record are driven by
 * MutableState holders kept in MaterialToolsScreen; list items set them and the dialogs render
 * after the Scaffold. StudioCard, Choices, MessageCard and the thumbnail helpers are shared
 * building blocks for those cards. Every bitmap is produced off the main thread with produceState,
 * keyed on its inputs, so it reloads only when those change. Leaving the composition calls
 * closeSession on the view model.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The material tools page: the pages of the project, the chosen tool's settings, and its outputs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MaterialToolsScreen(
    viewModel: MaterialToolsViewModel,
    notify: (String) -> Unit,
    onSave: (File) -> Unit,
    onOpen: (File) -> Unit,
    onShare: (File) -> Unit,
) {
    // The State itself, not its value, is passed to the item builders so they can read the value
    // current when they run; s is this composition's snapshot for the branches below.
    val state = viewModel.state.collectAsState()
    val s = state.value
    // Handed to the generate action together with the list state.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // UI-only state kept here so the dialogs outside the LazyColumn can see what the items set:
    // menu expansion, the record shown in history, the record pending deletion, the page being
    // renamed and its draft text, manual box mode, and the split prompt.
    val menu = remember { mutableStateOf(false) }
    val selectedRecord = remember { mutableStateOf<ExportRecord?>(null) }
    val deleteRecord = remember { mutableStateOf<ExportRecord?>(null) }
    val rename = remember { mutableStateOf<MaterialSourcePage?>(null) }
    val renameText = remember { mutableStateOf("") }
    val manual = remember { mutableStateOf(false) }
    val splitConfirm = remember { mutableStateOf(false) }
    // The picked document URIs go straight to viewModel.import; a cancelled pick from this
    // contract yields an empty list.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { viewModel.import(it) }
    // Notices go to the app's snackbar once; errors stay on the page as a card.
    LaunchedEffect(s.notice) { s.notice?.let { notify(it); viewModel.dismissNotice() } }
    // Leaving the page saves the draft; coming back reloads the project.
    DisposableEffect(viewModel) { onDispose { viewModel.closeSession() } }
    // The top bar's switch button is disabled while a job is busy, so the tool cannot change
    // mid-run.
    Scaffold(
        containerColor = canvasGray,
        topBar = {
            TopAppBar(
                title = { Text(s.tool.title) },
                actions = {
                    IconButton(onClick = { menu.value = true }, enabled = !s.busy) { Icon(Icons.Outlined.SwapHoriz, "切换工具") }
                    DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                        // One menu item per MaterialTool entry; the click action is given the menu
                        // and selected-record states along with the tool.
                        MaterialTool.entries.forEach { tool ->
                            DropdownMenuItem(text = { ToolTitle(tool)() }, leadingIcon = { ToolIcon(tool)() }, onClick = SwitchToolAction(viewModel, tool, menu, selectedRecord))
                        }
                    }
                },
            )
        },
        bottomBar = {
            if (s.tool in setOf(MaterialTool.MIXED_COPY, MaterialTool.UPLOAD_LIMIT, MaterialTool.WATERMARK_COPIES, MaterialTool.SENSITIVE_FIELDS)) {
                // Reached only for the four tools in the set above; every other tool has no bottom
                // bar.
                Surface(color = paper) {
                    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // While busy the button becomes cancel; when the job is not cancellable it
                        // is disabled and reads "正在保存" instead.
                        if (s.busy) {
                            ProSecondaryButton(onClick = MaterialToolsCancelRef(viewModel), modifier = Modifier.weight(1f), enabled = s.cancellable) {
                                Text(if (s.cancellable) "取消" else "正在保存")
                            }
                        } else {
                            // Enabled only with at least one selected page; the click action gets
                            // the scope and list state along with the view model, and its label is
                            // built from state.
                            ProActionButton(
                                onClick = MaterialToolsScrollOrGenerate(viewModel, scope, state, listState),
                                modifier = Modifier.weight(1f),
                                enabled = s.selectedPages.isNotEmpty(),
                                content = MaterialToolsActionLabel(state),
                            )
                        }
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Fixed head of the list: the tool summary first, then the error card, then a progress
            // message while busy.
            item(content = ToolSummaryItem(state))
            // A blank or null error adds no card.
            s.error?.takeIf { it.isNotBlank() }?.let { item(content = MaterialMessageCardItem(it)) }
            if (s.busy) item(content = MessageItemContent(s.progress))
            // Copy history lists saved export records in place of outputs, sources and tool
            // settings.
            if (s.tool == MaterialTool.COPY_HISTORY) {
                // The chosen record's result card sits above the record list.
                selectedRecord.value?.let { item(content = ResultCardItem(viewModel, it, onSave, onShare, onOpen)) }
                // With no records this empty-state item is the only entry, as the items call below
                // adds nothing.
                if (s.records.isEmpty()) item(content = EmptyCopiesItem(viewModel))
                // Keyed by record id so each card keeps its remembered state when records are
                // removed or reordered.
                items(s.records, key = MaterialRecordIdSelector) { record -> MaterialToolsRecordItem(record, viewModel, deleteRecord, selectedRecord)(this) }
            } else {
                // Outputs are keyed by file path, so each output in the list must have a distinct
                // path, since LazyColumn rejects duplicate keys.
                items(s.outputs, key = { it.file.path }) { output -> MaterialToolsOutputItem(output, onSave, onShare, onOpen)(this) }
                // Every tool other than copy history shows the source pages after its outputs.
                item(content = SourceCollectionItem(viewModel, state, importLauncher, rename, renameText))
                // Tool-specific cards follow; a tool with no branch here adds nothing between the
                // sources and the watermark card.
                when (s.tool) {
                    MaterialTool.MIXED_COPY -> {
                        item(content = CopyLayoutItem(state, viewModel))
                        item(content = MixedPreviewItem(state))
                    }
                    MaterialTool.UPLOAD_LIMIT -> item(content = ReceiverSizeItem(state, viewModel))
                    MaterialTool.WATERMARK_COPIES -> item(content = SeparateDeliveryItem(state, viewModel))
                    MaterialTool.SENSITIVE_FIELDS -> {
                        // The manual flag is shared with the recognize card so it can switch
                        // box-drawing mode.
                        item(content = RecognizeSensitiveItem(viewModel, s.selectedPage, manual, state))
                        items(s.suggestions, key = SuggestionIdSelector) { MaterialToolsSuggestionItem(it, viewModel)(this) }
                    }
                    MaterialTool.PAGE_CHECK -> {
                        item(content = ReviewCardItem(viewModel, state))
                        // Items are addressed by index into s.reviews and keyed by each review's
                        // pageId.
                        items(s.reviews.size, key = { s.reviews[it].pageId }, itemContent = ReviewItemContent(s.reviews, state, viewModel))
                    }
                    MaterialTool.BOOKLET -> {
                        // PageButtonsItem yields an object whose Render is called inside this
                        // item.
                        item { with(PageButtonsItem(viewModel, s.selectedPage, state)) { Render() } }
                        // The split card receives splitConfirm so it can raise the confirmation
                        // dialog drawn below.
                        item(content = MaterialSplitCardItem(s.selectedPage, state, viewModel, splitConfirm))
                    }
                    else -> Unit
                }
                // Each recipient's copy carries its own watermark.
                if (s.tool != MaterialTool.WATERMARK_COPIES) item(content = WatermarkItem(state, viewModel))
            }
        }
    }
    // Shown while a page is marked for renaming; dismissing and cancelling use the same action.
    rename.value?.let {
        AlertDialog(
            onDismissRequest = RenameDismissLambda(rename),
            title = { Text("页面名称") },
            text = { OutlinedTextField(renameText.value, RenameTextLimiter(renameText), singleLine = true, label = { Text("名称") }) },
            confirmButton = { TextButton(onClick = RenameConfirmLambda(rename, viewModel, renameText)) { Text("确定") } },
            dismissButton = { TextButton(onClick = RenameDismissLambda(rename)) { Text("取消") } },
        )
    }
    // Raised by the booklet split card; confirming goes through ConfirmSplit with the same flag.
    if (splitConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissSplitConfirm(splitConfirm),
            title = { Text("拆分这张照片？") },
            text = { Text("当前页面会按分割线换成两页，原始照片保留在拆分页中。") },
            confirmButton = { TextButton(onClick = ConfirmSplit(viewModel, splitConfirm)) { Text("拆分") } },
            dismissButton = { TextButton(onClick = DismissSplitConfirm(splitConfirm)) { Text("取消") } },
        )
    }
    // Shown while a record is pending deletion; confirm also receives selectedRecord alongside the
    // record.
    deleteRecord.value?.let { record ->
        AlertDialog(
            onDismissRequest = ClearDeleteRecordAction(deleteRecord),
            title = { Text("删除这份用途副本？") },
            text = { Text("记录和本地文件都会删除，已保存到手机的副本不受影响。") },
            confirmButton = { TextButton(onClick = ConfirmDeleteRecordAction(viewModel, record, selectedRecord, deleteRecord)) { Text("删除", color = errorRed) } },
            dismissButton = { TextButton(onClick = ClearDeleteRecordAction(deleteRecord)) { Text("取消") } },
        )
    }
}

/** A white rounded card with an optional title and subtitle above its content. */
@Composable
internal fun StudioCard(title: String? = null, subtitle: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // Cards fill the width with an 18dp corner and 10dp spacing between children.
    Surface(shape = RoundedCornerShape(18.dp), color = paper, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // A null title or subtitle draws nothing, so content starts at the top.
            title?.let { Text(it, style = MaterialTheme.typography.titleMedium, color = ink) }
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = inkMuted) }
            content()
        }
    }
}

/**
 * The text column takes the remaining width, pushing the switch to the end of the row.
 */
@Composable
internal fun StudioSwitch(title: String, description: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = ink)
            // A blank description is left out rather than drawn as an empty line.
            if (description.isNotBlank()) Text(description, style = MaterialTheme.typography.bodySmall, color = inkMuted)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** One row of chips; selected is an index into titles, -1 for none. */
@Composable
internal fun Choices(titles: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // The chip at the matching index is selected; for example titles of three with selected 1
    // highlights the second, and -1 matches none. onSelect gets the tapped index.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        titles.forEachIndexed { index, title ->
            FilterChip(selected = index == selected, onClick = { onSelect(index) }, label = { Text(title) })
        }
    }
}

/**
 * The error flag switches both the container colour and the text colour.
 */
@Composable
internal fun MessageCard(message: String, error: Boolean = false) {
    Surface(shape = RoundedCornerShape(14.dp), color = if (error) MaterialTheme.colorScheme.errorContainer else jadeSoft, modifier = Modifier.fillMaxWidth()) {
        Text(message, Modifier.padding(14.dp), color = if (error) errorRed else jadeDark, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun SourceThumbnail(page: MaterialSourcePage, modifier: Modifier = Modifier) {
    // Loaded at size 240 on the IO dispatcher; keying on page reloads it when the page changes,
    // and the grey box shows until then.
    val bitmap by produceState<ImageBitmap?>(null, page) { value = withContext(Dispatchers.IO) { sourceThumbnailBitmap(page, 240) } }
    Box(modifier.background(canvasGray, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
        bitmap?.let { Image(it, page.label, Modifier.fillMaxSize()) }
    }
}

/** The project's pages: a strip to pick one, and a list to include, order, size and name them. */
@Composable
internal fun SourceCollection(
    state: MaterialToolsState,
    onAdd: () -> Unit,
    onSelect: (String) -> Unit,
    onToggle: (String) -> Unit,
    onMove: (Int, Int) -> Unit,
    onSizing: (String, CopySizing) -> Unit,
    onRename: (MaterialSourcePage) -> Unit,
) {
    // Whether the full page list is open; it starts closed for each new composition.
    val expanded = remember { mutableStateOf(false) }
    // The drag gesture is keyed only on page.id, so it reads the page list through this updated
    // state instead of a stale capture.
    val pages = rememberUpdatedState(state.pages)
    // The header counts selected pages over all pages, for example 3 / 5.
    StudioCard("材料 · ${state.selectedPages.size} / ${state.pages.size} 页", "勾选参与输出的页面，长按拖动排序") {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), content = SourceCollectionRowContent(state, onSelect))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Adding is blocked while busy and once the project has 40 pages.
            ProSecondaryButton(onClick = onAdd, enabled = !state.busy && state.pages.size < 40) { Text("添加材料") }
            TextButton(onClick = SourceCollectionExpandToggle(expanded)) {
                Text(if (expanded.value) "收起材料列表" else "选择、排序与命名")
            }
        }
        // Each row remembers its own drag distance per page id; 48f is the threshold handed to the
        // drag gesture.
        if (expanded.value) state.pages.forEachIndexed { index, page ->
            val distance = remember(page.id) { mutableStateOf(0f) }
            // The pointer input restarts only when the page id changes.
            Row(
                Modifier.fillMaxWidth().pointerInput(page.id) { SourceDragGesture(distance, 48f, onMove, pages, page).invoke(this) }
                    .semantics(properties = DragPageDescription(page)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A page counts as checked when its id is absent from the excluded set.
                Checkbox(checked = page.id !in state.excluded, onCheckedChange = PageToggleCallback(onToggle, page))
                // Tapping the label selects the page for the preview strip.
                Text(page.label, Modifier.weight(1f).clickable(onClick = SelectPageOnClick(onSelect, page)), maxLines = 1)
                IconButton(onClick = RenameAction(onRename, page)) { Icon(Icons.Outlined.Edit, "重命名${page.label}") }
                TextButton(onClick = SizingToggleAction(onSizing, page)) { SizingTitleText(page)(this) }
                // Moving up is disabled for the first row and moving down for the last.
                IconButton(onClick = MoveUpAction(onMove, index), enabled = index > 0) { MoveUpIcon(page)() }
                IconButton(onClick = MoveDownAction(onMove, index), enabled = index < state.pages.lastIndex) { MoveDownIcon(page)() }
            }
        }
    }
}

/** The page with its boxes or split line; in manual mode a drag on it adds a box. */
@Composable
internal fun SourcePreview(
    page: MaterialSourcePage?,
    suggestions: List<SensitiveSuggestion> = emptyList(),
    manual: Boolean = false,
    onManual: (SensitiveBox) -> Unit = NoOpSensitiveBoxListener,
    splitFraction: Float? = null,
    horizontalSplit: Boolean = false,
) {
    // With no page nothing is drawn, not even the grey box.
    if (page == null) return
    // Start and end points of the current manual drag, drawn on the canvas as the box in progress.
    val start = remember { mutableStateOf<Offset?>(null) }
    val end = remember { mutableStateOf<Offset?>(null) }
    // The pointer input is keyed on page and manual only, so onManual is read through this state
    // to use the latest callback.
    val latestOnManual = rememberUpdatedState(onManual)
    // The preview loads at 1600, larger than the 240 used for thumbnails.
    val bitmap by produceState<ImageBitmap?>(null, page) { value = withContext(Dispatchers.IO) { sourceThumbnailBitmap(page, 1600) } }
    // The drag handler is rebuilt when the page or manual mode changes.
    Box(Modifier.fillMaxWidth().height(320.dp).background(canvasGray).pointerInput(page, manual) { sourcePreviewDrag(manual, start, end, page, latestOnManual) }) {
        bitmap?.let { Image(it, page.label, Modifier.fillMaxSize()) }
        // The canvas draws over the image: suggestion boxes, the split line and the drag box.
        Canvas(Modifier.fillMaxSize(), onDraw = SourcePreviewCanvas(page, suggestions, splitFraction, horizontalSplit, start, end))
    }
}

/** The A4 sheets as they will print, one at a time. */
@Composable
internal fun MixedPreview(state: MaterialToolsState) {
    val context = LocalContext.current
    // Index of the sheet on screen, starting at zero.
    val sheet = remember(MixedPreviewSheetInit())
    // Sheet count is the highest sheetIndex plus one; for example indices 0, 0, 1 give 2. An empty
    // plan or a planner failure gives 1.
    val sheets = runCatching { (MixedCopyPlanner.plan(state.selectedPages, state.mixedSpec).maxOfOrNull { it.sheetIndex } ?: 0) + 1 }.getOrDefault(1)
    // Clamps the index when the count shrinks; for example sheet 2 with 2 sheets moves back to 1.
    if (sheet.value >= sheets) sheet.value = sheets - 1
    // Rendered again when the pages, layout spec, watermark or sheet change; a failed render
    // leaves the box empty.
    val bitmap by produceState<ImageBitmap?>(null, state.selectedPages, state.mixedSpec, state.appliedWatermark, sheet.value) {
        value = runCatching { withContext(Dispatchers.Default) { mixedPreviewRender(context, state, sheet) } }.getOrNull()
    }
    // The subtitle shows the sheet one-based, for example index 0 of 2 as 第 1 / 2 张.
    StudioCard("预览", "第 ${sheet.value + 1} / $sheets 张 A4") {
        Box(Modifier.fillMaxWidth().height(360.dp).background(canvasGray), contentAlignment = Alignment.Center) {
            bitmap?.let { Image(it, "混排预览", Modifier.fillMaxSize()) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Previous stops at the first sheet and next at the last.
            TextButton(onClick = SheetDecrementLambda(sheet), enabled = sheet.value > 0) { Text("上一张") }
            TextButton(onClick = SheetIncrementLambda(sheet), enabled = sheet.value < sheets - 1) { Text("下一张") }
        }
    }
}

/** One generated file: its preview, what it is, and save / share / open. */
@Composable
internal fun ResultCard(output: MaterialOutput, onSave: (File) -> Unit, onShare: (File) -> Unit, onOpenCopy: (File) -> Unit) {
    // Whether the full-screen preview dialog is open.
    val fullPreview = remember { mutableStateOf(false) }
    // Keyed on the file so a new output file reloads its preview.
    val preview by produceState<ImageBitmap?>(null, output.file) { value = withContext(Dispatchers.IO) { resultCardPreview(output) } }
    // A blank detail gives no subtitle.
    StudioCard(output.title, output.detail.ifBlank { null }) {
        // Tapping the image opens the same full preview as the 预览 button.
        preview?.let { Image(it, "预览${output.title}", Modifier.fillMaxWidth().height(220.dp).clickable(onClick = ResultCardFullPreviewOpen(fullPreview))) }
        // Outputs that still exceed the size limit show this warning but stay saveable.
        if (!output.meetsLimit) Text("仍超过大小上限", color = errorRed, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ProActionButton(onClick = ResultCardSaveLambda(onSave, output), modifier = Modifier.weight(1f)) { Text("保存") }
            ProSecondaryButton(onClick = ResultCardShareLambda(onShare, output), modifier = Modifier.weight(1f)) { Text("分享") }
            ProSecondaryButton(onClick = ResultCardFullPreviewOn(fullPreview), modifier = Modifier.weight(1f)) { Text("预览") }
        }
    }
    // The dialog's dismiss closes it by resetting the flag.
    if (fullPreview.value) MaterialFilePreview(output.file, onOpenCopy) { fullPreview.value = false }
}

/** Full-screen view of a file, zoomable, page by page for a PDF. */
@Composable
internal fun MaterialFilePreview(file: File, onOpen: (File) -> Unit, onDismiss: () -> Unit) {
    // Zoom, pan and page index for the dialog; the page index starts at the first page.
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val page = remember { mutableStateOf(0) }
    // The count reads 1 until the file's real page count loads.
    val count = produceState(1, file) { value = withContext(Dispatchers.IO) { loadPageCount(file) } }
    // Reloaded when the file or page index changes.
    val bitmap by produceState<ImageBitmap?>(null, file, page.value) { value = withContext(Dispatchers.IO) { loadPreviewBitmap(file, page) } }
    Dialog(onDismissRequest = onDismiss) {
        // Applies the dialog window style to the view found inside the Dialog.
        SideEffect(MaterialFilePreviewDialogStyle(LocalView.current))
        Surface(shape = RoundedCornerShape(18.dp), color = paper) {
            Column {
                // The gestures write scale and offset, which the image's graphics layer applies.
                Box(Modifier.fillMaxWidth().height(480.dp).pointerInput(file) { detectPreviewTransformGestures(scale, offset) }, contentAlignment = Alignment.Center) {
                    bitmap?.let { Image(it, "文件预览", Modifier.fillMaxSize().graphicsLayer(MaterialFilePreviewGraphicsLayer(scale, offset))) }
                }
                // The controls share scale, offset, page and count, so they can change the view
                // and the page.
                MaterialFilePreviewControls(scale, offset, page, count, file, onOpen)
            }
        }
    }
}
