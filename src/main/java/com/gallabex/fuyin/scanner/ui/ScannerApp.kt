/*
 * Builds the app's root screen: it routes the scanner view model's current screen to its page
 * composable, and it keeps the privacy-consent, app-lock and file-retention settings in private
 * shared preferences. Both view models' state flows are collected here. Each change of that state
 * re-renders the routed page and also drives keyed effects that show snackbars, sync the workspace
 * section and run cleanup. Save-to-device works in two steps: saveGeneratedFile stores the pending
 * file and export id in remembered holders and then starts a document-creation launcher, whose
 * result handleSavedUri reads back. Root dialogs and the watermark editor are drawn over the routed
 * page; the consent panel comes before this screen, in ScannerActivity. A single string-id confirm
 * handler resolves every root dialog.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel.Companion.toKind
import com.gallabex.fuyin.scanner.workspace.ui.MaterialCreationMode
import com.gallabex.fuyin.scanner.model.WorkspaceTab
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.print.PrintAttributes
import android.print.PrintManager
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.retain.retain
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ExportFormat
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.print.FilePrintDocumentAdapter
import com.gallabex.fuyin.scanner.privacy.PrivacySdkInitializer
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import com.gallabex.fuyin.scanner.pro.ui.AppLockGateScreen
import com.gallabex.fuyin.scanner.pro.ui.ProToolsScreen
import com.gallabex.fuyin.scanner.studio.MaterialToolsScreen
import com.gallabex.fuyin.scanner.studio.MaterialToolsViewModel
import com.gallabex.fuyin.scanner.ui.components.AppModalHost
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.ui.components.AppPageTransition
import com.gallabex.fuyin.scanner.ui.components.WorkspaceLoadingOverlay
import com.gallabex.fuyin.scanner.ui.screens.CaptureScreen
import com.gallabex.fuyin.scanner.ui.screens.CropScreen
import com.gallabex.fuyin.scanner.ui.screens.ExportSuccessScreen
import com.gallabex.fuyin.scanner.ui.screens.FeedbackScreen
import com.gallabex.fuyin.scanner.ui.screens.LayoutScreen
import com.gallabex.fuyin.scanner.ui.screens.LegalScreen
import com.gallabex.fuyin.scanner.ui.screens.SettingsScreen
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.workspace.WorkspacePresentationState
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
import com.gallabex.fuyin.scanner.workspace.ui.ProjectListActions
import com.gallabex.fuyin.scanner.workspace.ui.SafetyPrivacyCenterScreen
import com.gallabex.fuyin.scanner.workspace.ui.TemplateActions
import com.gallabex.fuyin.scanner.workspace.ui.WatermarkTemplateDraft
import com.gallabex.fuyin.scanner.workspace.ui.WatermarkTemplateEditorPanel
import com.gallabex.fuyin.scanner.workspace.ui.WorkbenchActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceNavigationActions
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceScreen
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceSection
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceTemplateKind
import com.gallabex.fuyin.scanner.workspace.ui.watermarkDraftOf
import com.gallabex.fuyin.scanner.workspace.ui.watermarkPreviewText
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val workspaceState by workspaceViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Preferences are read once and kept for the life of this composition; every write below goes
    // through apply().
    val privacyPreferences = remember { context.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE) }
    // Accepted only when the stored version equals CURRENT_POLICY_VERSION; a missing key reads as
    // 0, which never matches.
    val privacyAcceptedState = remember {
        mutableStateOf(privacyPreferences.getInt("accepted_policy_version", 0) == CURRENT_POLICY_VERSION)
    }
    var privacyAccepted by privacyAcceptedState
    val appLock = remember(context) { LocalAppLock(context) }
    // On a cold start the app begins locked only if consent was given and the lock is enabled. The
    // flag is retained across configuration changes, so a rotation keeps an unlocked app open.
    var appLocked by retain { mutableStateOf(privacyAccepted && appLock.isEnabled) }
    // Elapsed-realtime stamp of the last ON_STOP; null means no stop has been recorded since the
    // last start.
    var appStoppedAt by remember { mutableStateOf<Long?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Auto-cleanup defaults to on when the key has never been written.
    val autoCleanupState = remember { mutableStateOf(privacyPreferences.getBoolean("auto_cleanup_v1", true)) }
    var autoCleanupEnabled by autoCleanupState
    val retentionPolicyState = remember {
        mutableStateOf(
            runCatching {
                OriginalRetentionPolicy.valueOf(
                    privacyPreferences.getString("original_retention_policy_v1", OriginalRetentionPolicy.KEEP_24_HOURS.name)
                        ?: OriginalRetentionPolicy.KEEP_24_HOURS.name,
                )
            }.getOrDefault(OriginalRetentionPolicy.KEEP_24_HOURS),
        )
    }
    val originalRetentionPolicy by retentionPolicyState
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    // These three are plain MutableState holders rather than delegated vars, so the holders
    // themselves can be passed to handleSavedUri, which reads them when the save result arrives.
    val pendingSaveFile = rememberSaveable { mutableStateOf<File?>(null) }
    val pendingSavedExportId = rememberSaveable { mutableStateOf<String?>(null) }
    val pendingMarkCurrentExport = rememberSaveable { mutableStateOf(false) }
    // The one root dialog that is open, or null; AppModalHost shows it and the back handler closes
    // it first.
    val rootModal = remember { mutableStateOf<AppModalState?>(null) }
    var rootDialog by rootModal
    val showWatermarkEditorState = remember { mutableStateOf(false) }
    var showWatermarkEditor by showWatermarkEditorState
    val watermarkDraftState = remember { mutableStateOf(defaultWatermarkDraft()) }
    var watermarkDraft by watermarkDraftState
    // A non-null value sends the watermark editor's save to this project's watermark instead of to
    // a template.
    val editingProjectWatermarkIdState = remember { mutableStateOf<String?>(null) }
    var editingProjectWatermarkId by editingProjectWatermarkIdState
    // A template chosen for starting a new material; while it is non-null the creation-mode panel
    // is shown.
    var pendingWatermarkTemplateId by remember { mutableStateOf<String?>(null) }
    // Export-history query, filter and selection are kept at this level, so they survive moves to
    // other screens while this composition lives.
    val exportQuery = remember { mutableStateOf("") }
    val exportFilter = remember { mutableStateOf(ExportHistoryFilter.ALL) }
    val selectedExportId = remember { mutableStateOf<String?>(null) }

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
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Recomputes the lock whenever consent changes after the first composition. Accepting consent
    // with the lock enabled therefore locks at once, and withdrawing consent always unlocks.
    LaunchedEffect(Unit) { snapshotFlow { privacyAccepted }.drop(1).collect { appLocked = it && appLock.isEnabled } }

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
    // saveFile fills the pending holders before launching, because the launcher result only
    // carries a uri and handleSavedUri takes the file and export id from these holders.
    fun saveGeneratedFile(file: File, markCurrent: Boolean, savedId: String? = null) = saveFile(
        viewModel, savePdfLauncher, saveJpgLauncher, saveZipLauncher, saveJsonLauncher, savePngLauncher,
        pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, file, savedId, markCurrent,
    )
    val saveAnyFile = SaveFile(
        viewModel, savePdfLauncher, saveJpgLauncher, saveZipLauncher, saveJsonLauncher, savePngLauncher,
        pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport,
    )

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
                    NavigateBackRef(viewModel),
                    saveAnyFile,
                    ShareFileAction(context, viewModel),
                    NotifyRef(viewModel),
                )

                ScanScreen.MATERIAL_TOOLS -> state.materialToolProjectId?.let { projectId ->
                    val materialTools = viewModel<MaterialToolsViewModel>(key = "material_tools_$projectId")
                    // Reloads whenever the project or the chosen tool changes.
                    LaunchedEffect(projectId, state.materialTool) { openMaterialTool(materialTools, projectId, stateHolder) }
                    MaterialToolsScreen(
                        materialTools,
                        ScannerNotify(viewModel),
                        SaveCroppedFileLambda(viewModel, savePdfLauncher, saveJpgLauncher, saveZipLauncher, saveJsonLauncher, savePngLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport),
                        OpenFileAction(context, viewModel),
                        SharePageAction(context, viewModel),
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
                                // The screen's own panel has asked already; home follows, as the detail would point at nothing.
                                { workspaceViewModel.deleteProject(detail.id); viewModel.goHome() },
                                WatermarkEditorOpener(detail, workspaceViewModel, editingProjectWatermarkIdState, watermarkDraftState, showWatermarkEditorState),
                            ),
                            onOpenMaterialTool = OpenMaterialToolLambda(viewModel, detail),
                        )
                    } ?: LaunchedEffect(Unit) { ProjectMissingAction(viewModel)(this) }

                ScanScreen.CAPTURE,
                -> CaptureScreen(
                    side = state.activeSide,
                    mode = state.mode,
                    onCapture = OnCapturedFileRef(viewModel),
                    onImport = SingleImportLauncherAction(importLauncher),
                    onSideChange = viewModel::setSide,
                    isAnalyzing = state.importing,
                    onBack = NavigateBackFromCapture(viewModel),
                )

                ScanScreen.CROP,
                -> state.activeDraft?.let { draft ->
                    CropScreen(
                        bitmap = draft.original,
                        points = draft.corners,
                        analyzing = state.analyzing,
                        warnings = draft.warnings,
                        onPointsChange = UpdateDraftCornersRef(viewModel),
                        onConfirm = ConfirmCropRef(viewModel),
                        onRetake = RetakeActiveSideRef(viewModel),
                        onBack = NavigateBackFromCrop(viewModel),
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
                        onBack = NavigateBackFromEdit(viewModel),
                        onExpand = SelectPageAction(viewModel, stateHolder),
                        onRotate = RotatePageRightAction(stateHolder, viewModel),
                        onDuplicate = { pageId -> state.pages.indexOfFirst { it.id == pageId }.takeIf { it >= 0 }?.let { viewModel.duplicatePage(it) } },
                        onMoveUp = MovePageBackAction(stateHolder, viewModel),
                        onMoveDown = MovePageForwardAction(stateHolder, viewModel),
                        onDelete = DeletePageModal(rootModal),
                        onContinue = ContinueToLayoutAction(viewModel),
                        onAddPage = AddPageAction(viewModel),
                        onRetry = viewModel::retryProcessing,
                        onAddBatch = BatchImportSecondAction(importMultipleLauncher),
                        onRotateLeft = RotatePageLeftAction(stateHolder, viewModel),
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
                    outputFileName = state.outputFileName,
                    paperSize = state.paperSize,
                    exportQuality = state.exportQuality,
                    exporting = state.exporting,
                    onBack = DiscardOrNotifyAction(viewModel, stateHolder, rootModal),
                    onColorModeChange = SetColorModeReference(viewModel),
                    onLayoutDirectionChange = SetLayoutDirectionReference(viewModel),
                    onWatermarkChange = SetWatermarkTextReference(viewModel),
                    onWatermarkOpacityChange = WatermarkOpacitySetter(viewModel),
                    onRepeatWatermarkChange = RepeatWatermarkSetter(viewModel),
                    onRecipientChange = RecipientSetter(viewModel),
                    onPurposeChange = PurposeSetter(viewModel),
                    onOutputFileNameChange = OutputFileNameSetter(viewModel),
                    onPaperSizeChange = PaperSizeSetter(viewModel),
                    onExportQualityChange = ExportQualitySetter(viewModel),
                    onReplace = SideReplacer(viewModel),
                    onExportPdf = ExportPdfAction(viewModel),
                    onExportImage = ExportImageAction(viewModel),
                    onOpenMaterialTool = OpenMaterialToolAction(viewModel),
                )

                ScanScreen.EXPORT_HISTORY -> ExportHistoryScreen(
                    items = workspaceViewModel.exportHistoryItems(),
                    query = exportQuery.value,
                    filter = exportFilter.value,
                    selectedId = selectedExportId.value,
                    onBack = NavigateBack(viewModel),
                    onQueryChange = ExportQueryUpdater(exportQuery),
                    onFilterChange = ExportFilterUpdater(exportFilter),
                    onSelectedChange = SelectedExportToggle(selectedExportId),
                    onOpen = ExportFileOpener(context, workspaceViewModel, viewModel),
                    onSaveToDevice = ExportSaver(workspaceViewModel, viewModel, savePdfLauncher, saveJpgLauncher, saveZipLauncher, saveJsonLauncher, savePngLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport),
                    onShare = ShareExportFile(context, workspaceViewModel, viewModel),
                    onPrint = PrintExportFile(context, workspaceViewModel, viewModel),
                    onDeleteRequest = ConfirmDeleteExport(rootModal),
                    onRefresh = RefreshWorkspace(workspaceViewModel),
                )

                // Writes the preference and then updates the state; the state change re-keys the
                // cleanup effect, so turning it on prunes at once.
                ScanScreen.SETTINGS -> SettingsScreen(
                    autoCleanupEnabled = autoCleanupEnabled,
                    onBack = NavigateBackSecondAction(viewModel),
                    onAutoCleanupChange = SetAutoCleanup(privacyPreferences, viewModel, autoCleanupState),
                    onOpenPrivacy = OpenPrivacyAction(viewModel),
                    onOpenAgreement = OpenUserAgreementAction(viewModel),
                    onOpenFeedback = OpenFeedback(viewModel),
                    onClearTemporaryFiles = ConfirmClearTemporary(rootModal),
                    onOpenSecurityCenter = OpenSecurityCenter(viewModel),
                    onOpenExportHistory = OpenExportHistory(viewModel),
                    onOpenHelpCenter = OpenHelpCenter(viewModel),
                )

                ScanScreen.SECURITY_CENTER -> SafetyPrivacyCenterScreen(
                    retentionPolicy = originalRetentionPolicy,
                    autoCleanupEnabled = autoCleanupEnabled,
                    autoCleanupDescription = if (autoCleanupEnabled) "应用启动时自动执行所选保留策略" else "当前已关闭",
                    onBack = NavigateBackLater(viewModel),
                    onRetentionChange = SetRetentionPolicy(privacyPreferences, retentionPolicyState),
                    onAutoCleanupChange = SetAutoCleanupOnly(privacyPreferences, autoCleanupState),
                    onClearTemporaryFiles = ConfirmClearTemporary(rootModal),
                    onClearOriginals = ConfirmClearOriginals(rootModal),
                    onWithdrawPrivacy = PrivacyWithdrawAction(rootModal),
                    onOpenPrivacy = OpenPrivacy(viewModel),
                    onOpenLegal = OpenUserAgreement(viewModel),
                    onOpenSdkNotice = OpenSdkNoticeAction(viewModel),
                    onOpenHelp = OpenHelpCenter(viewModel),
                )

                ScanScreen.HELP_CENTER -> HelpCenterScreen(onBack = NavigateBackAction(viewModel))
                ScanScreen.FEEDBACK -> FeedbackScreen(onBack = viewModel::navigateBack, onMessage = NotifyReference(viewModel))
                ScanScreen.LEGAL -> LegalScreen(
                    state.legalTitle,
                    state.legalAsset,
                    state.legalRemoteUrl,
                    onBack = PrivacyAcceptedAction(viewModel, privacyAcceptedState),
                )
                ScanScreen.EXPORT_SUCCESS -> {
                    // Null when no path was exported. The name then falls back to the output file
                    // name, and to the project title if that is blank.
                    val file = state.exportedPath?.let { File(it) }
                    ExportSuccessScreen(
                        fileName = file?.name ?: state.outputFileName.ifBlank { state.projectTitle },
                        onSave = { file?.let { SaveFileAction(it, viewModel, savePdfLauncher, saveJpgLauncher, saveZipLauncher, saveJsonLauncher, savePngLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport)() } },
                        onShare = { file?.let { ShareExportAction(context, it, viewModel)() } },
                        onPrint = PrintPdfAction(file, context, viewModel),
                        onDeleteDraft = ClearTemporaryFilesAction(viewModel),
                        onDone = GoHomeAction(viewModel),
                        format = state.exportedFormat ?: ExportFormat.PDF,
                        isSaved = !state.exportedSavedUri.isNullOrBlank(),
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
                        selectedExportId.value = null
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
}

// Builds the workspace action bundle for the scanner screen, wiring view-model calls to UI callbacks.
@Composable
private fun rememberWorkspaceActions(
    viewModel: ScannerViewModel,
    workspaceViewModel: WorkspaceViewModel,
    onOpenProject: (String) -> Unit,
    onCreateWatermark: () -> Unit,
    onEditTemplate: (String) -> Unit,
    onUseWatermarkTemplate: (String) -> Unit,
): WorkspaceActions = WorkspaceActions(
    navigation = WorkspaceNavigationActions(
        onSectionSelected = { selectSection(workspaceViewModel, viewModel, it) },
        onOpenSettings = viewModel::openSettings,
    ),
    workbench = WorkbenchActions(
        onCreateMaterial = { create(viewModel, it) },
        onOpenProTools = viewModel::openProTools,
        onContinueDraft = viewModel::resumeProject,
        onViewAllProjects = { selectSection(workspaceViewModel, viewModel, WorkspaceSection.PROJECTS) },
        onOpenProject = onOpenProject,
        onRenameProject = workspaceViewModel::renameProject,
        onCopyProject = workspaceViewModel::copyProject,
        onDeleteProject = workspaceViewModel::deleteProject,
        onRetryHome = workspaceViewModel::refresh,
    ),
    projects = ProjectListActions(
        onSearchQueryChange = workspaceViewModel::updateSearch,
        onFilterChange = workspaceViewModel::updateFilter,
        onSortChange = workspaceViewModel::updateSort,
        onRetry = workspaceViewModel::refresh,
        onCreateMaterial = { create(viewModel, it) },
        onOpenProject = onOpenProject,
        onRenameProject = workspaceViewModel::renameProject,
        onCopyProject = workspaceViewModel::copyProject,
        onDeleteProject = workspaceViewModel::deleteProject,
    ),
    templates = TemplateActions(
        onKindSelected = workspaceViewModel::selectTemplateKind,
        onSelectTemplate = { useTemplate(workspaceViewModel, viewModel, onUseWatermarkTemplate, it) },
        onCreateTemplate = remember(onCreateWatermark) {
            { kind: WorkspaceTemplateKind ->
                if (kind == WorkspaceTemplateKind.WATERMARK) onCreateWatermark()
            }
        },
        onEditTemplate = onEditTemplate,
    ),
)

// Top-level helpers of the scanner screen: sharing, opening and printing a material
// file, copying an export into a target URI, MIME and date helpers, and the small
// state setters and readers used by the screen's lambdas.

internal fun takeReadPermission(context: Context, uri: Uri) {
    // Any failure, such as a URI that offers no persistable grant, is dropped silently, so the
    // caller cannot tell whether the grant was kept.
    runCatching {
        context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}

internal fun shareFile(context: Context, file: File?, onMessage: (String) -> Unit) {
    if (file == null || !file.isFile) {
        onMessage("文件已不存在，请重新导出")
        return
    }
    val uriResult = runCatching {
        // getUriForFile throws when the file lies outside the provider's configured paths; that
        // failure is caught and becomes a message instead of a crash.
        FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }
    if (uriResult.isFailure) {
        onMessage("无法创建分享文件")
        return
    }
    val uri = uriResult.getOrThrow()
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType(file)
        putExtra(Intent.EXTRA_STREAM, uri)
        // Putting the URI in clipData as well as EXTRA_STREAM lets the read-grant flag reach the
        // app picked in the chooser.
        clipData = ClipData.newUri(context.contentResolver, "材料文件", uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val launchResult = runCatching {
        // If no activity can take the intent, startActivity throws; that exception is caught and
        // becomes the "no share app" message.
        context.startActivity(Intent.createChooser(shareIntent, "分享材料文件"))
    }
    if (launchResult.isFailure) {
        onMessage("没有可用的分享应用")
    }
}

internal fun openFile(context: Context, file: File?, onMessage: (String) -> Unit) {
    if (file == null || !file.isFile) {
        onMessage("文件已不存在，请重新导出")
        return
    }
    val uriResult = runCatching {
        FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }
    if (uriResult.isFailure) {
        onMessage("无法打开文件")
        return
    }
    val uri = uriResult.getOrThrow()
    val openIntent = Intent(Intent.ACTION_VIEW).apply {
        // setDataAndType is used because setData and setType each clear the other.
        setDataAndType(uri, mimeType(file))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    val launchResult = runCatching {
        context.startActivity(Intent.createChooser(openIntent, "打开材料文件"))
    }
    if (launchResult.isFailure) {
        onMessage("没有可用的文件查看应用")
    }
}

internal fun printPdf(context: Context, file: File?, onMessage: (String) -> Unit) {
    if (file == null || !file.isFile) {
        onMessage("文件已不存在，请重新导出")
        return
    }
    // Only a .pdf extension passes this check; images are refused with a message telling the user
    // to export a PDF first.
    if (!isPdf(file)) {
        onMessage("图片不能保证实际尺寸，请导出 PDF 后打印")
        return
    }
    val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
    // Fixed A4 with no minimum margins and colour mode are offered as the job's starting
    // attributes.
    val attributes = PrintAttributes.Builder()
        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        .build()
    // PrintManager reads the page content through FilePrintDocumentAdapter.
    printManager.print("材料复印件", FilePrintDocumentAdapter(file), attributes)
}

/**
 * Failures come back as Result.failure and are never thrown. A missing source fails the require
 * with an IllegalArgumentException carrying the first message. A null output stream triggers error
 * and gives an IllegalStateException. Both streams are closed by use.
 */
