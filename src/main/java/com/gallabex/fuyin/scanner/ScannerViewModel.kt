/*
 * Keeps the whole scanning flow's UI state in one StateFlow and turns each user call into a state
 * change plus, where needed, background work launched in viewModelScope. Capture or import gives a
 * crop draft, confirmCrop sends it for correction, commitCorrectedSide places the corrected page
 * and moves the screen on, the organizer methods reorder pages, and startExport renders the
 * result. Each user operation takes a new token from nextToken, and project writes also capture
 * projectSessionGeneration, so work that finishes after a newer operation or a project switch is
 * dropped. Repository writes run one at a time under pagePersistenceMutex on the IO dispatcher,
 * and failures become a message. Bitmaps handed to background work are leased by reference count,
 * and recycleSafely recycles only a bitmap that no lease holds and the state no longer shows.
 */
package com.gallabex.fuyin.scanner

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gallabex.fuyin.scanner.export.CardArrangement
import com.gallabex.fuyin.scanner.export.PDF_SAFE_CONTENT_WIDTH_MM
import com.gallabex.fuyin.scanner.export.PrintLayoutSpec
import com.gallabex.fuyin.scanner.export.PrintSides
import com.gallabex.fuyin.scanner.export.WatermarkMode
import com.gallabex.fuyin.scanner.export.WatermarkSpec
import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.model.DocumentSide
import com.gallabex.fuyin.scanner.model.ExportQuality
import com.gallabex.fuyin.scanner.model.LayoutDirection
import com.gallabex.fuyin.scanner.model.PaperSize
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.model.WorkspaceTab
import com.gallabex.fuyin.scanner.model.pageLabelAtPosition
import com.gallabex.fuyin.scanner.model.requiresTwoSides
import com.gallabex.fuyin.scanner.model.supportsMultiplePages
import com.gallabex.fuyin.scanner.processing.DocumentCorners
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.studio.calculateInSampleSize
import com.gallabex.fuyin.scanner.studio.orientBitmap
import com.gallabex.fuyin.scanner.studio.readExifOrientation
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.data.MaterialProjectRepository
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.ProjectPage
import com.gallabex.fuyin.scanner.workspace.model.WorkspaceDefaults
import com.gallabex.fuyin.scanner.workspace.ui.OriginalRetentionPolicy
import java.io.File
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The scanning flow: project session, capture and import, crop, page organising, layout and export.
 * The work of each step lives in the extension files beside this one; this class holds the state
 * they share and the calls the UI makes.
 */
class ScannerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Writers use update for read-modify-write changes, or assign value directly when a whole
     * session's state is replaced.
     */
    internal val _state = MutableStateFlow(ScanUiState())
    val state: StateFlow<ScanUiState> = _state.asStateFlow()

    /**
     * Taken once from the provider; every project read and write in this class goes through this
     * instance.
     */
    internal val workspaceRepository: MaterialProjectRepository = WorkspaceRepositoryProvider.get(application)

    /** Serialises page and export writes to the project. */
    internal val pagePersistenceMutex = Mutex()
    /** Temporary or replaced page ids mapped to the id the repository stored the page under. */
    internal val pageIdentityAliases: MutableMap<String, String> = ConcurrentHashMap()
    /** Grows whenever another project (or none) becomes the active one. */
    internal var projectSessionGeneration = 0L
    /**
     * The export file in the cache that pruning must spare; clearTemporaryFiles sets it to null so
     * a full clear may delete it too.
     */
    internal var exportCacheFile: File? = null
    /**
     * Held so goHome and clearTemporaryFiles can cancel a running export.
     */
    internal var exportJob: Job? = null

    /** Grows with every user operation, so results of a superseded one are dropped. */
    private val operationToken = AtomicLong()
    /**
     * One counter for all pages; each rotation request takes the next value as its revision.
     */
    private val pageMutationRevision = AtomicLong()
    /**
     * Page id to the revision of its newest rotation request, read back by isLatestPageMutation.
     */
    private val latestPageMutations = ConcurrentHashMap<String, Long>()
    /**
     * Page id to the rotation a page is heading towards, so a second tap before the first rotation
     * finishes steps on from the first tap's target instead of the page's stale rotationDegrees.
     */
    private val desiredRotations = ConcurrentHashMap<String, Int>()
    /**
     * Keyed by reference, not equals, so each Bitmap object has its own count; every access
     * synchronizes on this map.
     */
    private val bitmapLeases = IdentityHashMap<Bitmap, Int>()

    /**
     * The project as stored, plus its decoded pages in stored order, the first being the front.
     */
    class LoadedProject(val project: MaterialProject, val pages: List<CaptureAsset>)

    // ---- messages and navigation -------------------------------------------------------------

    fun notify(message: String) {
        // Only one message is held; a newer notice overwrites one not yet cleared.
        _state.update { it.copy(message = message) }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null) }
    }

    fun navigateBack() {
        // A new token makes any decode, detection or correction still running drop its result.
        nextToken()
        _state.update { current ->
            val destination = ScannerNavigationPolicy.back(current.screen, current.backStack, current.returnScreen)
            // The draft survives only when back lands on the crop screen, and the busy flags are
            // cleared because their work was just superseded.
            current.copy(
                screen = destination.screen,
                backStack = destination.backStack,
                activeDraft = current.activeDraft.takeIf { destination.screen == ScanScreen.CROP },
                analyzing = false,
                importing = false,
                workspaceLoading = false,
            )
        }
    }

    fun goHome() {
        // The new token and session generation drop pending UI work and project writes of the old
        // session before the state is reset.
        nextToken()
        projectSessionGeneration++
        exportJob?.cancel()
        // Everything is reset to defaults except a pending message, so a notice raised just before
        // still shows.
        _state.value = ScanUiState(message = _state.value.message)
    }

    /** The workspace's tabs are screens of their own: HOME, PROJECTS and TEMPLATES. */
    fun selectWorkspaceTab(tab: WorkspaceTab) {
        _state.update { it.copy(workspaceTab = tab) }
        // valueOf needs each WorkspaceTab name to match a ScanScreen constant, or it throws
        // IllegalArgumentException.
        enter(ScanScreen.valueOf(tab.name))
    }

    fun openSettings() = enter(ScanScreen.SETTINGS)
    fun openProTools() = enter(ScanScreen.PRO_TOOLS)
    fun openFeedback() = enter(ScanScreen.FEEDBACK)
    fun openSecurityCenter() = enter(ScanScreen.SECURITY_CENTER)
    fun openExportHistory() = enter(ScanScreen.EXPORT_HISTORY)
    fun openHelpCenter() = enter(ScanScreen.HELP_CENTER)
    fun openProjectDetail(projectId: String) = enter(ScanScreen.PROJECT_DETAIL)

    fun openLegal(title: String, assetPath: String, remoteUrl: String? = null) {
        // The title and sources are stored before the screen changes, so the legal screen has them
        // when it first draws.
        _state.update { it.copy(legalTitle = title, legalAsset = assetPath, legalRemoteUrl = remoteUrl) }
        enter(ScanScreen.LEGAL)
    }

    /**
     * The default project id is read from the state at call time.
     */
    fun openMaterialTool(tool: MaterialTool, projectId: String? = _state.value.activeProjectId) {
        if (projectId == null) {
            // Without a project the tool screen is not entered; the user only gets a notice.
            notify("请先创建材料项目")
            return
        }
        _state.update { it.copy(materialTool = tool, materialToolProjectId = projectId) }
        enter(ScanScreen.MATERIAL_TOOLS)
    }

    /** Back through the history, or straight home when the tool was the end of the flow. */
    fun closeMaterialTool(allowHistory: Boolean) {
        if (allowHistory) navigateBack() else goHome()
    }

    /**
     * The back stack is computed from the screen being left, so the navigation policy decides what
     * back returns to.
     */
    private fun enter(destination: ScanScreen) {
        _state.update {
            it.copy(screen = destination, backStack = ScannerNavigationPolicy.enter(it.screen, destination, it.backStack))
        }
    }

    // ---- projects ----------------------------------------------------------------------------

    /** Creates a project of the kind (with a watermark template's settings when one is given) and opens it. */
    fun createProject(kind: MaterialKind, watermarkTemplateId: String? = null) {
        // The token is taken and the state captured before the loading flag is set, so the helper
        // gets the state as it was before loading.
        val token = nextToken()
        val previous = _state.value
        _state.value = previous.copy(workspaceLoading = true)
        viewModelScope.launch {
            // The lambda picks between a plain project and one built from the watermark template,
            // named with a unique title made from the kind's default title.
            createAndOpenProjectInternal(
                createProject = {
                    if (watermarkTemplateId == null) workspaceRepository.create(kind)
                    else workspaceRepository.createFromWatermarkTemplate(
                        title = workspaceRepository.uniqueTitle(WorkspaceDefaults.defaultProjectTitle(kind)),
                        kind = kind,
                        templateId = watermarkTemplateId,
                    )
                },
                token = token,
                previous = previous,
            )
        }
    }

    /** Loads a stored project's pages and continues where it left off. */
    fun resumeProject(projectId: String) {
        val token = nextToken()
        _state.update { it.copy(workspaceLoading = true) }
        viewModelScope.launch {
            // Handed to the loader, which collects its decoded pages here; that is what gets
            // recycled when the result is stale or the load fails.
            val decoded = mutableListOf<CaptureAsset>()
            runCatching {
                withContext(Dispatchers.IO) { ResumeProjectPages(this@ScannerViewModel, token, projectId, decoded).invoke() }
            }.onSuccess { loaded ->
                if (isCurrent(token)) openLoadedProject(loaded) else recycleImmediately(decoded.flatMap(::allBitmaps))
            }.onFailure { error ->
                recycleImmediately(decoded.flatMap(::allBitmaps))
                // A failure is reported only while this load is still the current operation.
                if (isCurrent(token)) {
                    _state.update { it.copy(workspaceLoading = false, message = error.localizedMessage ?: "项目加载失败") }
                }
            }
        }
    }

    /**
     * Screen choice: a multi-page project with pages opens the organizer, a fixed template the
     * policy reports complete opens layout, and anything else returns to capture on the side the
     * policy wants next.
     */
    private fun openLoadedProject(loaded: LoadedProject) {
        val fresh = loaded.project.toFreshScanState()
        val pages = loaded.pages
        val twoSided = fresh.mode.requiresTwoSides()
        val multiPage = fresh.mode.supportsMultiplePages()
        val front = pages.getOrNull(0)
        // Only two-sided modes read a back from the second page; a single document uses just the
        // first page.
        val back = if (twoSided) pages.getOrNull(1) else null
        val target = ScannerProjectPolicy.addPageTarget(fresh.mode, front != null, back != null)
        val screen = when {
            multiPage && pages.isNotEmpty() -> ScanScreen.PAGE_ORGANIZER
            target == ResumePageTarget.FIXED_COMPLETE -> ScanScreen.LAYOUT
            else -> ScanScreen.CAPTURE
        }
        // For modes that are not multi-page, pages is rebuilt from front and back so any extra
        // stored pages are left out of the session.
        replaceProjectState(
            fresh.copy(
                screen = screen,
                front = front,
                back = back,
                pages = if (multiPage) pages else listOfNotNull(front, back),
                activeSide = if (target == ResumePageTarget.BACK) DocumentSide.BACK else DocumentSide.FRONT,
            ),
        )
    }

    /** Installs a new project's state as the active session; the screen it names is entered from here. */
    internal fun replaceProjectState(next: ScanUiState) {
        // A new generation stops writes launched for the previous project, and the id aliases
        // belonged to that project's pages, so they are cleared.
        projectSessionGeneration++
        pageIdentityAliases.clear()
        val current = _state.value
        // The workspace tab is kept and the back stack is pushed from the screen being left, not
        // taken from next.
        _state.value = next.copy(
            workspaceTab = current.workspaceTab,
            backStack = ScannerNavigationPolicy.enter(current.screen, next.screen, current.backStack),
            workspaceLoading = false,
        )
    }

    /**
     * Starts at capture with the project's identity and details; layout and export settings stay
     * at ScanUiState defaults.
     */
    internal fun MaterialProject.toFreshScanState(): ScanUiState = ScanUiState(
        screen = ScanScreen.CAPTURE,
        mode = kind.toScanMode(),
        activeProjectId = id,
        projectTitle = title,
        watermarkText = effectiveWatermarkText,
        watermarkOpacity = watermarkOpacity,
        repeatWatermark = repeatWatermark,
        recipient = recipient,
        purpose = purpose,
    )

    /**
     * True only while the project is still the active one and no session change has happened since
     * the session value was captured.
     */
    internal fun isActiveProjectSession(projectId: String, session: Long): Boolean =
        ScannerProjectPolicy.isCurrentProjectResult(projectId, session, _state.value.activeProjectId, projectSessionGeneration)

    // ---- capture, import and crop ------------------------------------------------------------

    fun setMode(mode: ScanMode) {
        _state.update { it.copy(mode = mode) }
    }

    fun setSide(side: DocumentSide) {
        _state.update { it.copy(activeSide = side) }
    }

    /** Re-captures one side of a two-sided card, keeping the other. */
    fun replaceSide(side: DocumentSide) {
        // Marks the capture as an edit of an existing page rather than a new one.
        _state.update { it.copy(activeSide = side, editingExistingPage = true) }
        enter(ScanScreen.CAPTURE)
    }

    /** Adds a page where the project's template still has room for one. */
    fun addPage() {
        val current = _state.value
        // A multi-page project counts as having a front once it has any page, even if front is
        // unset.
        val hasFront = current.front != null || current.pages.isNotEmpty()
        when (ScannerProjectPolicy.addPageTarget(current.mode, hasFront, current.back != null)) {
            ResumePageTarget.NEW_PAGE, ResumePageTarget.FRONT -> startCapture(DocumentSide.FRONT)
            ResumePageTarget.BACK -> startCapture(DocumentSide.BACK)
            // The template has no free slot, so no capture screen opens.
            ResumePageTarget.FIXED_COMPLETE -> notify("当前材料的页面已齐全")
        }
    }

    private fun startCapture(side: DocumentSide) {
        // Clears the editing flag so the next commit appends or fills a slot instead of replacing.
        _state.update { it.copy(activeSide = side, editingExistingPage = false) }
        enter(ScanScreen.CAPTURE)
    }

    /** A photo the camera saved: decoded into a crop draft. */
    fun onCapturedFile(file: File) = startDraft { holder -> decodeCapturedInto(holder, file) }

    /** One image picked from the album: decoded into a crop draft. */
    fun onImportedUri(uri: Uri) = startDraft { holder -> decodeImportedInto(holder, uri) }

    /** Several images picked from the album: the first 12 become pages of the project. */
    fun onImportedUris(uris: List<Uri>) {
        // An empty pick is ignored without taking a token, so current work is not cancelled.
        if (uris.isEmpty()) return
        val token = nextToken()
        val accepted = uris.take(MAX_IMPORT_PAGES)
        _state.update { it.copy(importing = true) }
        viewModelScope.launch {
            // The session generation and project id are read here, before the coroutine runs, so
            // the work checks against the project that was active when the pick arrived; both the
            // accepted and the full list go to the worker.
            onImportedUrisWork(accepted, token, projectSessionGeneration, _state.value.activeProjectId, uris)
        }
    }

    /**
     * The decoder stores its bitmap in the holder instead of returning it, so a bitmap set before
     * an exception is still reached below and is either used or recycled.
     */
    private fun startDraft(decode: suspend (Ref.ObjectRef<Bitmap?>) -> Unit) {
        val token = nextToken()
        _state.update { it.copy(analyzing = true) }
        viewModelScope.launch {
            val holder = Ref.ObjectRef<Bitmap?>()
            runCatching { withContext(Dispatchers.IO) { decode(holder) } }
            val bitmap = holder.element
            // A newer operation took over during decoding, so the bitmap is handed to
            // recycleSafely, which keeps it if the state or a lease still uses it.
            if (!isCurrent(token)) {
                bitmap?.let(::recycleSafely)
                return@launch
            }
            if (bitmap == null) {
                _state.update { it.copy(analyzing = false, message = "无法读取这张图片，请重新拍摄或选择其他图片") }
                return@launch
            }
            // The label is taken from the state now, after decoding, so it reflects pages added in
            // the meantime.
            val draft = CaptureAsset(original = bitmap, label = nextPageLabel(_state.value))
            // analyzing stays true while corner detection runs.
            _state.update { it.copy(activeDraft = draft, analyzing = true) }
            enter(ScanScreen.CROP)
            // The lease keeps the bitmap from being recycled while the detector uses it; the
            // callback gets the lease and a flag so it is released once.
            val detectionLease = leaseBitmaps(listOf(bitmap))
            DocumentCorrectorFactory().detect(
                bitmap,
                ScannerViewModelDocumentAnalysisCallback(AtomicBoolean(), this@ScannerViewModel, bitmap, AtomicBoolean(), detectionLease, token, draft),
            )
            // The quality check runs on the Default dispatcher while detection proceeds; a failing
            // check counts as no warnings.
            val warnings = withContext(Dispatchers.Default) { runCatching { collectWarnings(bitmap) }.getOrDefault(emptyList()) }
            applyQualityWarnings(token, draft, bitmap, warnings)
        }
    }

    /**
     * Index examples: a multi-page project with three pages adding a new one gives 3, editing
     * gives selectedPageIndex, the back of a two-sided card gives 1, and everything else gives 0.
     */
    private fun nextPageLabel(current: ScanUiState): String {
        val kind = current.mode.toMaterialKind()
        val index = when {
            current.mode.supportsMultiplePages() ->
                if (current.editingExistingPage) current.selectedPageIndex else current.pages.size
            current.mode.requiresTwoSides() && current.activeSide == DocumentSide.BACK -> 1
            else -> 0
        }
        return WorkspaceDefaults.defaultPageLabel(kind, index)
    }

    fun updateDraftCorners(corners: List<Offset>) {
        // Corners are fractions of the image size, turned into pixels by toPixel.
        _state.update { current -> current.copy(activeDraft = current.activeDraft?.copy(corners = corners)) }
    }

    fun retakeActiveSide() {
        // The new token makes a running detection or correction drop its result.
        nextToken()
        _state.update { current ->
            val back = ScannerNavigationPolicy.back(ScanScreen.CROP, current.backStack)
            current.copy(
                screen = ScanScreen.CAPTURE,
                backStack = if (back.screen == ScanScreen.CAPTURE) back.backStack else current.backStack,
                activeDraft = null,
                analyzing = false,
            )
        }
    }

    /** Corrects the draft from its four corners and moves the flow on. */
    fun confirmCrop() {
        // Without a draft there is nothing to crop; corners must hold at least four entries, or
        // the indexing below throws.
        val draft = _state.value.activeDraft ?: return
        val token = nextToken()
        val source = draft.original
        // Example: on a 1000-pixel-wide image a corner at x 0.5 becomes 0.5 × 999 = 499.5 pixels.
        val corners = DocumentCorners(
            draft.corners[0].toPixel(source),
            draft.corners[1].toPixel(source),
            draft.corners[2].toPixel(source),
            draft.corners[3].toPixel(source),
        )
        _state.update { it.copy(analyzing = true) }
        // The source stays leased while the corrector works on it.
        val correctionLease = leaseBitmaps(listOf(source))
        DocumentCorrectorFactory().correct(
            source,
            corners,
            ConfirmCropCallback(AtomicBoolean(), source, this, token, draft, corners, AtomicBoolean(), correctionLease),
        )
    }

    /**
     * 0 maps to the first pixel and 1 to the last, hence width − 1 and height − 1.
     */
    private fun Offset.toPixel(source: Bitmap) = PointF(x * (source.width - 1), y * (source.height - 1))

    /**
     * The inverse of toPixel: 499.5 on a 1000-wide image gives 0.5; coerceAtLeast(1) avoids
     * dividing by zero for a one-pixel-wide or tall bitmap.
     */
    internal fun toNormalized(corners: DocumentCorners, bitmap: Bitmap): List<Offset> =
        corners.asList().map { Offset(it.x / (bitmap.width - 1).coerceAtLeast(1), it.y / (bitmap.height - 1).coerceAtLeast(1)) }

    /**
     * A result counts only if no newer operation started and the state still shows the same draft,
     * compared by id.
     */
    internal fun isActiveDraft(token: Long, draft: CaptureAsset): Boolean =
        isCurrent(token) && _state.value.activeDraft?.id == draft.id

    internal fun createFullResolutionCorrection(
        transientDraft: CaptureAsset,
        corners: DocumentCorners,
        token: Long,
        fallbackMessage: String? = null,
    ) {
        // The lease is taken before launching, so the source cannot be recycled in the gap before
        // the correction starts.
        val sourceLease = leaseBitmaps(listOf(transientDraft.original))
        viewModelScope.launch(Dispatchers.Default) {
            runFullResolutionCorrection(transientDraft, corners, sourceLease, token, fallbackMessage)
        }
    }

    /**
     * Puts the corrected page where the draft belongs (a card side, or a page of a multi-page
     * document), stores it in the project, and moves on: to the back side, the organizer or the
     * layout.
     */
    internal fun commitCorrectedSide(transientDraft: CaptureAsset, corrected: Bitmap, fallbackMessage: String?) {
        val current = _state.value
        val committed = transientDraft.copy(corrected = corrected)
        val mode = current.mode
        var replacing: CaptureAsset? = null
        // Two-sided example: with a front already stored and the back active, back becomes the
        // draft, nothing is missing and layout opens; committing a back with no front switches
        // activeSide to FRONT and returns to capture.
        val next = when {
            mode.requiresTwoSides() -> {
                val isBack = current.activeSide == DocumentSide.BACK
                // The asset being overwritten is kept so persistCommittedPage can replace its
                // stored page.
                replacing = if (isBack) current.back else current.front
                val front = if (isBack) current.front else committed
                val back = if (isBack) committed else current.back
                val missing = when {
                    front == null -> DocumentSide.FRONT
                    back == null -> DocumentSide.BACK
                    else -> null
                }
                current.copy(
                    front = front,
                    back = back,
                    pages = listOfNotNull(front, back),
                    activeSide = missing ?: current.activeSide,
                    screen = if (missing == null) ScanScreen.LAYOUT else ScanScreen.CAPTURE,
                )
            }
            mode.supportsMultiplePages() -> {
                val index = current.selectedPageIndex
                // Only an edit with an index in range replaces a page; any other commit appends to
                // the end.
                val pages = if (current.editingExistingPage && index in current.pages.indices) {
                    replacing = current.pages[index]
                    current.pages.toMutableList().also { it[index] = committed }
                } else {
                    current.pages + committed
                }
                // front always mirrors the first page, and the selection moves to the committed
                // page.
                current.copy(
                    pages = pages,
                    front = pages.first(),
                    selectedPageIndex = pages.indexOf(committed),
                    screen = ScanScreen.PAGE_ORGANIZER,
                )
            }
            else -> {
                // A single document has one slot, so the new page replaces the front and becomes
                // the only page.
                replacing = current.front
                current.copy(front = committed, pages = listOf(committed), screen = ScanScreen.LAYOUT)
            }
        }
        _state.value = next.copy(
            activeDraft = null,
            analyzing = false,
            editingExistingPage = false,
            backStack = current.backStack.filterNot { it == ScanScreen.CAPTURE || it == ScanScreen.CROP },
            message = fallbackMessage ?: current.message,
        )
        // Without a project the page lives only in the state and nothing is stored.
        val projectId = current.activeProjectId ?: return
        // Captured before the write waits for the mutex and checked again inside it, so a project
        // switch while waiting cancels the write.
        val session = projectSessionGeneration
        viewModelScope.launch {
            runCatching {
                pagePersistenceMutex.withLock {
                    if (isActiveProjectSession(projectId, session)) {
                        withContext(Dispatchers.IO) {
                            persistCommittedPage(replacing, transientDraft, projectId, committed, committed.id)
                        }
                    }
                }
            }.onFailure { error ->
                if (isActiveProjectSession(projectId, session)) notify(error.localizedMessage ?: "页面未能保存，请重试")
            }
        }
    }

    /** Stores the new source of a replaced page under a new page, in the old page's place. */
    internal suspend fun replaceStoredPageSource(
        projectId: String,
        existingPage: ProjectPage,
        draft: CaptureAsset,
        committed: CaptureAsset,
    ): ProjectPage {
        // The new page gets the old page's label and the committed page's rotation and warnings.
        val saved = workspaceRepository.savePageBitmap(
            projectId = projectId,
            sourceBitmap = draft.original,
            correctedBitmap = committed.corrected,
            label = existingPage.label,
            rotationDegrees = committed.rotationDegrees,
            qualityWarnings = committed.warnings,
        )
        // Example: stored pages a, b, c with b replaced by a new page d listed at the end give a,
        // d, c, d, and distinct leaves a, d, c, so d takes b's place.
        val order = workspaceRepository.requireProject(projectId).pages.sortedBy { it.sortIndex }
            .map { if (it.id == existingPage.id) saved.id else it.id }
            .filterNot { it == existingPage.id }
            .distinct()
        // The old page is removed before the order is written, so the order names only pages that
        // exist.
        workspaceRepository.removePage(projectId, existingPage.id)
        workspaceRepository.reorderPages(projectId, order)
        return saved
    }

    /**
     * An id without an alias is taken to be the stored id itself.
     */
    internal fun resolveStoredPageId(id: String): String = pageIdentityAliases[id] ?: id

    // ---- page organising ---------------------------------------------------------------------

    fun selectPage(index: Int) {
        _state.update { it.copy(selectedPageIndex = index) }
    }

    fun rotatePage(index: Int, clockwise: Boolean = true) {
        val current = _state.value
        val page = current.pages.getOrNull(index) ?: return
        // Starts from the pending target if one exists, so quick repeated taps add up.
        val target = ScannerProjectPolicy.nextRotation(desiredRotations[page.id] ?: page.rotationDegrees, clockwise)
        desiredRotations[page.id] = target
        val revision = pageMutationRevision.incrementAndGet()
        latestPageMutations[page.id] = revision
        // Both bitmaps stay leased until the rotation work is done with them.
        val lease = leaseBitmaps(allBitmaps(page))
        val session = projectSessionGeneration
        viewModelScope.launch(Dispatchers.Default) {
            // Resolves to the six-argument rotatePage overload, which does the work on the Default
            // dispatcher.
            rotatePage(page, target, current.activeProjectId, lease, revision, session)
        }
    }

    /**
     * Lets a finished rotation see whether a newer one for the same page has started since.
     */
    internal fun isLatestPageMutation(pageId: String, revision: Long): Boolean = latestPageMutations[pageId] == revision

    internal fun clearDesiredRotation(pageId: String, rotation: Int) {
        // Removes only if the page still maps to this rotation, so a newer pending target is kept.
        desiredRotations.remove(pageId, rotation)
    }

    fun duplicatePage(index: Int) {
        val current = _state.value
        val page = current.pages.getOrNull(index) ?: return
        // A temporary id from nanoTime; the empty label lets pageLabelAtPosition label it at its
        // new position.
        val copy = page.copy(id = "page_${System.nanoTime()}", label = "")
        val pages = current.pages.toMutableList().apply { add(index + 1, copy) }
        val projectId = current.activeProjectId
        // The copy goes right after the source page and becomes the selection.
        updatePages(pages, index + 1) { relabeled ->
            if (projectId != null) {
                val stored = workspaceRepository.savePageBitmap(
                    projectId = projectId,
                    sourceBitmap = page.original,
                    correctedBitmap = page.corrected,
                    rotationDegrees = page.rotationDegrees,
                    qualityWarnings = page.warnings,
                )
                // Records the id the repository chose, so later moves and deletes of the copy
                // reach the stored page.
                pageIdentityAliases[copy.id] = stored.id
                reorderPages(projectId, relabeled.map { resolveStoredPageId(it.id) }, relabeled)
            }
        }
    }

    fun movePage(from: Int, to: Int) {
        val current = _state.value
        // Out-of-range or no-op moves change nothing.
        if (from !in current.pages.indices || to !in current.pages.indices || from == to) return
        // Example: pages A, B, C moved from 0 to 2: removing A leaves B, C, and adding it at 2
        // gives B, C, A.
        val pages = current.pages.toMutableList().apply { add(to, removeAt(from)) }
        val projectId = current.activeProjectId
        updatePages(pages, to) { relabeled ->
            if (projectId != null) reorderPages(projectId, relabeled.map { resolveStoredPageId(it.id) }, relabeled)
        }
    }

    fun deletePage(index: Int) {
        val current = _state.value
        val page = current.pages.getOrNull(index) ?: return
        val pages = current.pages.toMutableList().apply { removeAt(index) }
        val projectId = current.activeProjectId
        // Deleting the last of three pages selects the new last, index 1; deleting the only page
        // gives lastIndex −1, coerced to 0.
        updatePages(pages, index.coerceAtMost(pages.lastIndex).coerceAtLeast(0)) {
            if (projectId != null) removePageAndRelabel(projectId, resolveStoredPageId(page.id))
        }
    }

    /** Publishes the pages with their labels renumbered by position, then stores the change. */
    private fun updatePages(pages: List<CaptureAsset>, selected: Int, persist: suspend (List<CaptureAsset>) -> Unit) {
        // Labels follow positions, so every move, copy or delete renumbers the pages.
        val relabeled = pages.mapIndexed { index, page -> page.copy(label = pageLabelAtPosition(page.label, index)) }
        // front is kept equal to the first page, or null when none is left.
        _state.update { it.copy(pages = relabeled, front = relabeled.firstOrNull(), selectedPageIndex = selected) }
        val projectId = _state.value.activeProjectId ?: return
        val session = projectSessionGeneration
        viewModelScope.launch {
            runCatching {
                // The changes run under the mutex, so they cannot interleave with other writes to
                // the project.
                pagePersistenceMutex.withLock { withContext(Dispatchers.IO) { persist(relabeled) } }
            }.onFailure { error ->
                if (isActiveProjectSession(projectId, session)) notify(error.localizedMessage ?: "页面调整未能保存")
            }
        }
    }

    /** Runs the quality check again over every page. */
    fun retryProcessing() {
        val pages = _state.value.pages
        viewModelScope.launch {
            // Checks a snapshot of the pages on the Default dispatcher without blocking the UI.
            val checked = withContext(Dispatchers.Default) { pages.map { it.copy(warnings = collectWarnings(it.corrected)) } }
            _state.update { current ->
                current.copy(pages = current.pages.map { page -> checked.firstOrNull { it.id == page.id } ?: page })
            }
        }
    }

    fun continueToLayout() {
        // Layout needs at least one page.
        if (_state.value.pages.isEmpty()) {
            notify("请至少添加一页文档")
            return
        }
        enter(ScanScreen.LAYOUT)
    }

    // ---- layout ------------------------------------------------------------------------------

    fun setColorMode(mode: ColorMode) = _state.update { it.copy(colorMode = mode) }
    fun setLayoutDirection(direction: LayoutDirection) = _state.update { it.copy(layoutDirection = direction) }
    fun setPaperSize(size: PaperSize) = _state.update { it.copy(paperSize = size) }
    fun setExportQuality(quality: ExportQuality) = _state.update { it.copy(exportQuality = quality) }
    fun setOutputFileName(name: String) = _state.update { it.copy(outputFileName = name) }
    fun setWatermarkText(text: String) = updateDetails { it.copy(watermarkText = text) }
    fun setWatermarkOpacity(opacity: Float) = updateDetails { it.copy(watermarkOpacity = opacity) }
    fun setRepeatWatermark(repeat: Boolean) = updateDetails { it.copy(repeatWatermark = repeat) }
    fun setRecipient(recipient: String) = updateDetails { it.copy(recipient = recipient) }
    fun setPurpose(purpose: String) = updateDetails { it.copy(purpose = purpose) }

    /** Recipient, purpose and watermark belong to the project too, so they are stored with it. */
    private fun updateDetails(change: (ScanUiState) -> ScanUiState) {
        // The state changes first so the UI answers at once, and the state after the change is
        // what gets stored.
        _state.update(change)
        val latest = _state.value
        val projectId = latest.activeProjectId ?: return
        viewModelScope.launch {
            runCatching {
                pagePersistenceMutex.withLock { withContext(Dispatchers.IO) { updateProjectDetails(projectId, latest) } }
            }.onFailure { error ->
                // The state goes back to what the project holds, so an export draws only what it accepted.
                workspaceRepository.get(projectId)?.let { project ->
                    _state.update {
                        // The rollback applies only while the same project is still active; a
                        // project the repository no longer returns is left unrolled.
                        if (it.activeProjectId != projectId) it
                        else it.copy(recipient = project.recipient, purpose = project.purpose, watermarkText = project.effectiveWatermarkText, repeatWatermark = project.repeatWatermark, watermarkOpacity = project.watermarkOpacity)
                    }
                }
                notify(error.localizedMessage ?: "项目信息未能保存")
            }
        }
    }

    // ---- export ------------------------------------------------------------------------------

    fun exportPdf() = startExport(pdf = true)
    fun exportImage() = startExport(pdf = false)

    private fun startExport(pdf: Boolean) {
        val snapshot = _state.value
        // Only one export runs at a time.
        if (snapshot.exporting) return
        // The first corrected page falls back to the first listed page when no front is set;
        // without one there is nothing to export.
        val front = (snapshot.front ?: snapshot.pages.firstOrNull())?.corrected
        if (front == null) {
            notify("请至少添加一页文档")
            return
        }
        val token = nextToken()
        // Every distinct bitmap of front, back and pages is leased so none is recycled while the
        // export reads it.
        val lease = leaseBitmaps((listOfNotNull(snapshot.front, snapshot.back) + snapshot.pages).flatMap(::allBitmaps).distinct())
        _state.update { it.copy(exporting = true) }
        // Kept in exportJob so goHome and clearTemporaryFiles can cancel it; the task receives the
        // lease, token and session to check and release later.
        exportJob = viewModelScope.launch(Dispatchers.Default) {
            ExportTask(snapshot, front, this@ScannerViewModel, pdf, snapshot.activeProjectId, lease, token, projectSessionGeneration).invoke()
        }
    }

    internal fun toPrintSpec(state: ScanUiState): PrintLayoutSpec {
        // ORIGINAL and ENHANCED both print in colour.
        val colorMode = when (state.colorMode) {
            ColorMode.ORIGINAL, ColorMode.ENHANCED -> com.gallabex.fuyin.scanner.export.ColorMode.COLOR
            ColorMode.GRAYSCALE -> com.gallabex.fuyin.scanner.export.ColorMode.GRAYSCALE
            ColorMode.BLACK_WHITE -> com.gallabex.fuyin.scanner.export.ColorMode.BLACK_AND_WHITE
        }
        val base = PrintLayoutSpec(
            sides = if (state.back != null) PrintSides.BOTH else PrintSides.FRONT_ONLY,
            arrangement = if (state.layoutDirection == LayoutDirection.HORIZONTAL) CardArrangement.HORIZONTAL else CardArrangement.VERTICAL,
            colorMode = colorMode,
        )
        // Cards keep the base spec; only other documents get a sized page.
        if (state.mode.requiresTwoSides()) return base
        // A document that is not a card is printed at the page's safe content width, keeping its
        // aspect ratio, and shrunk to the content height when it is taller than that.
        val page = (state.front ?: state.pages.firstOrNull())?.corrected ?: return base
        // coerceAtLeast(1) keeps a zero-width bitmap from dividing by zero.
        val aspect = page.height.toDouble() / page.width.coerceAtLeast(1)
        val maxHeight = SAFE_CONTENT_HEIGHT_MM
        // Example: a 1000 × 3000 page has aspect 3, so 273 / 3 = 91 mm caps the width and the
        // height is at most 273 mm.
        val width = minOf(PDF_SAFE_CONTENT_WIDTH_MM, maxHeight / aspect)
        return base.copy(documentWidthMm = width, documentHeightMm = width * aspect)
    }

    internal fun toWatermarkSpec(state: ScanUiState): WatermarkSpec {
        val text = state.watermarkText.trim()
        // A blank or whitespace-only text turns the watermark off, and opacity is clamped, so 1.3
        // becomes 1.
        return WatermarkSpec(
            text = text,
            mode = when {
                text.isBlank() -> WatermarkMode.NONE
                state.repeatWatermark -> WatermarkMode.REPEATED
                else -> WatermarkMode.SINGLE
            },
            opacity = state.watermarkOpacity.coerceIn(0f, 1f),
        )
    }

    /** Gives the export file the project's (or the chosen) name, keeping it unique in its folder. */
    internal fun renameForProject(file: File, displayName: String, extension: String): File {
        // Path separators, reserved characters and control characters become underscores; the name
        // is cut to 60 characters and falls back to a default when nothing is left.
        val base = displayName.replace(Regex("""[\\/:*?"<>|\u0000-\u001f]"""), "_").trim().take(60).ifBlank { "材料" }
        var target = File(file.parentFile, "$base.$extension")
        var suffix = 2
        // Example: if "Name.pdf" already exists and is another file, "Name 2.pdf", then "Name
        // 3.pdf" and so on are tried.
        while (target.exists() && target != file) target = File(file.parentFile, "$base ${suffix++}.$extension")
        // A failed rename leaves the export under its old name, which is then returned.
        return if (target == file || file.renameTo(target)) target else file
    }

    /** After an export the project keeps the details it was exported with, and its originals go when the policy says so. */
    internal fun refreshWorkspaceIfCurrent(projectId: String, snapshot: ScanUiState, projectSession: Long) {
        // Nothing is written once another project is active or the session has changed.
        if (!isActiveProjectSession(projectId, projectSession)) return
        // The policy defaults to KEEP_24_HOURS when no preference is stored; only
        // DELETE_AFTER_EXPORT clears originals here.
        val policy = getApplication<Application>().getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE)
            .getString("original_retention_policy_v1", OriginalRetentionPolicy.KEEP_24_HOURS.name)
        viewModelScope.launch {
            runCatching {
                // Storing the details and clearing originals happen inside one hold of the mutex.
                pagePersistenceMutex.withLock {
                    withContext(Dispatchers.IO) {
                        updateProjectDetails(projectId, snapshot)
                        if (policy == OriginalRetentionPolicy.DELETE_AFTER_EXPORT.name) {
                            workspaceRepository.clearProjectOriginals(projectId)
                        }
                    }
                }
            }.onFailure { showCleanupError(it) }
        }
    }

    /** The exported file was saved through the system picker: remembered here and on its export record. */
    fun markExportSaved(uri: Uri) {
        // Captured before the update, for the export path and project id; the saved URI is shown
        // even without a project.
        val current = _state.value
        _state.update { it.copy(exportedSavedUri = uri.toString()) }
        val projectId = current.activeProjectId ?: return
        val path = current.exportedPath ?: return
        val session = projectSessionGeneration
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Matches the record by canonical path; when none matches, first throws and
                    // the failure path runs.
                    val record = workspaceRepository.requireProject(projectId).exports.first { record ->
                        workspaceRepository.resolveStoredFile(record.filePath)?.canonicalPath == File(path).canonicalPath
                    }
                    workspaceRepository.updateExportSavedUri(projectId, record.id, uri.toString())
                }
            }.onFailure { error -> ExportSavedNotice(this@ScannerViewModel, projectId, session, error).invoke() }
        }
    }

    // ---- cleanup -----------------------------------------------------------------------------

    fun pruneExpiredTemporaryFiles() {
        // Files older than 24 hours are removed on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) { pruneExpiredTemporaryFilesNow(TEMPORARY_FILE_MAX_AGE_MS) }
    }

    /**
     * Recurses into folders, deletes folders left empty, never deletes the current export file,
     * and returns how many files could not be deleted; an unreadable folder counts as empty.
     */
    internal fun pruneExpiredCacheEntries(root: File, expiredBeforeMillis: Long): Int {
        val keep = exportCacheFile?.canonicalPath
        var failures = 0
        root.listFiles()?.forEach { entry ->
            if (entry.isDirectory) {
                failures += pruneExpiredCacheEntries(entry, expiredBeforeMillis)
                if (entry.listFiles().isNullOrEmpty()) entry.delete()
            } else if (entry.lastModified() < expiredBeforeMillis && entry.canonicalPath != keep && !entry.delete()) {
                failures++
            }
        }
        return failures
    }

    /** Deletes the captures and export copies in the cache (unless the caller already did), then goes home. */
    fun clearTemporaryFiles(deletedFiles: Boolean) {
        // Forgetting the export file removes the only exemption from pruning, so it is deleted
        // too.
        exportJob?.cancel()
        exportCacheFile = null
        viewModelScope.launch {
            val failures = if (deletedFiles) 0 else withContext(Dispatchers.IO) {
                listOf("captures", "document_exports").map { File(getApplication<Application>().cacheDir, it) }
                    .sumOf { pruneExpiredCacheEntries(it, Long.MAX_VALUE) }
            }
            showClearTemporaryFilesMessage(failures)
            finishTemporaryFileClear()
        }
    }

    /** Deletes the projects' stored originals (older than the given age, if one is given). */
    fun clearStoredOriginals(olderThanMillis: Long? = null, showReport: Boolean = true) {
        viewModelScope.launch {
            runCatching {
                pagePersistenceMutex.withLock {
                    // A null age is passed on unchanged to the repository.
                    withContext(Dispatchers.IO) { workspaceRepository.clearProjectOriginals(olderThanMillis) }
                }
            }.onSuccess { if (showReport) showCleanupReport(it) }
                .onFailure { if (showReport) showCleanupError(it) }
        }
    }

    // ---- tokens, bitmaps and decoding --------------------------------------------------------

    internal fun nextToken(): Long = operationToken.incrementAndGet()
    /**
     * Only the most recently taken token is current.
     */
    internal fun isCurrent(token: Long): Boolean = operationToken.get() == token

    /**
     * Returns the same list so the caller keeps it as the handle to release later; a bitmap listed
     * twice is counted twice.
     */
    internal fun leaseBitmaps(bitmaps: List<Bitmap>): List<Bitmap> = synchronized(bitmapLeases) {
        bitmaps.forEach { bitmapLeases[it] = (bitmapLeases[it] ?: 0) + 1 }
        bitmaps
    }

    internal fun releaseBitmapLease(lease: List<Bitmap>) = synchronized(bitmapLeases) {
        lease.forEach { bitmap ->
            val count = (bitmapLeases[bitmap] ?: 1) - 1
            if (count <= 0) bitmapLeases.remove(bitmap) else bitmapLeases[bitmap] = count
        }
    }

    /** Recycles a bitmap unless background work holds it or the state still shows it. */
    internal fun recycleSafely(bitmap: Bitmap) {
        val state = _state.value
        // Compared by reference against every asset the state still shows.
        val shown = (listOfNotNull(state.front, state.back, state.activeDraft) + state.pages).any { asset ->
            asset.original === bitmap || asset.corrected === bitmap
        }
        val leased = synchronized(bitmapLeases) { bitmapLeases.containsKey(bitmap) }
        // isRecycled makes a second call harmless.
        if (!shown && !leased && !bitmap.isRecycled) bitmap.recycle()
    }

    /**
     * distinct avoids handing the same bitmap to recycleSafely twice.
     */
    internal fun recycleImmediately(bitmaps: List<Bitmap>) = bitmaps.distinct().forEach(::recycleSafely)

    /** Waits for the screen transition that may still draw the bitmaps. */
    internal fun recycleAfterTransition(bitmaps: List<Bitmap>) {
        viewModelScope.launch {
            // The state is checked only after the delay, so a bitmap shown again meanwhile is
            // kept.
            delay(TRANSITION_MS)
            recycleImmediately(bitmaps)
        }
    }

    /**
     * When corrected and original are one bitmap, it is listed once.
     */
    internal fun allBitmaps(asset: CaptureAsset): List<Bitmap> = listOf(asset.original, asset.corrected).distinct()

    internal fun decodeBitmap(file: File): Bitmap? = decodeBitmap(Uri.fromFile(file))

    /** Decodes at most MAX_DECODE_EDGE on the long side and turns the image upright from its EXIF orientation. */
    internal fun decodeBitmap(uri: Uri): Bitmap? = runCatching {
        val context = getApplication<Application>()
        // The first pass reads only the size; a missing stream or size leaves it at zero or below
        // and nothing is decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // The sample size is chosen from the full size and MAX_DECODE_EDGE before the real decode.
        val options = BitmapFactory.Options().apply { inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, MAX_DECODE_EDGE) }
        val decoded = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        // When orientation produces a new bitmap the sampled one is recycled; any exception in
        // these steps makes the result null.
        orientBitmap(decoded, readExifOrientation(context, uri)).also { if (it !== decoded) decoded.recycle() }
    }.getOrNull()

    companion object {
        private const val MAX_IMPORT_PAGES = 12
        private const val MAX_DECODE_EDGE = 3200
        private const val TRANSITION_MS = 600L
        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        private const val TEMPORARY_FILE_MAX_AGE_MS = 24L * 60L * 60L * 1000L
        /** A4's 297 mm less the 12 mm margins above and below. */
        private const val SAFE_CONTENT_HEIGHT_MM = 273.0

        internal fun releaseCorrectionLease(
            correctionLeaseReleased: AtomicBoolean,
            model: ScannerViewModel,
            correctionLease: List<Bitmap>,
        ) {
            // compareAndSet lets only the first of several calls release the lease.
            if (correctionLeaseReleased.compareAndSet(false, true)) model.releaseBitmapLease(correctionLease)
        }

        internal fun releaseDetectionLease(released: AtomicBoolean, viewModel: ScannerViewModel, lease: List<Bitmap>) {
            // Like releaseCorrectionLease, the flag makes the detection lease release only once.
            if (released.compareAndSet(false, true)) viewModel.releaseBitmapLease(lease)
        }

        internal fun MaterialKind.toScanMode(): ScanMode = when (this) {
            // Cards map to the double-sided modes, so requiresTwoSides decides how they are
            // captured.
            MaterialKind.ID_CARD_COPY -> ScanMode.ID_CARD_DOUBLE
            MaterialKind.SINGLE_DOCUMENT -> ScanMode.OTHER_DOCUMENT
            MaterialKind.MULTI_PAGE -> ScanMode.MULTI_PAGE_DOCUMENT
            MaterialKind.IMAGES_TO_PDF -> ScanMode.IMAGES_TO_PDF
            MaterialKind.BANK_CARD_COPY -> ScanMode.BANK_CARD_DOUBLE
            MaterialKind.PASSPORT_COPY -> ScanMode.PASSPORT_DOCUMENT
            MaterialKind.HOUSEHOLD_BOOKLET -> ScanMode.HOUSEHOLD_BOOKLET
        }

        // The inverse of toScanMode: the first kind whose mode matches; a mode that no kind maps
        // to makes first throw.
        internal fun ScanMode.toMaterialKind(): MaterialKind = MaterialKind.entries.first { it.toScanMode() == this }
    }
}
