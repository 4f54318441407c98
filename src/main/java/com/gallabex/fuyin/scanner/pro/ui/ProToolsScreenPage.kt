/*
 * Shows one professional-tool page at a time, chosen by a route value held in a shared
 * MutableState that the caller owns. Every navigation callback writes to that state, and the
 * recomposition that follows swaps the page inside an animated transition. Back from a tool
 * returns to the hub, and back from the hub goes to the caller's onBack. Each tool page gets the
 * caller's message, save and share callbacks, plus a completion callback that reports a result
 * message.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gallabex.fuyin.scanner.pro.ToolFeature
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import com.gallabex.fuyin.scanner.ui.components.AppPageTransition
import java.io.File

/** 专业工具页主体，用路由状态切换各个工具页面。 */
internal class ProToolsScreenPage(
    private val routeState: MutableState<ProRoute>,
    private val appLock: LocalAppLock,
    private val onBack: () -> Unit,
    private val onMessage: (String) -> Unit,
    private val onSaveFile: (File) -> Unit,
    private val onShareFile: (File) -> Unit,
) {
    /** 子页面返回工具中心，工具中心再返回时交给外部回调。 */
    private fun navigateUp() {
        // The hub is the root, so leaving it is the caller's job; any other route just resets to
        // HUB. For example, pressing back on OCR sets HUB, and pressing back again then calls
        // onBack.
        if (routeState.value == ProRoute.HUB) {
            onBack()
        } else {
            routeState.value = ProRoute.HUB
        }
    }

    /** 绘制当前专业工具页面，并复用主页面注入的回调。 */
    @Composable
    fun Content() {
        // The route name keys the transition, so every route change animates.
        AppPageTransition(
            destination = routeState.value.name,
        ) {
            // Only the branch for the current route is composed, so the remember calls inside a
            // branch keep their lambdas only while that route stays selected; leaving and
            // returning builds them again.
            when (routeState.value) {
                // appLock.isEnabled is read on every recomposition of the hub, so it shows the
                // lock state as it is when the hub is drawn again.
                ProRoute.HUB -> ProHub(
                    appLockEnabled = appLock.isEnabled,
                    onBack = onBack,
                    onOpenAppLock = remember { { routeState.value = ProRoute.APP_LOCK_SETTINGS } },
                    onSelect = remember { { route: ProRoute -> routeState.value = route } },
                )
                // Both callbacks set HUB directly instead of calling navigateUp. Because this page
                // is never HUB, the effect is the same: saving a lock change or backing out both
                // return to the hub.
                ProRoute.APP_LOCK_SETTINGS -> AppLockSettingsScreen(
                    lock = appLock,
                    onBack = remember { { routeState.value = ProRoute.HUB } },
                    onChanged = remember { { routeState.value = ProRoute.HUB } },
                    onMessage = onMessage,
                )
                // The key, onBack, is a constructor value and fixed for this instance, so this
                // lambda is kept for as long as the branch stays composed. It goes through
                // navigateUp, which lands on HUB because the current route is OCR.
                ProRoute.OCR -> OcrToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("AI 异步任务已完成") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                // Unlike the other tools, whose completion sends a fixed message, this completion
                // receives the produced file and hands it, with onMessage and
                // ToolFeature.PRO_PRINT, to ProToolsScreenCompleted.
                ProRoute.PRINT -> ProfessionalPrintToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { file: File -> ProToolsScreenCompleted(onMessage, ToolFeature.PRO_PRINT, file) } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                ProRoute.ID_PHOTO -> IdPhotoToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("证件照已生成") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                ProRoute.PDF -> PdfToolkitScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("PDF 结果已就绪") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                // The completion text names both outputs, TXT and ZIP, for a single completion
                // event.
                ProRoute.SUBMISSION -> SubmissionPackageToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("提交包 TXT 与 ZIP 已生成") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                ProRoute.PRIVACY -> PrivacyCopyToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("隐私副本已生成") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                ProRoute.BATCH -> BatchWorkflowToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("批处理计划已创建") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
                // Same wiring as the other tool routes: back goes through navigateUp, and the
                // completion sends a fixed message through onMessage.
                ProRoute.VAULT -> FamilyVaultToolScreen(
                    onBack = remember(onBack) { { navigateUp() } },
                    onCompleted = remember(onMessage) { { onMessage("家庭文档包已生成") } },
                    onSaveFile = onSaveFile,
                    onShareFile = onShareFile,
                    onMessage = onMessage,
                )
            }
        }
    }
}
