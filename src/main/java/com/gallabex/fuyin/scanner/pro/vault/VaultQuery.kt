/*
 * Finds the documents in a vault snapshot that match a filter, pairs each with its owning member
 * and an expiration assessment for the given day, and returns them in the filter's sort order.
 * Each document is narrowed by member, then type, then expiration window, then free-text tokens.
 * Results can then be bucketed per member for display. Epoch days are printed as UTC yyyy-MM-dd
 * text.
 */
package com.gallabex.fuyin.scanner.pro.vault

import com.gallabex.fuyin.scanner.pro.ui.parseIsoEpochDay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object VaultQuery {
    fun search(
        snapshot: VaultSnapshot,
        todayEpochDay: Long,
        filter: VaultFilter = VaultFilter(),
    ): List<VaultSearchResult> {
        val membersById = snapshot.members.associateBy { it.id }
        val query = filter.searchQuery.trim().lowercase()
        // Splitting on whitespace and dropping blanks turns "  Passport  mom " into ["passport",
        // "mom"], while a blank query yields no tokens and disables text matching.
        val tokens = query.split(Regex("\\s+")).filter { it.isNotBlank() }

        // Every document's memberId must exist in snapshot.members, otherwise requireNotNull in
        // the mapping step throws.
        return snapshot.documents
            .asSequence()
            .filter { filter.memberIds.isEmpty() || it.memberId in filter.memberIds }
            .filter { filter.types.isEmpty() || it.type in filter.types }
            .map { document ->
                val member = requireNotNull(membersById[document.memberId])
                VaultSearchResult(
                    member = member,
                    document = document,
                    expiration = ExpirationReminderCalculator.assess(
                        expiryEpochDay = document.expiryEpochDay,
                        todayEpochDay = todayEpochDay,
                    ),
                )
            }
            .filter { filter.expirationWindows.isEmpty() || it.expiration.window in filter.expirationWindows }
            .filter { result ->
                if (tokens.isEmpty()) return@filter true
                // The document number joins the searchable text only when the filter asks for it;
                // the leading space keeps it apart from the last tag.
                val sensitive = if (filter.includeSensitiveNumberMatches) {
                    " ${result.document.documentNumber.reveal()}"
                } else {
                    ""
                }
                // Fields are space-joined and lowercased, so each token matches as a substring of
                // any field.
                val searchableText = buildString {
                    append(result.member.displayName)
                    append(' ')
                    append(result.member.relationship.displayName)
                    append(' ')
                    append(result.document.label)
                    append(' ')
                    append(result.document.typeDisplayName)
                    append(' ')
                    append(result.document.issuer)
                    append(' ')
                    append(result.document.tags.joinToString(" "))
                    append(sensitive)
                }.lowercase()
                // Tokens combine with AND: "mom pass" keeps a passport owned by a member named
                // "Mom", but not one owned by someone else.
                tokens.all { token -> searchableText.contains(token) }
            }
            .sortedWith(filter.sort.comparator())
            .toList()
    }

    /**
     * groupBy keeps each member's results in their incoming sorted order, and the groups
     * themselves are ordered by member sortOrder, then name.
     */
    fun groupByMember(results: List<VaultSearchResult>): List<VaultMemberGroup> =
        results.groupBy { it.member }
            .map { (member, documents) -> VaultMemberGroup(member, documents) }
            .sortedWith(compareBy<VaultMemberGroup> { it.member.sortOrder }.thenBy { it.member.displayName })

    private fun VaultSort.comparator(): Comparator<VaultSearchResult> = when (this) {
        VaultSort.EXPIRY_ASC -> compareBy<VaultSearchResult> {
                // Documents with no expiry map to Long.MAX_VALUE, so they sort after every dated
                // one.
                it.document.expiryEpochDay ?: Long.MAX_VALUE
            }
            .thenBy { it.member.sortOrder }
            .thenBy { it.document.label }

        VaultSort.UPDATED_DESC -> compareByDescending<VaultSearchResult> {
            it.document.updatedAtEpochMillis
        }.thenBy { it.document.label }

        VaultSort.TYPE_ASC -> compareBy<VaultSearchResult> { it.document.typeDisplayName }
            .thenBy { it.member.sortOrder }
            .thenBy { it.document.label }

        VaultSort.MEMBER_ASC -> compareBy<VaultSearchResult> { it.member.sortOrder }
            .thenBy { it.member.displayName }
            .thenBy { it.document.typeDisplayName }
    }
}

fun formatEpochDay(epochDay: Long): String {
    requireSupportedEpochDay(epochDay, "日期")
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    // Formatting in UTC keeps the day from shifting with the device zone: epoch day 19723 gives
    // 2024-01-01.
    return formatter.format(Date(epochDay * MILLIS_PER_DAY))
}

/** Like parseIsoEpochDay, but a bad date throws with a message the edit dialog can show. */
fun parseEpochDay(value: String): Long =
    requireNotNull(parseIsoEpochDay(value.trim())) { "证件到期日需使用 YYYY-MM-DD" }

private const val MILLIS_PER_DAY = 86_400_000L