internal suspend fun copyExportToUri(context: Context, source: File, target: Uri): Result<Unit> {
    return withContext(Dispatchers.IO) {
        runCatching<Unit> {
            require(source.isFile) { "文件已不存在，请重新导出" }
            context.contentResolver.openOutputStream(target)?.use { output ->
                FileInputStream(source).use { input ->
                    input.copyTo(output)
                }
            } ?: error("无法创建目标文件")
        }
    }
}

internal fun isPdf(file: File): Boolean = file.extension.equals("pdf", ignoreCase = true)

internal fun isJpeg(file: File): Boolean =
    file.extension.equals("jpg", ignoreCase = true) || file.extension.equals("jpeg", ignoreCase = true)

/**
 * Extensions are compared case-insensitively; "Scan.JPG" gives image/jpeg, while "a.tar.gz"
 * (extension "gz") or a name without a dot falls through to application/octet-stream.
 */
internal fun mimeType(file: File): String = when {
    isPdf(file) -> "application/pdf"
    isJpeg(file) -> "image/jpeg"
    file.extension.equals("png", ignoreCase = true) -> "image/png"
    file.extension.equals("zip", ignoreCase = true) -> "application/zip"
    file.extension.equals("json", ignoreCase = true) -> "application/json"
    else -> "application/octet-stream"
}

