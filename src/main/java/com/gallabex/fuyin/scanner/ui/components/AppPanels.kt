/*
 * Draws bottom-anchored modal sheets over a dimmed scrim that absorbs taps: a standalone
 * privacy-consent sheet, and a host that renders one of four AppModalState kinds. AppModalHost
 * picks the panel from the state's subtype. It wraps each callback so the caller receives the
 * modal's id together with any chosen value or entered text. The panels keep no result of their
 * own and only raise callbacks. The four modal panels share AppPanelFrame, which supplies the
 * width-capped card, the header with its close icon, a scrolling body and an action row, and it
 * can move focus to the header.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.divider
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * The sheet never hides itself. The caller must stop composing it after onAgree or onDisagree.
 * Until then, the scrim and the disabled back gesture leave those two buttons as the only way out.
 */
@Composable
fun PrivacyConsentPanel(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    onPrivacy: () -> Unit,
    onAgreement: () -> Unit,
) {
    // An empty handler consumes the system back gesture, so back cannot skip past consent. Without
    // it, the press would fall through to whatever sits behind.
    BackHandler(onBack = {})
    // Remembered once so the scrim's clickable keeps a stable interaction source across
    // recompositions. No indication is drawn from it.
    val source = remember { MutableInteractionSource() }
    // The no-op clickable absorbs taps outside the sheet. Padding comes after background in the
    // chain, so the dim still covers the system-bar areas while the sheet stays inside them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.40f))
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = {},
            )
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // BoxWithConstraints exposes maxHeight, the space left after the bar insets and outer
        // padding, so the sheet can be capped at 94% of it. With 700dp available, the sheet may
        // grow to 658dp.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Width stops at 640dp on wide screens, centred at the bottom. paneTitle lets
            // accessibility services announce the sheet when it appears.
            Surface(
                modifier = Modifier
                    .widthIn(max = 640.dp)
                    .fillMaxWidth()
                    .heightIn(max = maxHeight * 0.94f)
                    .align(Alignment.BottomCenter)
                    .semantics { paneTitle = "隐私政策与用户协议" },
                shape = RoundedCornerShape(28.dp),
                color = paper,
                shadowElevation = 0.dp,
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text("隐私政策与用户协议", color = ink, style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "使用前请阅读并同意《隐私政策》和《用户协议》。",
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(8.dp))
                    // These link buttons only report taps through onPrivacy and onAgreement.
                    // Opening the documents is left to the callers.
                    Row {
                        TextButton(onClick = onPrivacy) {
                            Text("隐私政策")
                        }
                        TextButton(onClick = onAgreement) {
                            Text("用户协议")
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // Both buttons take weight 1f, so they split the row equally whatever their
                    // label lengths, each at least 52dp tall.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        OutlinedButton(
                            onClick = onDisagree,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 52.dp),
                            shape = RoundedCornerShape(16.dp),
                        ) {
                            Text("不同意")
                        }
                        Button(
                            onClick = onAgree,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 52.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = jade),
                        ) {
                            Text("同意")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders nothing when state is null. Otherwise it shows the panel matching the state's subtype.
 * The confirm, choice, text and retry callbacks receive active.id first, so one handler can serve
 * several modals. onDismiss carries no id.
 */
@Composable
fun AppModalHost(
    state: AppModalState?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit = {},
    onChoiceSelected: (String, String) -> Unit = { _, _ -> },
    onTextSubmitted: (String, String) -> Unit = { _, _ -> },
    onRetry: (String) -> Unit = {},
) {
    // Returning early also skips BackHandler, so back presses pass through normally whenever no
    // modal is showing.
    val active = state ?: return
    BackHandler(onBack = onDismiss)
    // Keyed on the modal id, so each new modal gets a fresh interaction source instead of reusing
    // the previous one.
    val scrimInteractionSource = remember(active.id) { MutableInteractionSource() }
    // The scrim swallows taps so the page behind stays inert.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.40f))
            .clickable(
                interactionSource = scrimInteractionSource,
                indication = null,
                onClick = {},
            )
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The imePadding on the scrim above lifts the sheet clear of the keyboard while the text
        // panel's field has focus. For Choice, onConfirm passes only the id. The chosen id has
        // already reached the caller through onChoiceSelected.
        when (active) {
            is AppModalState.Confirmation -> AppConfirmPanel(
                state = active,
                onDismiss = onDismiss,
                onConfirm = { onConfirm(active.id) },
            )
            is AppModalState.Choice -> AppChoicePanel(
                state = active,
                onDismiss = onDismiss,
                onChoiceSelected = { onChoiceSelected(active.id, it) },
                onConfirm = { onConfirm(active.id) },
            )
            is AppModalState.TextInput -> AppTextInputPanel(
                state = active,
                onDismiss = onDismiss,
                onSubmit = { onTextSubmitted(active.id, it) },
            )
            is AppModalState.ErrorDetails -> AppErrorDetailsPanel(
                state = active,
                onDismiss = onDismiss,
                onRetry = { onRetry(active.id) },
            )
        }
    }
}

