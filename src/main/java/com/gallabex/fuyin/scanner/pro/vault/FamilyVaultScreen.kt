/*
 * Renders the family document vault as a Compose screen that only reads FamilyVaultUiState and
 * reports user input through FamilyVaultActions callbacks. FamilyVaultScreen picks loading, error,
 * empty or content. VaultContent runs VaultQuery.search and groupByMember on every recomposition,
 * then lays out a summary, search field, member chips, grouped document rows and a backup card in
 * one LazyColumn. Filters, revealed numbers and export progress are not remembered here; they
 * change only when the caller sends a new state. Both backup buttons funnel into onRequestBackup
 * with a mode.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.ui.ProActionButton
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.errorRed
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft
import com.gallabex.fuyin.scanner.ui.theme.paper
import com.gallabex.fuyin.scanner.ui.theme.warning

@Composable
fun FamilyVaultScreen(
  state: FamilyVaultUiState,
  actions: FamilyVaultActions,
  modifier: Modifier = Modifier,
) {
  Surface(modifier = modifier.fillMaxSize(), color = canvasGray) {
    // Branch order matters: a present snapshot beats both isLoading and errorMessage. A reload or
    // a failed refresh that still has earlier data keeps showing the content instead of replacing
    // it with a spinner or an error page.
    when {
      state.isLoading && state.snapshot == null -> VaultLoadingContent()
      state.errorMessage != null && state.snapshot == null -> {
        VaultErrorContent(message = state.errorMessage, onRetry = actions.onRetryLoad)
      }
      // Reached only when there is no snapshot, no load in progress and no error message, so the
      // empty shell appears only when loading finished with nothing to show.
      state.snapshot == null -> VaultEmptyShell(onAdd = actions.onAddDocument)
      else -> VaultContent(state = state, snapshot = state.snapshot, actions = actions)
    }
  }
}

@Composable
private fun VaultContent(
  state: FamilyVaultUiState,
  snapshot: VaultSnapshot,
  actions: FamilyVaultActions,
) {
  // The search is recomputed from the snapshot on each recomposition. setOfNotNull turns each
  // single optional selection into an empty set or a one-element set, so the UI offers at most one
  // member and one expiration window at a time.
  val results = VaultQuery.search(
    snapshot = snapshot,
    todayEpochDay = state.todayEpochDay,
    filter = VaultFilter(
      searchQuery = state.searchQuery,
      memberIds = setOfNotNull(state.selectedMemberId),
      expirationWindows = setOfNotNull(state.selectedExpirationWindow),
    ),
  )
  // The grouped results decide both the document rows below and whether the no-results card is
  // shown.
  val grouped = VaultQuery.groupByMember(results)
  // Documents that are already expired or expire within 90 days.
  val expiring = snapshot.documents.count { document ->
    ExpirationReminderCalculator.assess(document.expiryEpochDay, state.todayEpochDay).window in setOf(
      ExpirationWindow.EXPIRED,
      ExpirationWindow.WITHIN_7_DAYS,
      ExpirationWindow.WITHIN_30_DAYS,
      ExpirationWindow.WITHIN_90_DAYS,
    )
  }
  // wrapContentWidth centres the content, widthIn caps it at 880dp, and the final fillMaxWidth
  // fills up to that cap. On a wide tablet the list is an 880dp centred column; on a phone it uses
  // the full width.
  LazyColumn(
    modifier = Modifier.fillMaxSize().wrapContentWidth().widthIn(max = 880.dp).fillMaxWidth(),
    contentPadding = PaddingValues(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 36.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    item {
      VaultSummaryCard(
        documentCount = snapshot.documents.size,
        memberCount = snapshot.members.size,
        expiringCount = expiring,
      )
    }
    item {
      VaultSearchField(
        value = state.searchQuery,
        onValueChange = actions.onSearchQueryChange,
        modifier = Modifier.fillMaxWidth(),
      )
    }
    // The chip row is omitted entirely when the snapshot has no members, rather than showing a
    // lone "all" chip.
    if (snapshot.members.isNotEmpty()) {
      item {
        VaultMemberFilter(
          selectedMemberId = state.selectedMemberId,
          members = snapshot.members,
          todayEpochDay = state.todayEpochDay,
          onSelectMember = actions.onMemberFilterChange,
          modifier = Modifier.fillMaxWidth(),
        )
      }
    }
    item {
      VaultSectionTitle(
        selectedExpiration = state.selectedExpirationWindow,
        onClearExpiration = { actions.onExpirationFilterChange(null) },
        onAddDocument = actions.onAddDocument,
      )
    }
    // An empty grouping can mean no documents at all or filters excluding all of them.
    // VaultNoResults is told which one applies so it can word its message differently.
    if (grouped.isEmpty()) {
      item {
        VaultNoResults(hasAnyDocument = snapshot.documents.isNotEmpty())
      }
    } else {
      // Header keys carry a "member_" prefix so they cannot clash with the document-id keys that
      // share this LazyColumn. Document ids must also be unique across all groups, because Compose
      // rejects duplicate keys in one lazy list.
      grouped.forEach { group ->
        item(key = "member_${group.member.id}") {
          MemberSectionHeader(member = group.member, count = group.documents.size)
        }
        items(
          items = group.documents,
          key = { result -> result.document.id },
        ) { result ->
          VaultDocumentRow(
            result = result,
            numberVisible = state.revealedDocumentIds.contains(result.document.id),
            onToggleNumberVisibility = { actions.onToggleNumberVisibility(result.document.id) },
            onOpenDocument = { actions.onOpenDocument(result.document.id) },
          )
        }
      }
    }
    // The backup card is the last item, so it sits below every group whatever the filters are.
    item {
      BackupCard(
        isExporting = state.isExportingBackup,
        onRedactedBackup = actions.onCreateRedactedBackup,
        onFullBackup = actions.onCreateFullBackup,
      )
    }
  }
}

@Composable
private fun VaultSummaryCard(
  documentCount: Int,
  memberCount: Int,
  expiringCount: Int,
) {
  Card(
    shape = RoundedCornerShape(18.dp),
    colors = CardDefaults.cardColors(containerColor = paper),
  ) {
    // Each of the three values takes weight 1f, so they share the card width equally. There is no
    // horizontal padding because each column centres its own text.
    Row(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 17.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      VaultSummaryValue(
        label = "证件",
        value = documentCount.toString(),
        modifier = Modifier.weight(1f),
      )
      VaultSummaryValue(
        label = "成员",
        value = memberCount.toString(),
        modifier = Modifier.weight(1f),
      )
      // The value turns to the warning colour as soon as one document is expired or expires within
      // 90 days, and stays jade when the count is 0.
      VaultSummaryValue(
        label = "90 天内/已过期",
        value = expiringCount.toString(),
        modifier = Modifier.weight(1f),
        valueColor = if (expiringCount > 0) warning else jade,
      )
    }
  }
}

@Composable
private fun VaultSummaryValue(
  label: String,
  value: String,
  modifier: Modifier = Modifier,
  valueColor: Color = jade,
) {
  Column(
    modifier = modifier,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(text = value, style = MaterialTheme.typography.titleLarge, color = valueColor)
    Text(label, color = inkMuted, style = MaterialTheme.typography.bodyMedium)
  }
}

@Composable
internal fun MemberSectionHeader(member: VaultMember, count: Int) {
  Row(
    modifier = Modifier.padding(start = 3.dp, top = 8.dp, bottom = 1.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      modifier = Modifier.size(34.dp).background(jadeSoft, CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      Icon(Icons.Outlined.Person, contentDescription = null, tint = jade, modifier = Modifier.size(19.dp))
    }
    Spacer(Modifier.width(9.dp))
    Text(member.displayName, color = ink, style = MaterialTheme.typography.titleMedium)
    Text(
      " · ${member.relationship.displayName} · $count 份",
      color = inkMuted,
      style = MaterialTheme.typography.bodyMedium,
    )
  }
}

@Composable
internal fun VaultDocumentRow(
  result: VaultSearchResult,
  numberVisible: Boolean,
  onToggleNumberVisibility: () -> Unit,
  onOpenDocument: () -> Unit,
) {
  val document = result.document
  // The clip comes before clickable so the press ripple is bounded by the same 18dp rounded shape
  // as the card.
  Card(
    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).clickable { onOpenDocument() },
    shape = RoundedCornerShape(18.dp),
    colors = CardDefaults.cardColors(containerColor = paper),
  ) {
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
          Text(
            document.label,
            style = MaterialTheme.typography.titleMedium,
            color = ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          Text(
            document.typeDisplayName,
            color = inkMuted,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
        ExpirationPill(result.expiration)
      }
      // documentNumber supplies isEmpty, reveal and masked. The raw value is requested through
      // reveal only when numberVisible is true, and masked text is shown otherwise. An empty
      // number gets a placeholder line and no toggle button.
      if (!document.documentNumber.isEmpty()) {
        Row(
          modifier = Modifier.padding(top = 12.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Column(modifier = Modifier.weight(1f)) {
            Text("证件号码", color = inkMuted, style = MaterialTheme.typography.bodyMedium)
            Text(
              text = if (numberVisible) document.documentNumber.reveal() else document.documentNumber.masked(),
              modifier = Modifier.semantics {
                stateDescription = if (numberVisible) "证件号码已显示" else "证件号码已隐藏"
              },
              color = ink,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
              style = MaterialTheme.typography.bodyLarge,
            )
          }
          IconButton(
            onClick = onToggleNumberVisibility,
            modifier = Modifier.semantics {
              stateDescription = if (numberVisible) "证件号码已显示" else "证件号码已隐藏"
              contentDescription = if (numberVisible) "隐藏证件号码" else "显示证件号码"
            },
          ) {
            // The icon also shows the action, not the state: VisibilityOff while the number is
            // visible, meaning a tap will hide it.
            Icon(
              imageVector = if (numberVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
              contentDescription = null,
              tint = inkMuted,
            )
          }
        }
      } else {
        Text(
          "未记录证件号码",
          color = inkMuted,
          style = MaterialTheme.typography.bodyMedium,
          modifier = Modifier.padding(top = 10.dp),
        )
      }
      // The issuer line is skipped for blank strings, including whitespace-only ones, not just
      // empty ones.
      document.issuer.takeIf { it.isNotBlank() }?.let { issuer ->
        Text(
          "签发机构：$issuer",
          color = inkMuted,
          style = MaterialTheme.typography.bodyMedium,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          modifier = Modifier.padding(top = 7.dp),
        )
      }
    }
  }
}

@Composable
private fun ExpirationPill(assessment: ExpirationAssessment) {
  // Each window maps to a label and a colour. For example, WITHIN_7_DAYS with daysRemaining 5
  // gives "5 天" in errorRed, and the same 5 days under WITHIN_30_DAYS would be warning. Only LATER
  // shows a calendar date instead of a day count.
  val (label, color) = when (assessment.window) {
    ExpirationWindow.EXPIRED -> "已过期" to errorRed
    ExpirationWindow.WITHIN_7_DAYS -> "${assessment.daysRemaining} 天" to errorRed
    ExpirationWindow.WITHIN_30_DAYS -> "${assessment.daysRemaining} 天" to warning
    ExpirationWindow.WITHIN_90_DAYS -> "${assessment.daysRemaining} 天" to warning
    // requireNotNull throws IllegalArgumentException if a LATER assessment carries no expiry day,
    // so LATER must always come with a date.
    ExpirationWindow.LATER -> formatEpochDay(requireNotNull(assessment.expiryEpochDay)) to jade
    ExpirationWindow.NO_EXPIRY -> "长期有效" to jade
  }
  // A 999dp corner radius rounds any pill height into full semicircular ends. The background is
  // the label colour at 11% alpha, so the text stays readable on a light tint of the same colour.
  Box(
    modifier = Modifier
      .background(color.copy(alpha = 0.11f), RoundedCornerShape(999.dp))
      .padding(horizontal = 10.dp, vertical = 6.dp),
  ) {
    Text(label, style = MaterialTheme.typography.labelMedium, color = color)
  }
}

@Composable
internal fun BackupCard(
  isExporting: Boolean,
  onRedactedBackup: () -> Unit,
  onFullBackup: () -> Unit,
) {
  Card(
    shape = RoundedCornerShape(18.dp),
    colors = CardDefaults.cardColors(containerColor = paper),
  ) {
    Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.Start) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.FileDownload, contentDescription = null, tint = jade)
        Spacer(Modifier.width(9.dp))
        Text("导出备份", style = MaterialTheme.typography.titleMedium, color = ink)
      }
      Text(
        "脱敏备份不包含证件号码和私密备注；完整备份需要宿主再次确认并妥善加密保存。",
        modifier = Modifier.padding(top = 7.dp),
        color = inkMuted,
        style = MaterialTheme.typography.bodyMedium,
      )
      Row(
        modifier = Modifier.padding(top = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // Both buttons are disabled while isExporting is true, so no second backup request can
        // start from this card until the state reports the export finished.
        ProActionButton(
          onClick = onRedactedBackup,
          enabled = !isExporting,
          modifier = Modifier.heightIn(min = 48.dp),
        ) { Text("脱敏备份") }
        TextButton(
          onClick = onFullBackup,
          enabled = !isExporting,
          modifier = Modifier.heightIn(min = 48.dp),
        ) { Text("完整备份") }
      }
    }
  }
}

@Composable
private fun VaultLoadingContent() {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    Text("正在读取本地证件库…", color = inkMuted)
  }
}

@Composable
private fun VaultErrorContent(message: String, onRetry: () -> Unit) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    Column(modifier = Modifier.padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally) {
      Icon(Icons.Outlined.ErrorOutline, contentDescription = null, tint = errorRed)
      Spacer(Modifier.height(10.dp))
      Text("证件库读取失败", color = ink, style = MaterialTheme.typography.titleMedium)
      Text(message, color = inkMuted, modifier = Modifier.padding(top = 5.dp))
      ProActionButton(
        onClick = onRetry,
        modifier = Modifier.padding(top = 16.dp).heightIn(min = 48.dp),
      ) { Text("重试") }
    }
  }
}

@Composable
private fun VaultEmptyShell(onAdd: () -> Unit) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
      VaultMessageCard(
        title = "还没有证件库数据",
        body = "先建立一位家庭成员，再添加需要管理的证件。",
      )
      ProSecondaryButton(
        onClick = onAdd,
        modifier = Modifier.padding(top = 14.dp).heightIn(min = 48.dp),
      ) { Text("添加成员与证件") }
    }
  }
}

@Composable
internal fun VaultMessageCard(title: String, body: String) {
  Card(
    modifier = Modifier.widthIn(max = 480.dp),
    shape = RoundedCornerShape(18.dp),
    colors = CardDefaults.cardColors(containerColor = paper),
  ) {
    Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.Start) {
      Text(title, color = ink, style = MaterialTheme.typography.titleMedium)
      Text(body, color = inkMuted, modifier = Modifier.padding(top = 5.dp))
    }
  }
}

/** The screen's callbacks; both backup buttons go through onRequestBackup with their mode. */
class FamilyVaultActions(
  val onRetryLoad: () -> Unit,
  val onSearchQueryChange: (String) -> Unit,
  val onMemberFilterChange: (String?) -> Unit,
  val onExpirationFilterChange: (ExpirationWindow?) -> Unit,
  val onToggleNumberVisibility: (String) -> Unit,
  val onOpenDocument: (String) -> Unit,
  val onAddDocument: () -> Unit,
  val onRequestBackup: (VaultBackupMode) -> Unit,
) {
  /**
   * These lambdas are built once per FamilyVaultActions instance, so every recomposition hands
   * BackupCard the same function objects. Each one only fixes the mode passed to onRequestBackup.
   */
  val onCreateRedactedBackup: () -> Unit = { onRequestBackup(VaultBackupMode.REDACTED) }
  val onCreateFullBackup: () -> Unit = { onRequestBackup(VaultBackupMode.FULL) }
}

