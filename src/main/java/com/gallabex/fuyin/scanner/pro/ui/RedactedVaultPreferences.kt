/*
 * Persists a reduced copy of a vault snapshot as one JSON string in private SharedPreferences and
 * reads it back. save keeps member fields, document metadata and at most the last four letters or
 * digits of each document number. load rebuilds members and documents, giving the fields save
 * never writes empty or null values. Both use the same key, clear deletes it, and a missing key
 * loads as an empty snapshot.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.content.SharedPreferences
import com.gallabex.fuyin.scanner.pro.vault.VaultDocument
import com.gallabex.fuyin.scanner.pro.vault.VaultDocumentType
import com.gallabex.fuyin.scanner.pro.vault.VaultMember
import com.gallabex.fuyin.scanner.pro.vault.VaultRelationship
import com.gallabex.fuyin.scanner.pro.vault.VaultSecret
import com.gallabex.fuyin.scanner.pro.vault.VaultSnapshot
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class RedactedVaultPreferences(context: Context) {
  private val preferences: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

  @Throws(IOException::class, JSONException::class)
  fun load(): VaultSnapshot {
    // With nothing stored, a default snapshot is returned; a stored string that is not valid JSON
    // makes the JSONObject constructor throw JSONException.
    val encoded = preferences.getString(KEY_SNAPSHOT, null) ?: return VaultSnapshot()
    val root = JSONObject(encoded)
    val members = root.optJSONArray("members").orEmptyObjects().map { item ->
      VaultMember(
        id = item.getString("id"),
        displayName = item.getString("alias"),
        relationship = runCatching {
          // A missing or unrecognised relationship name falls back to FAMILY instead of failing
          // the whole load.
          VaultRelationship.valueOf(item.getString("relationship"))
        }.getOrDefault(VaultRelationship.FAMILY),
        sortOrder = item.optInt("sortOrder", 0),
        createdAtEpochMillis = item.getLong("createdAt"),
        updatedAtEpochMillis = item.getLong("updatedAt")
      )
    }
    // Letters and digits are kept, then the last four, so a stored "AB-12 345" becomes "2345".
    val documents = root.optJSONArray("documents").orEmptyObjects().map { item ->
      val tail = item.optString("numberTail", "")
        .filter(Char::isLetterOrDigit)
        .takeLast(4)
      // The number is rebuilt as a fixed prefix plus the tail, or as an empty secret when no tail
      // was stored.
      VaultDocument(
        id = item.getString("id"),
        memberId = item.getString("memberId"),
        type = runCatching { VaultDocumentType.valueOf(item.getString("type")) }
          .getOrDefault(VaultDocumentType.OTHER),
        customTypeName = if (runCatching { VaultDocumentType.valueOf(item.getString("type")) }
            .getOrDefault(VaultDocumentType.OTHER) == VaultDocumentType.OTHER
        ) {
          // Only OTHER keeps a custom name, and unknown type names also become OTHER. A missing or
          // blank name gets the default label.
          item.optString("customTypeName", "其他证件").ifBlank { "其他证件" }
        } else {
          ""
        },
        label = item.getString("label"),
        documentNumber = VaultSecret.of(if (tail.isBlank()) "" else "尾号$tail"),
        expiryEpochDay = item.optNullableLong("expiryEpochDay"),
        null,
        "",
        VaultSecret.empty(),
        emptyList<String>(),
        emptySet<String>(),
        createdAtEpochMillis = item.getLong("createdAt"),
        updatedAtEpochMillis = item.getLong("updatedAt")
      )
    }
    // This is the newest member or document update time, or 0 when both lists are empty.
    val latest = (members.map { it.updatedAtEpochMillis } + documents.map { it.updatedAtEpochMillis })
      .maxOrNull() ?: 0L
    // The snapshot time is never older than its newest item. A stored 100 with an item at 250
    // gives 250, and a missing root value gives the item maximum.
    val updated = maxOf(root.optLong("updatedAt", latest), latest)
    return VaultSnapshot(
      schemaVersion = 1,
      members = members,
      documents = documents,
      updatedAtEpochMillis = updated
    )
  }

  /**
   * commit writes synchronously and returns whether the write succeeded.
   */
  fun save(snapshot: VaultSnapshot): Boolean {
    val members = JSONArray().apply {
      snapshot.orderedMembers.forEach { member ->
        put(JSONObject()
          .put("id", member.id)
          .put("alias", member.displayName)
          .put("relationship", member.relationship.name)
          .put("sortOrder", member.sortOrder)
          .put("createdAt", member.createdAtEpochMillis)
          .put("updatedAt", member.updatedAtEpochMillis))
      }
    }
    val documents = JSONArray().apply {
      // The prefix added by load is removed first because its characters count as letters. Without
      // this, a two-digit tail such as "12" would be saved with the prefix characters.
      snapshot.documents.forEach { document ->
        val tail = document.documentNumber.reveal().removePrefix("尾号")
          .filter(Char::isLetterOrDigit)
          .takeLast(4)
        put(JSONObject()
          .put("id", document.id)
          .put("memberId", document.memberId)
          .put("type", document.type.name)
          .put("customTypeName", document.customTypeName)
          .put("label", document.label)
          .put("numberTail", tail)
          .put("createdAt", document.createdAtEpochMillis)
          .put("updatedAt", document.updatedAtEpochMillis)
          .apply {
            // The key is omitted entirely when there is no expiry.
            document.expiryEpochDay?.let { put("expiryEpochDay", it) }
          })
      }
    }
    // load does not read schemaVersion or storageMode.
    val root = JSONObject()
      .put("schemaVersion", 1)
      .put("storageMode", "redacted_metadata_only")
      .put("updatedAt", snapshot.updatedAtEpochMillis)
      .put("members", members)
      .put("documents", documents)
    return preferences.edit().putString(KEY_SNAPSHOT, root.toString()).commit()
  }

  fun clear(): Boolean {
    // Only the snapshot key is removed, and the result of the synchronous commit is returned.
    return preferences.edit().remove(KEY_SNAPSHOT).commit()
  }

  private companion object {
    const val FILE_NAME = "family_vault_redacted_v1"
    const val KEY_SNAPSHOT = "snapshot"
  }
}
