/*
 * Builds the app's root screen: it routes the scanner view model's current screen to its page
 * composable, and it keeps the privacy-consent, app-lock and file-retention settings in private
 * shared preferences. Both view models' state flows are collected here. Each change of that state
 * re-renders the routed page and also drives keyed effects that show snackbars, sync the workspace
 * section and run cleanup. Save-to-device works in two steps: saveGeneratedFile stores the pending
 * file and export id in remembered holders and then starts a document-creation launcher, whose
 * result handleSavedUri reads back. Root dialogs, the watermark editor and the consent panel are
 * drawn over the routed page. A single string-id confirm handler resolves every root dialog.
 */
package com.gallabex.fuyin.scanner.ui

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ExportFormat
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.privacy.PrivacySdkInitializer
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import com.gallabex.fuyin.scanner.pro.ui.AppLockGateScreen
import com.gallabex.fuyin.scanner.pro.ui.ProToolsScreen
import com.gallabex.fuyin.scanner.studio.MaterialToolsScreen
import com.gallabex.fuyin.scanner.studio.MaterialToolsViewModel
import com.gallabex.fuyin.scanner.ui.components.AppModalHost
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.ui.components.AppPageTransition
import com.gallabex.fuyin.scanner.ui.components.PrivacyConsentPanel
import com.gallabex.fuyin.scanner.ui.components.WorkspaceLoadingOverlay
import com.gallabex.fuyin.scanner.ui.screens.CaptureScreen
import com.gallabex.fuyin.scanner.ui.screens.CropScreen
import com.gallabex.fuyin.scanner.ui.screens.ExportSuccessScreen
import com.gallabex.fuyin.scanner.ui.screens.FeedbackScreen
import com.gallabex.fuyin.scanner.ui.screens.LayoutScreen
import com.gallabex.fuyin.scanner.ui.screens.LegalScreen
import com.gallabex.fuyin.scanner.ui.screens.SettingsScreen
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryFilter
import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryScreen
import com.gallabex.fuyin.scanner.workspace.ui.HelpCenterScreen
import com.gallabex.fuyin.scanner.workspace.ui.MaterialCreationPanel
import com.gallabex.fuyin.scanner.workspace.ui.OrganizerPageQuality
import com.gallabex.fuyin.scanner.workspace.ui.OrganizerScreenState
import com.gallabex.fuyin.scanner.workspace.ui.OriginalRetentionPolicy
import com.gallabex.fuyin.scanner.workspace.ui.PageOrganizerItem
import com.gallabex.fuyin.scanner.workspace.ui.PageOrganizerScreen
import com.gallabex.fuyin.scanner.workspace.ui.ProjectDetailScreen
import com.gallabex.fuyin.scanner.workspace.ui.SafetyPrivacyCenterScreen
import com.gallabex.fuyin.scanner.workspace.ui.WatermarkTemplateDraft
import com.gallabex.fuyin.scanner.workspace.ui.WatermarkTemplateEditorPanel
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceScreen
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceSection
import com.gallabex.fuyin.scanner.workspace.ui.watermarkDraftOf
import com.gallabex.fuyin.scanner.workspace.ui.watermarkPreviewText
import java.io.File

/**
 * Acceptance is stored as this number and compared by equality, so raising it makes every earlier
 * acceptance count as not accepted and brings the consent panel back.
 */
private const val CURRENT_POLICY_VERSION = 5
/**
 * Minimum time between ON_STOP and ON_START that re-locks the app; 30 seconds, measured on the
 * elapsed-realtime clock, which is not affected by changes to the wall clock.
 */
private const val APP_LOCK_BACKGROUND_TIMEOUT_MS = 30_000L
/**
 * These three screens are tabs of one workspace page: they share a transition target, a larger
 * snackbar offset and the section sync below.
 */
private val WORKSPACE_SCREENS = setOf(ScanScreen.HOME, ScanScreen.PROJECTS, ScanScreen.TEMPLATES)