/**
 * A destructive confirmation swaps the info icon for a warning icon and tints both the icon and
 * the confirm button red. Otherwise both use jade. The dismiss and confirm labels come from the
 * state, and the two buttons share the row in equal halves.
 */
@Composable
fun AppConfirmPanel(
    state: AppModalState.Confirmation,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AppPanelFrame(
        title = state.title,
        onDismiss = onDismiss,
        modifier = modifier,
        leading = {
            Icon(
                imageVector = if (state.destructive) Icons.Outlined.WarningAmber else Icons.Outlined.Info,
                contentDescription = null,
                tint = if (state.destructive) errorRed else jade,
            )
        },
        content = {
            Text(
                text = state.message,
                color = ink,
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        actions = {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                Text(state.dismissLabel)
            }
            Button(
                onClick = onConfirm,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (state.destructive) errorRed else jade,
                ),
            ) {
                Text(state.confirmLabel)
            }
        },
    )
}

/**
 * Selection is not held here. A row tap only calls onChoiceSelected, and the highlight moves only
 * when the caller supplies a state whose selectedChoiceId matches. Confirm stays disabled while
 * selectedChoiceId is null.
 */
@Composable
fun AppChoicePanel(
    state: AppModalState.Choice,
    onDismiss: () -> Unit,
    onChoiceSelected: (String) -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AppPanelFrame(
        title = state.title,
        onDismiss = onDismiss,
        modifier = modifier,
        content = {
            state.message?.let { message ->
                Text(message, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each row compares its id with selectedChoiceId. If two choices share an id, both
                // render selected. A selectedChoiceId that matches no choice leaves every row
                // unselected, yet confirm is still enabled because the id is non-null.
                state.choices.forEach { choice ->
                    val selected = choice.id == state.selectedChoiceId
                    Surface(
                        shape = RoundedCornerShape(16.dp),
                        color = if (selected) jadeSoft else paper,
                        border = BorderStroke(1.dp, if (selected) jade else divider),
                    ) {
                        // The clickable comes before padding in the chain, so the padded margin of
                        // the row is tappable as well.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onChoiceSelected(choice.id) }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onClick = null makes the radio button purely visual. The row's
                            // clickable stays the single tap handler, instead of the radio adding
                            // a second, smaller target.
                            RadioButton(selected = selected, onClick = null)
                            Spacer(Modifier.width(10.dp))
                            Text(choice.title, color = ink, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
            }
        },
        actions = {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                Text("取消")
            }
            Button(
                onClick = onConfirm,
                enabled = state.selectedChoiceId != null,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = jade),
            ) {
                Text(state.confirmLabel)
            }
        },
    )
}

/**
 * Holds the draft text locally and submits it trimmed. An empty field shows the counter rather
 * than the error, so an untouched field is not flagged. Submit is still disabled in that case
 * whenever minimumCharacters is above zero.
 */
@Composable
fun AppTextInputPanel(
    state: AppModalState.TextInput,
    onDismiss: () -> Unit,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keyed on state.id keeps the draft across recomposition and configuration
    // change. It resets to initialText when a modal with a different id arrives.
    val value = rememberSaveable(state.id) { mutableStateOf(state.initialText) }
    // Keyed on the same id as the focus effect, so each new text modal focuses its own field.
    val focusRequester = remember(state.id) { FocusRequester() }
    // onValueChange cuts edits to maximumCharacters, so typed text stays within the upper limit,
    // and its trimmed form with it. The counter under the field shows the raw length, spaces
    // included, while validity and the error use the trimmed length.
    val trimmed = value.value.trim()
    // For example, with limits 2..20, "  a " has trimmed length 1. It counts as invalid and shows
    // the error, even though the counter reads 4/20.
    val valid = trimmed.length in state.minimumCharacters..state.maximumCharacters
    // Runs after the first composition, by which time focusRequester is attached to the field
    // below. autoFocusHeader is turned off for this panel so the frame's header does not compete
    // for focus.
    LaunchedEffect(state.id) { focusRequester.requestFocus() }
    AppPanelFrame(
        title = state.title,
        onDismiss = onDismiss,
        modifier = modifier,
        autoFocusHeader = false,
        content = {
            state.message?.let { message ->
                Text(message, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
            }
            OutlinedTextField(
                value = value.value,
                onValueChange = { value.value = it.take(state.maximumCharacters) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 136.dp)
                    .focusRequester(focusRequester),
                label = {
                    Text(state.fieldLabel)
                },
                placeholder = {
                    Text(state.placeholder)
                },
                isError = value.value.isNotEmpty() && trimmed.length < state.minimumCharacters,
                maxLines = 8,
            )
            val error = value.value.isNotEmpty() && trimmed.length < state.minimumCharacters
            Text(
                text = if (error) "至少输入 ${state.minimumCharacters} 个字" else "${value.value.length}/${state.maximumCharacters}",
                color = if (error) errorRed else inkMuted,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
            )
        },
        actions = {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                Text("取消")
            }
            Button(
                onClick = { onSubmit(trimmed) },
                enabled = valid,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = jade),
            ) {
                Text(state.submitLabel)
            }
        },
    )
}

/**
 * Shows the message, an optional hint box, and the detail lines when details is non-empty. The
 * retry button appears only when retryLabel is non-null. Without it, the close button, weighted
 * 1f, fills the row alone.
 */
@Composable
fun AppErrorDetailsPanel(
    state: AppModalState.ErrorDetails,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AppPanelFrame(
        title = state.title,
        onDismiss = onDismiss,
        modifier = modifier,
        leading = {
            Icon(
                imageVector = Icons.Outlined.WarningAmber,
                contentDescription = null,
                tint = errorRed,
            )
        },
        content = {
            Text(state.message, color = ink, style = MaterialTheme.typography.bodyLarge)
            state.recoveryHint?.let { hint ->
                Spacer(Modifier.height(10.dp))
                Surface(shape = RoundedCornerShape(14.dp), color = jadeSoft) {
                    Text(
                        text = hint,
                        modifier = Modifier.padding(12.dp),
                        color = ink,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            if (state.details.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                Text("错误详情", color = ink, style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    // Each entry of details becomes one line here. Because this sits in the
                    // frame's scrolling body, long details scroll rather than pushing the action
                    // row off the sheet.
                    Text(
                        text = state.details.joinToString("\n"),
                        modifier = Modifier.padding(12.dp),
                        color = inkMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        actions = {
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 52.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                Text("关闭")
            }
            state.retryLabel?.let { retryLabel ->
                Button(
                    onClick = onRetry,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 52.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = jade),
                ) {
                    Text(retryLabel)
                }
            }
        },
    )
}

/**
 * Shared card for the four modal panels: a header row, a body and an action row. actions runs in
 * RowScope, so callers can weight their buttons to split the width.
 */
@Composable
private fun AppPanelFrame(
    title: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    autoFocusHeader: Boolean = true,
    leading: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // Keyed on title, so a panel with a new title gets a new requester and the focus effect below
    // reruns for it.
    val headerFocus = remember(title) { FocusRequester() }
    if (autoFocusHeader) {
        // Move focus to the panel header when it opens.
        LaunchedEffect(title) { headerFocus.requestFocus() }
    }
    // Same sizing as the consent sheet: width capped at 640dp and height at 94% of what the host
    // leaves after bar insets, keyboard padding and outer padding.
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxWidth()
                .heightIn(max = maxHeight * 0.94f)
                .align(Alignment.BottomCenter)
                .semantics { paneTitle = title },
            shape = RoundedCornerShape(28.dp),
            color = paper,
            shadowElevation = 0.dp,
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    leading?.let {
                        it()
                        Spacer(Modifier.width(10.dp))
                    }
                    // The focus modifiers are added under the same autoFocusHeader flag as the
                    // LaunchedEffect. Requesting focus from a FocusRequester that is attached to
                    // no node throws IllegalStateException, so the two must stay in step.
                    // focusable() is needed because a plain Text cannot take focus.
                    Text(
                        text = title,
                        modifier = Modifier
                            .weight(1f)
                            .then(
                                if (autoFocusHeader) {
                                    Modifier
                                        .focusRequester(headerFocus)
                                        .focusable()
                                } else {
                                    Modifier
                                },
                            )
                            .semantics { heading() },
                        color = ink,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The close icon calls the same onDismiss that each panel's cancel or close
                    // button uses.
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Outlined.Close, contentDescription = "关闭")
                    }
                }
                Spacer(Modifier.height(14.dp))
                // weight(1f, fill = false) lets the body take at most the height left after the
                // header and action row, and no more than its content needs. With verticalScroll,
                // overflow scrolls while the actions stay visible at the bottom.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                ) {
                    content()
                }
                Spacer(Modifier.height(18.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    actions()
                }
            }
        }
    }
}