/**
 * Gives eight digits for the current day in the device's default time zone. The fixed Locale.CHINA
 * keeps the digits ASCII whatever the device locale is.
 */
internal fun todayStamp(): String = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())

private fun readScanUiState(state: State<ScanUiState>): ScanUiState = state.value

private fun readWorkspaceState(state: State<WorkspacePresentationState>): WorkspacePresentationState = state.value

/**
 * Each assign helper only writes value, which makes Compose recompose every reader of that state.
 */
private fun assignLong(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun assignRetentionPolicy(state: MutableState<OriginalRetentionPolicy>, value: OriginalRetentionPolicy) {
    state.value = value
}

/**
 * value is non-null here, so this setter cannot clear the state.
 */
private fun assignFile(state: MutableState<File?>, value: File) {
    state.value = value
}

private fun assignString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignModalState(state: MutableState<AppModalState?>, value: AppModalState?) {
    state.value = value
}

private fun assignWatermarkDraft(state: MutableState<WatermarkTemplateDraft?>, value: WatermarkTemplateDraft?) {
    state.value = value
}

private fun assignString2(state: MutableState<String?>, value: String) {
    state.value = value
}

private fun assignString3(state: MutableState<String?>, value: String) {
    state.value = value
}

/**
 * Unlike assignString2 and assignString3, this one accepts null and so can clear the state.
 */
private fun assignString4(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun assignHistoryFilter(state: MutableState<ExportHistoryFilter>, value: ExportHistoryFilter) {
    state.value = value
}

private fun assignString5(state: MutableState<String>, value: String) {
    state.value = value
}

// Copies the pending export to the chosen URI, reports the result and clears the pending save state.
internal fun handleSavedUri(
    scope: kotlinx.coroutines.CoroutineScope,
    pendingSaveFile: MutableState<File?>,
    pendingSavedExportId: MutableState<String?>,
    pendingMarkCurrentExport: MutableState<Boolean>,
    context: Context,
    viewModel: ScannerViewModel,
    snackbarHostState: SnackbarHostState,
    workspaceViewModel: WorkspaceViewModel,
    uri: Uri?
) {
    // The values are captured in locals, so the launched coroutine uses this save's values even
    // after the holders are reset.
    val source = pendingSaveFile.value
    val exportId = pendingSavedExportId.value
    val markCurrentExport = pendingMarkCurrentExport.value
    // A null URI or no recorded source clears all three holders and copies nothing.
    if (uri == null || source == null) {
        pendingSaveFile.value = null
        pendingSavedExportId.value = null
        pendingMarkCurrentExport.value = false
        return
    }
    // This reset runs before the copy starts, since the locals already hold this save's values.
    pendingSaveFile.value = null
    pendingSavedExportId.value = null
    pendingMarkCurrentExport.value = false
    scope.launch {
        copyExportToUri(context, source, uri)
            .onSuccess {
                // The flag picks the report: the view model's markExportSaved, or a generic
                // notice.
                if (markCurrentExport) {
                    viewModel.markExportSaved(uri)
                } else {
                    SaveNotifier(viewModel)("已保存到所选位置")
                }
                // Only exports that carry an id are recorded in the workspace, with the URI stored
                // as a string.
                exportId?.let { workspaceViewModel.markExportSaved(it, uri.toString()) }
            }
            .onFailure { e ->
                snackbarHostState.showSnackbar(e.localizedMessage ?: "保存失败，请重试")
            }
    }
}

internal fun saveFile(
    model: ScannerViewModel,
    pdfSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    imageSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    zipSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    jsonSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    textSaver: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>,
    pendingSaveFile: MutableState<File?>,
    pendingSavedExportId: MutableState<String?>,
    pendingMarkCurrentExport: MutableState<Boolean>,
    source: File?,
    exportId: String? = null,
    markCurrentExport: Boolean = false
) {
    // A missing or non-regular file stops here, before any state is set or any picker is launched.
    if (source == null || !source.isFile) {
        model.notify("文件已不存在，请重新导出")
        return
    }
    pendingSaveFile.value = source
    pendingSavedExportId.value = exportId
    pendingMarkCurrentExport.value = markCurrentExport
    // A blank name falls back to a stamped default whose extension is "pdf" for PDFs and "png"
    // otherwise.
    val name = source.name.ifBlank { "材料导出_${todayStamp()}.${if (isPdf(source)) "pdf" else "png"}" }
    when {
        isPdf(source) -> pdfSaver.launch(name)
        isJpeg(source) -> imageSaver.launch(name)
        source.extension.equals("zip", ignoreCase = true) -> zipSaver.launch(name)
        source.extension.equals("json", ignoreCase = true) -> jsonSaver.launch(name)
        else -> textSaver.launch(name)
    }
}

/** The workspace tab and the routed screen move together. */
private fun selectSection(workspaceViewModel: WorkspaceViewModel, viewModel: ScannerViewModel, section: WorkspaceSection) {
    workspaceViewModel.selectSection(section)
    viewModel.selectWorkspaceTab(WorkspaceTab.valueOf(section.name))
}

private fun create(viewModel: ScannerViewModel, mode: MaterialCreationMode) = viewModel.createProject(mode.toKind())

private fun startCreationModeWithWatermarkTemplate(viewModel: ScannerViewModel, mode: MaterialCreationMode, templateId: String) =
    viewModel.createProject(mode.toKind(), templateId)

/** A scan template starts its kind of material; a watermark template first asks which kind. */
private fun useTemplate(
    workspaceViewModel: WorkspaceViewModel,
    viewModel: ScannerViewModel,
    onUseWatermarkTemplate: (String) -> Unit,
    templateId: String,
) {
    val kind = workspaceViewModel.materialKindForTemplate(templateId)
    if (kind != null) viewModel.createProject(kind) else onUseWatermarkTemplate(templateId)
}

internal fun openPrivacy(viewModel: ScannerViewModel) = viewModel.openLegal("隐私政策", "json/yinsi.html")

/** The editor saves only a named draft, so a new one starts with a name. */
private fun defaultWatermarkDraft() = WatermarkTemplateDraft(name = "自定义水印")
