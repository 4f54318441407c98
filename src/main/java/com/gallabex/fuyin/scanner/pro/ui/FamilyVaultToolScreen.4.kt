/*
 * Builds a redacted family-vault backup and reads vault dates and arrays back from JSON.
 * createRedactedVaultBackup exports the snapshot through VaultBackupMapper, turns the DTO into
 * JSON with toRedactedJson, writes it to the app cache and then re-reads the file to check it. Any
 * failure deletes the half-written file and rethrows the error.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupDto
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupMapper
import com.gallabex.fuyin.scanner.pro.vault.VaultBackupMode
import com.gallabex.fuyin.scanner.pro.vault.VaultSnapshot
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

// Helper functions of the family vault tool screen:
// date parsing, redacted backup creation and JSON conversion.
internal fun parseIsoEpochDay(value: String): Long? = runCatching {
    // Strict parsing in UTC means an invalid field such as month 13 fails and gives null, and
    // midnight UTC divides evenly into days: 86,400,000 ms gives day 1.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
        isLenient = false
        timeZone = TimeZone.getTimeZone("UTC")
    }
    TimeUnit.MILLISECONDS.toDays(format.parse(value)!!.time)
}.getOrNull()

internal fun createRedactedVaultBackup(context: Context, snapshot: VaultSnapshot): File {
    // The export time is never earlier than the snapshot's own update time, even if the device
    // clock lags behind.
    val exportedAt = maxOf(System.currentTimeMillis(), snapshot.updatedAtEpochMillis)
    val json = VaultBackupMapper.export(snapshot, exportedAt, VaultBackupMode.REDACTED).toRedactedJson()
    require(json.optString("mode") == "REDACTED") { "备份脱敏标记无效" }
    val directory = File(context.cacheDir, "document_exports/pro_vault").apply { mkdirs() }
    require(directory.isDirectory) { "无法创建备份目录" }
    // The millisecond timestamp in the name keeps files apart, but two exports in the same
    // millisecond write to the same file.
    val target = File(directory, "family_vault_redacted_$exportedAt.json")
    return try {
        target.writer(Charsets.UTF_8).use { it.write(json.toString(2)) }
        require(target.isFile && target.length() > 0L) { "备份文件无效" }
        // Parsing the file again proves it holds valid JSON, and a parse failure takes the delete
        // path below.
        JSONObject(target.readText(Charsets.UTF_8))
        target
    } catch (throwable: Throwable) {
        // Any partial file is removed, and the original error is still thrown to the caller.
        runCatching { target.delete() }
        throw throwable
    }
}

private fun VaultBackupDto.toRedactedJson(): JSONObject {
    require(mode == VaultBackupMode.REDACTED) { "只允许导出脱敏备份" }
    val membersJson = JSONArray()
    members.forEach { member ->
        membersJson.put(
            JSONObject()
                .put("id", member.id)
                .put("alias", member.displayName)
                .put("relationship", member.relationship.name)
                .put("sortOrder", member.sortOrder)
        )
    }
    val documentsJson = JSONArray()
    documents.forEach { document ->
        require(document.documentNumber == null && document.sensitiveNote == null) { "脱敏备份不得包含敏感字段" }
        documentsJson.put(
            JSONObject()
                .put("id", document.id)
                .put("memberId", document.memberId)
                .put("type", document.type.name)
                .put("label", document.label)
                .apply { document.expiryEpochDay?.let { put("expiryEpochDay", it) } }
        )
    }
    return JSONObject()
        .put("schemaVersion", schemaVersion)
        .put("exportedAtEpochMillis", exportedAtEpochMillis)
        .put("exportedAt", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(exportedAtEpochMillis)))
        .put("mode", mode.name)
        .put("redacted", true)
        .put("notice", "本备份已移除证件号码、私密备注和本地文件引用")
        .put("members", membersJson)
        .put("documents", documentsJson)
}

/**
 * A null array gives an empty list, and a non-object element throws.
 */
internal fun JSONArray?.orEmptyObjects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }
/**
 * A missing key or a JSON null gives null, while a non-numeric value makes getLong throw.
 */
internal fun JSONObject.optNullableLong(key: String): Long? = if (has(key) && !isNull(key)) getLong(key) else null