@Composable
private fun VaultSearchField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
  OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    placeholder = { Text("搜索成员、证件名称或类型") },
    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null, tint = inkMuted) },
    singleLine = true,
  )
}

@Composable
private fun VaultMemberFilter(
  selectedMemberId: String?,
  members: List<VaultMember>,
  todayEpochDay: Long,
  onSelectMember: (String?) -> Unit,
  modifier: Modifier = Modifier,
) {
  Row(
    modifier = modifier.horizontalScroll(rememberScrollState()),
    horizontalArrangement = Arrangement.spacedBy(7.dp),
  ) {
    FilterChip(selected = selectedMemberId == null, onClick = { onSelectMember(null) }, label = { Text("全部") })
    members.sortedBy { it.sortOrder }.forEach { member ->
      FilterChip(
        selected = selectedMemberId == member.id,
        onClick = { onSelectMember(member.id) },
        label = { Text(member.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
      )
    }
  }
}

@Composable
private fun VaultSectionTitle(
  selectedExpiration: ExpirationWindow?,
  onClearExpiration: () -> Unit,
  onAddDocument: () -> Unit,
) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Text("证件", color = ink, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
    selectedExpiration?.let {
      TextButton(onClick = onClearExpiration) { Text("${it.displayName} ×") }
    }
    TextButton(onClick = onAddDocument) { Text("添加") }
  }
}

@Composable
private fun VaultNoResults(hasAnyDocument: Boolean) {
  VaultMessageCard(
    title = if (hasAnyDocument) "没有符合条件的证件" else "还没有证件",
    body = if (hasAnyDocument) "试试清空搜索内容或切换筛选条件。" else "先添加家庭成员和证件，之后可以在这里统一查看有效期。",
  )
}
