/*
 * Edits an immutable VaultSnapshot by returning a copy with a member or document replaced or
 * removed, and with the update time set to the given time. Every operation rejects a time earlier
 * than the snapshot's own, allowing an equal one; `require` throws IllegalArgumentException. The
 * remove operations and upsertDocument also check the links between documents and members.
 */
package com.gallabex.fuyin.scanner.pro.vault

object VaultEditor {
    fun upsertMember(
        snapshot: VaultSnapshot,
        member: VaultMember,
        nowEpochMillis: Long
    ): VaultSnapshot {
        require(nowEpochMillis >= snapshot.updatedAtEpochMillis) { "更新时间不能倒退" }
        // Drops any member with the same id, then appends the new one, so an edited member moves
        // to the end of the list.
        val members = snapshot.members.filterNot { it.id == member.id } + member
        return snapshot.copy(members = members, updatedAtEpochMillis = nowEpochMillis)
    }

    fun removeMember(
        snapshot: VaultSnapshot,
        memberId: String,
        nowEpochMillis: Long,
        removeDocuments: Boolean = false
    ): VaultSnapshot {
        require(snapshot.members.any { it.id == memberId }) { "家庭成员不存在" }
        require(nowEpochMillis >= snapshot.updatedAtEpochMillis) { "更新时间不能倒退" }
        // Unless removeDocuments is true, a member who still owns documents cannot be removed, so
        // no document is left pointing at a missing member.
        require(removeDocuments || snapshot.documents.none { it.memberId == memberId }) {
            "该成员仍有关联证件，需明确同时删除"
        }
        return snapshot.copy(
            members = snapshot.members.filterNot { it.id == memberId },
            documents = if (removeDocuments) {
                snapshot.documents.filterNot { it.memberId == memberId }
            } else {
                snapshot.documents
            },
            updatedAtEpochMillis = nowEpochMillis
        )
    }

    fun upsertDocument(
        snapshot: VaultSnapshot,
        document: VaultDocument,
        nowEpochMillis: Long
    ): VaultSnapshot {
        // A document may only be saved under an existing member; replacement works as in
        // upsertMember, by id and then appending.
        require(snapshot.members.any { it.id == document.memberId }) { "证件关联的家庭成员不存在" }
        require(nowEpochMillis >= snapshot.updatedAtEpochMillis) { "更新时间不能倒退" }
        return snapshot.copy(
            documents = snapshot.documents.filterNot { it.id == document.id } + document,
            updatedAtEpochMillis = nowEpochMillis
        )
    }

    fun removeDocument(
        snapshot: VaultSnapshot,
        documentId: String,
        nowEpochMillis: Long
    ): VaultSnapshot {
        require(snapshot.documents.any { it.id == documentId }) { "证件不存在" }
        require(nowEpochMillis >= snapshot.updatedAtEpochMillis) { "更新时间不能倒退" }
        return snapshot.copy(
            documents = snapshot.documents.filterNot { it.id == documentId },
            updatedAtEpochMillis = nowEpochMillis
        )
    }
}