@Composable
fun ScannerApp(viewModel: ScannerViewModel, workspaceViewModel: WorkspaceViewModel) {
    // Both flows are collected with the lifecycle, so collection pauses while the owner is below
    // STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val workspaceState by workspaceViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Preferences are read once and kept for the life of this composition; every write below goes
    // through apply().
    val privacyPreferences = remember { context.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE) }
    // Accepted only when the stored version equals CURRENT_POLICY_VERSION; a missing key reads as
    // 0, which never matches.
    var privacyAccepted by remember {
        mutableStateOf(privacyPreferences.getInt("accepted_policy_version", 0) == CURRENT_POLICY_VERSION)
    }
    val appLock = remember(context) { LocalAppLock(context) }
    // On a cold start the app begins locked only if consent was given and the lock is enabled.
    var appLocked by remember { mutableStateOf(privacyAccepted && appLock.isEnabled) }
    // Elapsed-realtime stamp of the last ON_STOP; null means no stop has been recorded since the
    // last start.
    var appStoppedAt by remember { mutableStateOf<Long?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Auto-cleanup defaults to on when the key has never been written.
    var autoCleanupEnabled by remember { mutableStateOf(privacyPreferences.getBoolean("auto_cleanup_v1", true)) }
    var originalRetentionPolicy by remember {
        mutableStateOf(
            runCatching {
                OriginalRetentionPolicy.valueOf(
                    privacyPreferences.getString("original_retention_policy_v1", OriginalRetentionPolicy.KEEP_24_HOURS.name)
                        ?: OriginalRetentionPolicy.KEEP_24_HOURS.name,
                )
            }.getOrDefault(OriginalRetentionPolicy.KEEP_24_HOURS),
        )
    }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    // These three are plain MutableState holders rather than delegated vars, so the holders
    // themselves can be passed to handleSavedUri, which reads them when the save result arrives.
    val pendingSaveFile = remember { mutableStateOf<File?>(null) }
    val pendingSavedExportId = remember { mutableStateOf<String?>(null) }
    val pendingMarkCurrentExport = remember { mutableStateOf(false) }
    // The one root dialog that is open, or null; AppModalHost shows it and the back handler closes
    // it first.
    var rootDialog by remember { mutableStateOf<AppModalState?>(null) }
    var showWatermarkEditor by remember { mutableStateOf(false) }
    var watermarkDraft by remember { mutableStateOf(defaultWatermarkDraft()) }
    // A non-null value sends the watermark editor's save to this project's watermark instead of to
    // a template.
    var editingProjectWatermarkId by remember { mutableStateOf<String?>(null) }
    // A template chosen for starting a new material; while it is non-null the creation-mode panel
    // is shown.
    var pendingWatermarkTemplateId by remember { mutableStateOf<String?>(null) }
    // Export-history query, filter and selection are kept at this level, so they survive moves to
    // other screens while this composition lives.
    var exportQuery by remember { mutableStateOf("") }
    var exportFilter by remember { mutableStateOf(ExportHistoryFilter.ALL) }
    var selectedExportId by remember { mutableStateOf<String?>(null) }

    // Runs after every successful recomposition. The status-bar appearance is set to light except
    // on the capture screen while unlocked, where this effect does not touch it; the navigation
    // bar is always set to light.
    SideEffect {
        val activity = context as? Activity ?: return@SideEffect
        val controller = WindowCompat.getInsetsController(activity.window, view)
        if (state.screen != ScanScreen.CAPTURE || appLocked) {
            controller.isAppearanceLightStatusBars = true
        }
        controller.isAppearanceLightNavigationBars = true
    }

    // Keyed on privacyAccepted because the observer closure captures that value; a change removes
    // the old observer and adds a new one.
    DisposableEffect(lifecycleOwner, appLock, privacyAccepted) {
        // Re-lock once the app has stayed in the background for the timeout.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Records when the app went to the background, so the next ON_START can measure
                // how long it stayed there.
                Lifecycle.Event.ON_STOP -> appStoppedAt = SystemClock.elapsedRealtime()
                Lifecycle.Event.ON_START -> {
                    val stoppedAt = appStoppedAt
                    // When the observer is added it receives the lifecycle events up to the
                    // current state, so the first ON_START arrives with no stamp; elapsed is then
                    // 0 and the app does not lock. Example: a stop at 100_000 ms and a start at
                    // 135_000 ms give 35_000, which is at least 30_000, so the app locks.
                    val elapsed = stoppedAt?.let { SystemClock.elapsedRealtime() - it } ?: 0L
                    if (privacyAccepted && appLock.isEnabled && elapsed >= APP_LOCK_BACKGROUND_TIMEOUT_MS) {
                        appLocked = true
                    }
                    // The stamp is cleared on every start, so a later start with no stop in
                    // between cannot re-lock from an old time.
                    appStoppedAt = null
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Recomputes the lock whenever consent changes. Accepting consent with the lock enabled
    // therefore locks at once, and withdrawing consent always unlocks.
    LaunchedEffect(privacyAccepted) { appLocked = privacyAccepted && appLock.isEnabled }

    // showSnackbar suspends until the snackbar goes away, and only then is the message cleared.
    // Because it returns to null between messages, the same text sent twice still triggers this
    // effect twice.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    // While locked, only the gate and a snackbar host are composed; the early return keeps every
    // effect, launcher and page below out of composition.
    if (privacyAccepted && appLocked) {
        Box(Modifier.fillMaxSize().background(canvasGray).systemBarsPadding().imePadding()) {
            AppLockGateScreen(
                lock = appLock,
                onBack = { (context as? Activity)?.finish() },
                onUnlocked = { appLocked = false },
                onMessage = viewModel::notify,
            )
            // This host lets notify messages appear on the lock gate, because the message effect
            // above is composed before the return.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(start = 16.dp, end = 16.dp, bottom = 18.dp))
        }
        return
    }

    // This block enters composition again after an unlock, so it re-runs then as well as whenever
    // consent, auto-cleanup or the retention policy changes.
    LaunchedEffect(privacyAccepted, autoCleanupEnabled, originalRetentionPolicy) {
        if (privacyAccepted) {
            PrivacySdkInitializer.initialize(context)
            if (autoCleanupEnabled) {
                viewModel.pruneExpiredTemporaryFiles()
                if (originalRetentionPolicy == OriginalRetentionPolicy.KEEP_24_HOURS) {
                    // 24 × 60 × 60 × 1000 = 86_400_000 ms, a 24-hour window that applies only
                    // under the KEEP_24_HOURS policy.
                    viewModel.clearStoredOriginals(24L * 60L * 60L * 1000L, false)
                }
            }
        }
    }

    // The message and the error are shown one after the other, because each showSnackbar suspends.
    // Both are cleared in one call only after the last one is gone.
    LaunchedEffect(workspaceState.operationMessage, workspaceState.operationError) {
        workspaceState.operationMessage?.let { snackbarHostState.showSnackbar(it) }
        workspaceState.operationError?.let { snackbarHostState.showSnackbar(it) }
        if (workspaceState.operationMessage != null || workspaceState.operationError != null) workspaceViewModel.clearOperationMessage()
    }

    // Keeps the workspace view model's section in step with the routed screen; all other screens
    // leave the section unchanged.
    LaunchedEffect(state.screen) {
        when (state.screen) {
            ScanScreen.HOME -> workspaceViewModel.selectSection(WorkspaceSection.HOME)
            ScanScreen.PROJECTS -> workspaceViewModel.selectSection(WorkspaceSection.PROJECTS)
            ScanScreen.TEMPLATES -> workspaceViewModel.selectSection(WorkspaceSection.TEMPLATES)
            else -> Unit
        }
    }

    // takeReadPermission is called for each returned uri before the view model receives it; a
    // cancelled picker returns null and does nothing.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            takeReadPermission(context, it)
            viewModel.onImportedUri(it)
        }
    }
    // A cancelled multi-picker gives an empty list, which is still passed to onImportedUris.
    val importMultipleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        uris.forEach { takeReadPermission(context, it) }
        viewModel.onImportedUris(uris)
    }
    // CreateDocument fixes its MIME type when constructed, so there is one launcher per saved
    // format; all five send the chosen uri, or null on cancel, to handleSavedUri together with the
    // pending holders.
    val savePdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        handleSavedUri(scope, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, context, viewModel, snackbarHostState, workspaceViewModel, uri)
    }
    val savePngLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/png")) { uri ->
        handleSavedUri(scope, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, context, viewModel, snackbarHostState, workspaceViewModel, uri)
    }
    val saveJpgLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/jpeg")) { uri ->
        handleSavedUri(scope, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, context, viewModel, snackbarHostState, workspaceViewModel, uri)
    }
    val saveZipLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        handleSavedUri(scope, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, context, viewModel, snackbarHostState, workspaceViewModel, uri)
    }
    val saveJsonLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        handleSavedUri(scope, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, context, viewModel, snackbarHostState, workspaceViewModel, uri)
    }
    // Fills the pending holders before launching, because the launcher result only carries a uri
    // and handleSavedUri takes the file and export id from these holders. The extension is
    // lowercased, so "Scan.JPEG" goes to the jpeg launcher and keeps "Scan.JPEG" as the suggested
    // name.
    fun saveGeneratedFile(file: File, markCurrent: Boolean, savedId: String? = null) {
        pendingSaveFile.value = file
        pendingSavedExportId.value = savedId
        pendingMarkCurrentExport.value = markCurrent
        when (file.extension.lowercase()) {
            "pdf" -> savePdfLauncher.launch(file.name)
            "png" -> savePngLauncher.launch(file.name)
            "jpg", "jpeg" -> saveJpgLauncher.launch(file.name)
            "zip" -> saveZipLauncher.launch(file.name)
            "json" -> saveJsonLauncher.launch(file.name)
            else -> viewModel.notify("这种格式暂时不能直接保存到手机")
        }
    }

    // The positional lambdas are, in order: open a project's detail, open a new watermark
    // template, edit an existing template, and choose a template for starting a new material.
    val workspaceActions = rememberWorkspaceActions(
        viewModel,
        workspaceViewModel,
        { projectId ->
            workspaceViewModel.selectProject(projectId)
            // The workspace side selects the project first, so workspaceState.selectedProject is
            // set when the detail screen reads it.
            viewModel.openProjectDetail(projectId)
        },
        {
            editingProjectWatermarkId = null
            watermarkDraft = defaultWatermarkDraft()
            showWatermarkEditor = true
        },
        { templateId ->
            editingProjectWatermarkId = null
            // If the template id no longer resolves, the editor stays closed; the project target
            // has already been cleared, so a save edits templates.
            workspaceViewModel.watermarkTemplate(templateId)?.let { template ->
                watermarkDraft = watermarkDraftOf(template.id, template.name, template.text, template.repeat, template.opacity)
                showWatermarkEditor = true
            }
        },
        { pendingWatermarkTemplateId = it },
    )

    // Back is intercepted off the home screen, while a dialog is open, or during workspace
    // loading. The branches are checked in order: loading first, then closing a dialog, then
    // blocking while exporting. Only after those come the discard dialog on the layout screen and
    // the return home from the legal screen before consent. For example, with a dialog open on the
    // layout screen, back only closes the dialog.
    BackHandler(enabled = state.screen != ScanScreen.HOME || rootDialog != null || state.workspaceLoading) {
        when {
            // Same action as the loading overlay's callback at the bottom of the box.
            state.workspaceLoading -> viewModel.navigateBack()
            rootDialog != null -> rootDialog = null
            state.exporting -> viewModel.notify("正在生成文件，请稍候")
            state.screen == ScanScreen.LAYOUT -> rootDialog = discardModal()
            !privacyAccepted && state.screen == ScanScreen.LEGAL -> viewModel.goHome()
            else -> viewModel.navigateBack()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(canvasGray),
    ) {
        // The three workspace screens pass HOME as the transition target, so moving between those
        // tabs does not count as a page change.
        AppPageTransition(
            if (WORKSPACE_SCREENS.contains(state.screen)) ScanScreen.HOME else state.screen,
            state.workspaceLoading,
            WORKSPACE_SCREENS.contains(state.screen),
            state.screen != ScanScreen.LEGAL && state.screen != ScanScreen.FEEDBACK,
        ) {
            when (state.screen) {
                ScanScreen.HOME,
                ScanScreen.PROJECTS,
                ScanScreen.TEMPLATES,
                -> WorkspaceScreen(
                    model = workspaceState.model.copy(
                        selectedSection = when (state.screen) {
                            ScanScreen.PROJECTS -> WorkspaceSection.PROJECTS
                            ScanScreen.TEMPLATES -> WorkspaceSection.TEMPLATES
                            else -> WorkspaceSection.HOME
                        },
                    ),
                    actions = workspaceActions,
                )

                // Files from the pro tools are saved with markCurrent false and no export id.
                ScanScreen.PRO_TOOLS -> ProToolsScreen(
                    viewModel::navigateBack,
                    { file -> saveGeneratedFile(file, markCurrent = false) },
                    { file -> viewModel.shareFile(context, file) },
                    viewModel::notify,
                )

                ScanScreen.MATERIAL_TOOLS -> state.materialToolProjectId?.let { projectId ->
                    val materialTools = viewModel<MaterialToolsViewModel>(key = "material_tools_$projectId")
                    // Reloads whenever the project or the chosen tool changes.
                    LaunchedEffect(projectId, state.materialTool) { materialTools.open(projectId, state.materialTool) }
                    MaterialToolsScreen(
                        materialTools,
                        viewModel::notify,
                        { file -> saveGeneratedFile(file, markCurrent = false) },
                        { file -> viewModel.openFile(context, file) },
                        { file -> viewModel.shareFile(context, file) },
                    )
                }

                // Detail actions save with the export id, so handleSavedUri can link the device
                // copy to that export.
                ScanScreen.PROJECT_DETAIL ->
                    workspaceState.selectedProject?.let { detail ->
                        ProjectDetailScreen(
                            detail,
                            projectDetailActions(
                                detail,
                                viewModel,
                                workspaceViewModel,
                                context,
                                { file, exportId -> saveGeneratedFile(file, markCurrent = false, savedId = exportId) },
                                { rootDialog = AppModalState.DeleteProject(detail.id) },
                                {
                                    // A project watermark always starts from the default draft,
                                    // not from the project's current watermark.
                                    editingProjectWatermarkId = detail.id
                                    watermarkDraft = defaultWatermarkDraft()
                                    showWatermarkEditor = true
                                },
                            ),
                            onOpenMaterialTool = { tool -> viewModel.openMaterialTool(tool, detail.id) },
                        )
                    } ?: LaunchedEffect(Unit) { viewModel.navigateBack() }

                ScanScreen.CAPTURE,
                -> CaptureScreen(
                    side = state.activeSide,
                    mode = state.mode,
                    onCapture = viewModel::onCapturedFile,
                    onImport = { importLauncher.launch(arrayOf("image/*")) },
                    onSideChange = viewModel::setSide,
                    isAnalyzing = state.importing,
                    onBack = viewModel::navigateBack,
                )

                ScanScreen.CROP,
                -> state.activeDraft?.let { draft ->
                    CropScreen(
                        bitmap = draft.original,
                        points = draft.corners,
                        analyzing = state.analyzing,
                        warnings = draft.warnings,
                        onPointsChange = viewModel::updateDraftCorners,
                        onConfirm = viewModel::confirmCrop,
                        onRetake = viewModel::retakeActiveSide,
                        onBack = viewModel::navigateBack,
                    )
                }

                ScanScreen.PAGE_ORGANIZER -> {
                    // The index is made 1-based for display.
                    val organizerPages = state.pages.mapIndexed { index, page ->
                        PageOrganizerItem(
                            id = page.id,
                            pageNumber = index + 1,
                            thumbnail = page.corrected,
                            quality = when {
                                // Quality is chosen in order. Importing marks every page
                                // PROCESSING; otherwise two or more warnings give POOR, one
                                // warning gives NEEDS_REVIEW and none gives GOOD. Example: a page
                                // with warnings ["blur", "glare"] is POOR and is labelled "blur".
                                state.importing -> OrganizerPageQuality.PROCESSING
                                page.warnings.size >= 2 -> OrganizerPageQuality.POOR
                                page.warnings.isNotEmpty() -> OrganizerPageQuality.NEEDS_REVIEW
                                else -> OrganizerPageQuality.GOOD
                            },
                            qualityMessage = page.warnings.firstOrNull() ?: "清晰度检查完成",
                            selected = index == state.selectedPageIndex,
                            rotationDegrees = page.rotationDegrees,
                            label = page.label,
                        )
                    }
                    val organizerState = when {
                        state.importing -> OrganizerScreenState.Processing("正在导入并检查图片")
                        else -> OrganizerScreenState.Ready
                    }
                    PageOrganizerScreen(
                        pages = organizerPages,
                        state = organizerState,
                        onBack = viewModel::exitOrganizer,
                        onExpand = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { viewModel.selectPage(it) } },
                        onRotate = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { viewModel.rotatePage(it) } },
                        onDuplicate = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { viewModel.duplicatePage(it) } },
                        onMoveUp = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { if (it > 0) viewModel.movePage(it, it - 1) } },
                        onMoveDown = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { viewModel.movePage(it, it + 1) } },
                        onDelete = { pageId -> rootDialog = AppModalState.DeletePage(pageId) },
                        onContinue = viewModel::continueToLayout,
                        onAddPage = { importMultipleLauncher.launch(arrayOf("image/*")) },
                        onRetry = viewModel::retryProcessing,
                        onAddBatch = { importMultipleLauncher.launch(arrayOf("image/*")) },
                        onRotateLeft = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { viewModel.rotatePage(it, clockwise = false) } },
                    )
                }

                ScanScreen.LAYOUT -> LayoutScreen(
                    front = state.front?.corrected,
                    back = state.back?.corrected,
                    mode = state.mode,
                    colorMode = state.colorMode,
                    layoutDirection = state.layoutDirection,
                    watermarkText = state.watermarkText,
                    watermarkOpacity = state.watermarkOpacity,
                    repeatWatermark = state.repeatWatermark,
                    recipient = state.recipient,
                    purpose = state.purpose,
                    fileName = state.outputFileName,
                    paperSize = state.paperSize,
                    exportQuality = state.exportQuality,
                    exporting = state.exporting,
                    onBack = {
                        if (state.exporting) viewModel.notify("正在生成文件，请稍候") else rootDialog = discardModal()
                    },
                    onModeChange = viewModel::setLayoutMode,
                    onColorModeChange = viewModel::setColorMode,
                    onLayoutDirectionChange = viewModel::setLayoutDirection,
                    onWatermarkChange = viewModel::setWatermarkText,
                    onWatermarkOpacityChange = viewModel::setWatermarkOpacity,
                    onRepeatWatermarkChange = viewModel::setRepeatWatermark,
                    onRecipientChange = viewModel::setRecipient,
                    onPurposeChange = viewModel::setPurpose,
                    onFileNameChange = viewModel::setOutputFileName,
                    onPaperSizeChange = viewModel::setPaperSize,
                    onQualityChange = viewModel::setExportQuality,
                    onExport = viewModel::exportLayout,
                    onReset = viewModel::resetLayout,
                    onAdvancedChange = viewModel::setLayoutFlag,
                )

                ScanScreen.EXPORT_HISTORY -> ExportHistoryScreen(
                    items = workspaceViewModel.exportHistoryItems(),
                    query = exportQuery,
                    filter = exportFilter,
                    selectedId = selectedExportId,
                    onBack = viewModel::navigateBack,
                    onQueryChange = { exportQuery = it },
                    onFilterChange = { exportFilter = it },
                    onSelectedChange = { selectedExportId = it },
                    onOpen = ExportFileOpener(context, workspaceViewModel, viewModel),
                    onSaveToDevice = { exportId ->
                        workspaceViewModel.exportFile(exportId)?.let { file -> saveGeneratedFile(file, markCurrent = false, savedId = exportId) }
                    },
                    onShare = ShareExportFile(context, workspaceViewModel, viewModel),
                    onPrint = PrintExportFile(context, workspaceViewModel, viewModel),
                    onDeleteRequest = { rootDialog = AppModalState.DeleteExport(it) },
                    onRefresh = workspaceViewModel::refresh,
                )

                // Writes the preference and then updates the state; the state change re-keys the
                // cleanup effect, so turning it on prunes at once.
                ScanScreen.SETTINGS -> SettingsScreen(
                    autoCleanupEnabled = autoCleanupEnabled,
                    onProClick = viewModel::openSettingsItem,
                    onAutoCleanupChange = { value ->
                        privacyPreferences.edit().putBoolean("auto_cleanup_v1", value).apply()
                        autoCleanupEnabled = value
                    },
                    onFileNamingClick = viewModel::openLanguage,
                    onLanguageClick = viewModel::openTheme,
                    onAboutClick = viewModel::openAbout,
                    onClearTemporaryFiles = { rootDialog = AppModalState.ClearTemporary },
                    onFeedbackClick = viewModel::openFeedback,
                    onLegalClick = viewModel::openLegalCenter,
                    onHelpCenterClick = viewModel::openHelp,
                )

                ScanScreen.SECURITY_CENTER -> SafetyPrivacyCenterScreen(
                    retentionPolicy = originalRetentionPolicy,
                    autoCleanupEnabled = autoCleanupEnabled,
                    autoCleanupDescription = if (autoCleanupEnabled) "应用启动时自动执行所选保留策略" else "当前已关闭",
                    onBack = viewModel::navigateBack,
                    onRetentionChange = { policy ->
                        originalRetentionPolicy = policy
                        privacyPreferences.edit().putString("original_retention_policy_v1", policy.name).apply()
                    },
                    onAutoCleanupChange = { autoCleanupEnabled = it; privacyPreferences.edit().putBoolean("auto_cleanup_v1", it).apply() },
                    onClearTemporaryFiles = { rootDialog = AppModalState.ClearTemporary },
                    onClearOriginals = { rootDialog = AppModalState.ClearOriginals },
                    onWithdrawPrivacy = { rootDialog = AppModalState.WithdrawPrivacy },
                    onOpenPrivacy = { openPrivacy(viewModel) },
                    onOpenLegal = { viewModel.openLegal("用户协议", "xieyi.html") },
                    onOpenSdkNotice = OpenSdkNoticeAction(viewModel),
                    onOpenHelp = viewModel::openHelp,
                )

                ScanScreen.HELP_CENTER -> HelpCenterScreen(onBack = viewModel::navigateBack)
                ScanScreen.FEEDBACK -> FeedbackScreen(onBack = viewModel::navigateBack, onMessage = viewModel::notify)
                ScanScreen.LEGAL -> LegalScreen(
                    state.legalTitle,
                    state.legalAsset,
                    state.legalRemoteUrl,
                    onBack = { if (privacyAccepted) viewModel.navigateBack() else viewModel.goHome() },
                )
                ScanScreen.EXPORT_SUCCESS -> {
                    // Null when no path was exported. The name then falls back to the output file
                    // name, and to the project title if that is blank.
                    val file = state.exportedPath?.let { File(it) }
                    ExportSuccessScreen(
                        fileName = file?.name ?: state.outputFileName.ifBlank { state.projectTitle },
                        onSaveToDevice = { file?.let { saveGeneratedFile(it, markCurrent = true) } },
                        onOpen = { viewModel.openExported(context, file) },
                        onShare = { viewModel.shareExported(context, file) },
                        onOpenFolder = { viewModel.openExportedFolder() },
                        onDone = viewModel::exportSuccessDone,
                        format = state.exportedFormat ?: ExportFormat.PDF,
                        savedToDevice = !state.exportedSavedUri.isNullOrBlank(),
                    )
                }
                else -> Unit
            }
        }

        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .imePadding()
                .padding(start = 16.dp, end = 16.dp, bottom = if (WORKSPACE_SCREENS.contains(state.screen)) 92.dp else 18.dp),
        )
        // The editor's save has three branches. A project target updates that project's watermark
        // with the watermark set to on. A draft without an id adds a new template. Otherwise the
        // stored template is looked up and updated with a new timestamp; if the lookup fails,
        // nothing is written. The panel closes in all three cases.
        if (showWatermarkEditor) {
            WatermarkTemplateEditorPanel(
                draft = watermarkDraft,
                onDraftChange = { watermarkDraft = it },
                onDismiss = { showWatermarkEditor = false },
                onSave = { draft ->
                    val text = watermarkPreviewText(draft)
                    val projectId = editingProjectWatermarkId
                    if (projectId != null) {
                        workspaceViewModel.updateProjectWatermark(projectId, true, text, draft.repeatWatermark, draft.opacity)
                    } else if (draft.id == null) {
                        workspaceViewModel.addWatermarkTemplate(draft.name, text, draft.repeatWatermark, draft.opacity)
                    } else {
                        workspaceViewModel.watermarkTemplate(draft.id)?.let { template ->
                            workspaceViewModel.updateWatermarkTemplate(
                                template.copy(
                                    name = draft.name,
                                    text = text,
                                    repeat = draft.repeatWatermark,
                                    opacity = draft.opacity,
                                    updatedAt = System.currentTimeMillis(),
                                ),
                            )
                        }
                    }
                    editingProjectWatermarkId = null
                    showWatermarkEditor = false
                },
            )
        }
        // The pending id is cleared before the creation mode starts, so the panel closes even if
        // starting the mode changes the screen.
        pendingWatermarkTemplateId?.let { templateId ->
            MaterialCreationPanel(
                onDismiss = { pendingWatermarkTemplateId = null },
                onSelect = { mode ->
                    pendingWatermarkTemplateId = null
                    startCreationModeWithWatermarkTemplate(viewModel, mode, templateId)
                },
            )
        }
        // Dialogs confirm with a string id. Prefixed ids carry the target after the first colon,
        // so "delete_page:p7" resolves to "p7". The dialog is closed after every confirm,
        // including ids that match no branch.
        AppModalHost(
            state = rootDialog,
            onDismiss = { rootDialog = null },
            onConfirm = { id ->
                when {
                    id == "discard_project" -> viewModel.goHome()
                    id == "clear_temporary" -> viewModel.clearTemporaryFiles(false)
                    id == "clear_originals" -> viewModel.clearStoredOriginals()
                    // Removing both keys makes the next read return version 0, so consent is
                    // required again. privacyAccepted is also set to false before the whole task
                    // is finished.
                    id == "withdraw_privacy" -> {
                        privacyPreferences.edit()
                            .remove("accepted_policy_version")
                            .remove("accepted_policy_time")
                            .apply()
                        privacyAccepted = false
                        (context as? Activity)?.finishAffinity()
                    }
                    // The page is looked up again by id at confirm time; if it was removed in the
                    // meantime, the index is -1 and nothing is deleted.
                    id.startsWith("delete_page:") -> state.pages.indexOfFirst { it.id == id.substringAfter(':') }.takeIf { it >= 0 }?.let { viewModel.deletePage(it) }
                    id.startsWith("delete_project:") -> {
                        workspaceViewModel.deleteProject(id.substringAfter(':'))
                        // Returns home after deleting, since the detail screen would otherwise
                        // point at a project that no longer exists.
                        viewModel.goHome()
                    }
                    id.startsWith("delete_export:") -> {
                        workspaceViewModel.deleteExport(id.substringAfter(':'))
                        // Clears the selection, which could still hold the id of the export just
                        // deleted.
                        selectedExportId = null
                    }
                }
                rootDialog = null
            },
        )
        // Drawn last in the box, so it covers the page and dialogs while the workspace loads.
        if (state.workspaceLoading) {
            WorkspaceLoadingOverlay(viewModel::navigateBack)
        }
    }
    // Composed after the box, so it is drawn over everything, and only on the home screen before
    // consent. Accepting stores the version and time and sets privacyAccepted. That change re-keys
    // the lock effect, the lifecycle observer and the SDK-initialise-and-cleanup effect.
    if (!privacyAccepted && state.screen == ScanScreen.HOME) {
        PrivacyConsentPanel(
            onAgree = {
                privacyPreferences.edit()
                    .putInt("accepted_policy_version", CURRENT_POLICY_VERSION)
                    .putLong("accepted_policy_time", System.currentTimeMillis())
                    .apply()
                privacyAccepted = true
            },
            onDisagree = { (context as? Activity)?.finish() },
            onPrivacy = { openPrivacy(viewModel) },
            onAgreement = { viewModel.openLegal("用户协议", "xieyi.html") },
        )
    }
}
