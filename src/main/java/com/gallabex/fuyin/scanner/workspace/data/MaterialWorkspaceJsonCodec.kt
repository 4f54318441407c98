/*
 * Converts a WorkspaceIndex to and from JSON text. encode builds a JsonObject tree in a fixed
 * field order and passes it to JsonWriter. decode parses with JsonParser and walks the root,
 * projects, pages, exports and templates, repairing each field with fallback keys, defaults,
 * clamps and length caps instead of failing. Ids are cleaned by safeId and made unique by uniqueId
 * against one set per list. Missing timestamps cascade downward: root generatedAt feeds projects
 * and templates, a project's createdAt feeds its pages, and its updatedAt feeds its exports.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.ProjectPage
import com.gallabex.fuyin.scanner.workspace.model.ProjectStatus
import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate
import com.gallabex.fuyin.scanner.workspace.model.WorkspaceDefaults
import java.util.Locale
import kotlin.math.max

/**
 * encode and decodeRoot each write the literal 4 rather than reading this constant.
 */
const val CURRENT_WORKSPACE_SCHEMA_VERSION: Int = 4

/**
 * linkedMapOf keeps fields in argument order, and that is the key order JsonWriter emits.
 */
private fun jsonObject(vararg fields: Pair<String, JsonValue>): JsonObject =
    JsonObject(linkedMapOf(*fields))

/**
 * Uses the number's toString as the raw JSON text, e.g. a Float 0.18f becomes 0.18.
 */
private fun jsonNumber(value: Number): JsonNumber = JsonNumber(value.toString())

/**
 * Null becomes JsonNull, and any other string, even an empty one, becomes a JsonString.
 */
private fun jsonStringOrNull(value: String?): JsonValue = value?.let(::JsonString) ?: JsonNull

object MaterialWorkspaceJsonCodec {
    /**
     * Writes the index as stored, with no normalizing, and the index's own schemaVersion is not
     * read.
     */
    fun encode(index: WorkspaceIndex): String {
        val root = jsonObject(
            "schemaVersion" to jsonNumber(4),
            "generatedAt" to jsonNumber(index.generatedAt),
            "projects" to JsonArray(index.projects.map(::encodeProject)),
            "watermarkTemplates" to JsonArray(index.watermarkTemplates.map(::encodeWatermarkTemplate)),
        )
        return JsonWriter.write(root)
    }

    /**
     * Robustly decode a persisted workspace index.
     *
     * Every field is defensively normalized on read. Invalid individual pages/exports are dropped,
     * duplicate identifiers are made unique, and sort orders are rebuilt as a dense sequence.
     */
    fun decode(json: String, fallbackNow: Long = 0L): WorkspaceIndex {
        // Empty or whitespace-only input fails here, before the parser runs.
        if (json.isBlank()) throw WorkspaceCodecException("材料项目索引为空，无法读取")
        return try {
            // Any exception from parsing or decoding that is not a WorkspaceCodecException is
            // wrapped below with its message and cause. Codec exceptions are rethrown unchanged,
            // so they are never wrapped twice.
            val value = JsonParser(json).parse()
            val root = value as? JsonObject ?: throw WorkspaceCodecException("材料项目索引格式错误：根节点应为对象")
            // A negative fallbackNow is clamped to 0 before it reaches any timestamp.
            decodeRoot(root, fallbackNow = fallbackNow.coerceAtLeast(0L))
        } catch (error: WorkspaceCodecException) {
            throw error
        } catch (error: Exception) {
            throw WorkspaceCodecException("材料项目索引内容无效：${error.message ?: "未知错误"}", error)
        }
    }

    private fun decodeRoot(root: JsonObject, fallbackNow: Long): WorkspaceIndex {
        // generatedAt, not fallbackNow, becomes the fallback time for every project and template.
        // When it is missing it takes fallbackNow, and when it is negative it becomes 0.
        val generatedAt = root.long("generatedAt")?.coerceAtLeast(0L) ?: fallbackNow
        // Non-object entries are filtered out before indexing. A project without a usable id is
        // named by its position among objects, e.g. the third becomes legacy_project_3. A repeated
        // id a becomes a_2.
        val usedProjectIds = mutableSetOf<String>()
        val projects = root.array("projects")
            .orEmpty()
            .filterIsInstance<JsonObject>()
            .mapIndexed { index, item ->
                val id = uniqueId(safeId(item.string("id"), "legacy_project", index), usedProjectIds)
                decodeProject(item, id, fallbackNow = generatedAt)
            }
        val usedTemplateIds = mutableSetOf<String>()
        // The templates key is read only when watermarkTemplates yields no array.
        val templates = (root.array("watermarkTemplates") ?: root.array("templates"))
            .orEmpty()
            .filterIsInstance<JsonObject>()
            .mapNotNull { item ->
                val id = uniqueId(safeId(item.string("id"), "legacy_watermark", usedTemplateIds.size), usedTemplateIds)
                // A template with blank text returns null, and mapNotNull leaves it out.
                decodeWatermarkTemplate(item, id, fallbackNow = generatedAt)
            }
        // The version is set to 4 whatever the stored value was.
        return WorkspaceIndex(
            schemaVersion = 4,
            generatedAt = generatedAt,
            projects = projects,
            watermarkTemplates = templates,
        )
    }

    /**
     * Enums are written by name, which enumValueOrNull reads back without regard to case.
     */
    private fun encodeProject(project: MaterialProject): JsonObject = jsonObject(
        "id" to JsonString(project.id),
        "title" to JsonString(project.title),
        "kind" to JsonString(project.kind.name),
        "status" to JsonString(project.status.name),
        "createdAt" to jsonNumber(project.createdAt),
        "updatedAt" to jsonNumber(project.updatedAt),
        "watermarkText" to JsonString(project.watermarkText),
        "watermarkEnabled" to JsonBoolean(project.watermarkEnabled),
        "recipient" to JsonString(project.recipient),
        "purpose" to JsonString(project.purpose),
        "repeatWatermark" to JsonBoolean(project.repeatWatermark),
        "watermarkOpacity" to jsonNumber(project.watermarkOpacity),
        "pages" to JsonArray(project.pages.map(::encodePage)),
        "exports" to JsonArray(project.exports.map(::encodeExport)),
    )

    private fun encodePage(page: ProjectPage): JsonObject = jsonObject(
        "id" to JsonString(page.id),
        "sourcePath" to JsonString(page.sourcePath),
        "correctedPath" to jsonStringOrNull(page.correctedPath),
        "thumbnailPath" to jsonStringOrNull(page.thumbnailPath),
        "label" to JsonString(page.label),
        "sortIndex" to jsonNumber(page.sortIndex),
        "rotationDegrees" to jsonNumber(page.rotationDegrees),
        "qualityWarnings" to JsonArray(page.qualityWarnings.map(::JsonString)),
        "createdAt" to jsonNumber(page.createdAt),
    )

    private fun encodeExport(record: ExportRecord): JsonObject = jsonObject(
        "id" to JsonString(record.id),
        "filePath" to JsonString(record.filePath),
        "fileName" to JsonString(record.fileName),
        "mimeType" to JsonString(record.mimeType),
        "sizeBytes" to jsonNumber(record.sizeBytes),
        "createdAt" to jsonNumber(record.createdAt),
        "savedUri" to jsonStringOrNull(record.savedUri),
        "recipient" to JsonString(record.recipient),
        "purpose" to JsonString(record.purpose),
        "watermarkText" to JsonString(record.watermarkText),
        "validUntil" to JsonString(record.validUntil),
    )

    private fun encodeWatermarkTemplate(template: WatermarkTemplate): JsonObject = jsonObject(
        "id" to JsonString(template.id),
        "name" to JsonString(template.name),
        "text" to JsonString(template.text),
        "repeat" to JsonBoolean(template.repeat),
        "opacity" to jsonNumber(template.opacity),
        "isBuiltIn" to JsonBoolean(template.isBuiltIn),
        "createdAt" to jsonNumber(template.createdAt),
        "updatedAt" to jsonNumber(template.updatedAt),
    )

    /**
     * The id arrives already cleaned and unique, and fallbackNow is the root generatedAt.
     */
    private fun decodeProject(
        value: JsonObject,
        id: String,
        fallbackNow: Long,
    ): MaterialProject {
        // Kind is read from kind, or from type when kind is absent, ignoring case and surrounding
        // spaces. An unrecognized value gives SINGLE_DOCUMENT.
        val kind = enumValueOrNull<MaterialKind>(value.string("kind") ?: value.string("type"))
            ?: MaterialKind.SINGLE_DOCUMENT
        val createdAt = (value.long("createdAt") ?: fallbackNow).coerceAtLeast(0L)
        // updatedAt is never earlier than createdAt, e.g. createdAt 1000 with a stored updatedAt
        // of 500 gives 1000.
        val updatedAt = max(createdAt, value.long("updatedAt")?.coerceAtLeast(0L) ?: createdAt)

        val usedPageIds = mutableSetOf<String>()
        // documents is read only when pages yields no array.
        val rawPages = value.array("pages") ?: value.array("documents")
        // Invalid pages are dropped. The rest are sorted by stored sortIndex, with ties broken by
        // createdAt and then by input order (the sort is stable), and renumbered 0..n-1. For
        // example, sortIndex 5, 2, 2 with createdAt 0, 30, 10 gives the order third, second,
        // first, with indices 0, 1, 2.
        val pages = rawPages
            .orEmpty()
            .filterIsInstance<JsonObject>()
            .mapIndexedNotNull { index, item ->
                val pageId = uniqueId(safeId(item.string("id"), "legacy_page", index), usedPageIds)
                decodePage(item, pageId, fallbackIndex = index, fallbackNow = createdAt)
            }
            .sortedWith(compareBy<ProjectPage> { it.sortIndex }.thenBy { it.createdAt })
            .mapIndexed { index, page -> page.copy(sortIndex = index) }

        val usedExportIds = mutableSetOf<String>()
        // Exports end up newest createdAt first, and a missing createdAt takes the project's
        // updatedAt.
        val exports = value.array("exports")
            .orEmpty()
            .filterIsInstance<JsonObject>()
            .mapIndexedNotNull { index, item ->
                val exportId = uniqueId(safeId(item.string("id"), "legacy_export", index), usedExportIds)
                decodeExport(item, exportId, fallbackNow = updatedAt)
            }
            .sortedByDescending { it.createdAt }

        // A missing or unknown status is derived from the kind, the page count and whether any
        // export remains, all counted after invalid entries were dropped.
        val status = enumValueOrNull<ProjectStatus>(value.string("status"))
            ?: WorkspaceDefaults.statusFor(
                kind = kind,
                pageCount = pages.size,
                hasExports = exports.isNotEmpty(),
            )
        // Title comes from title or name, trimmed and cut to 80 characters. A blank or missing
        // title gives the kind's default title.
        val title = cleanRequiredText(
            value.string("title") ?: value.string("name"),
            fallback = WorkspaceDefaults.defaultProjectTitle(kind),
            maxLength = 80,
        )
        // Read from watermarkText or watermark. It also decides watermarkEnabled when that flag is
        // absent.
        val watermarkText = cleanOptionalText(value.string("watermarkText") ?: value.string("watermark"), 100)
        // When absent, repeatWatermark defaults to true and opacity to 0.18. A stored opacity is
        // clamped to 0..1, e.g. 1.5 becomes 1.0.
        return MaterialProject(
            id = id,
            title = title,
            kind = kind,
            status = status,
            createdAt = createdAt,
            updatedAt = updatedAt,
            watermarkText = watermarkText,
            recipient = cleanOptionalText(value.string("recipient"), 120),
            purpose = cleanOptionalText(value.string("purpose"), 120),
            repeatWatermark = value.boolean("repeatWatermark") ?: true,
            watermarkOpacity = (value.double("watermarkOpacity") ?: 0.18).coerceIn(0.0, 1.0).toFloat(),
            pages = pages,
            exports = exports,
            watermarkEnabled = value.boolean("watermarkEnabled") ?: watermarkText.isNotBlank(),
        )
    }

    private fun decodePage(
        value: JsonObject,
        id: String,
        fallbackIndex: Int,
        fallbackNow: Long,
    ): ProjectPage? {
        // A missing or blank source path drops the page, though its id stays reserved in
        // usedPageIds.
        val sourcePath = value.string("sourcePath") ?: value.string("path") ?: return null
        if (sourcePath.isBlank()) return null
        // The fallback label numbers pages from 1, so fallbackIndex 0 gives 1. A negative
        // sortIndex becomes 0. Quality warnings keep only string entries that are trimmed, capped
        // at 120, non-blank and deduplicated after trimming.
        return ProjectPage(
            id = id,
            sourcePath = sourcePath,
            correctedPath = value.nonBlankString("correctedPath"),
            thumbnailPath = value.nonBlankString("thumbnailPath"),
            label = cleanRequiredText(
                value.string("label"),
                fallback = "第 ${fallbackIndex + 1} 页",
                maxLength = 120,
            ),
            sortIndex = value.int("sortIndex")?.coerceAtLeast(0) ?: fallbackIndex,
            rotationDegrees = normalizedRightAngle(value.int("rotationDegrees") ?: 0),
            qualityWarnings = value.array("qualityWarnings")
                .orEmpty()
                .filterIsInstance<JsonString>()
                .mapNotNull { it.value }
                .map { cleanOptionalText(it, 120) }
                .filter { it.isNotBlank() }
                .distinct(),
            createdAt = value.long("createdAt")?.coerceAtLeast(0L) ?: fallbackNow,
        )
    }

    private fun decodeExport(
        value: JsonObject,
        id: String,
        fallbackNow: Long,
    ): ExportRecord? {
        // An export needs a non-blank filePath or path, or it is dropped.
        val filePath = value.string("filePath") ?: value.string("path") ?: return null
        if (filePath.isBlank()) return null
        // The fallback name is the last segment after either slash kind, e.g. a/b\c.pdf gives
        // c.pdf. A path ending in a separator gives the default name.
        val fallbackName = filePath
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .ifBlank { "导出文件" }
        val fileName = cleanRequiredText(value.string("fileName"), fallbackName, 120)
        // This fallback applies only when mimeType is missing or blank. A name ending in .pdf, in
        // any case, gives application/pdf, and any other name gives image/jpeg.
        val fallbackMime = if (fileName.endsWith(".pdf", ignoreCase = true)) {
            "application/pdf"
        } else {
            "image/jpeg"
        }
        // A negative or missing sizeBytes becomes 0, and savedUri is trimmed and capped at 4096.
        // recipient, purpose, watermarkText and validUntil are truncated but not trimmed, and
        // missing values become empty strings.
        return ExportRecord(
            id = id,
            filePath = filePath,
            fileName = fileName,
            mimeType = cleanRequiredText(value.string("mimeType"), fallbackMime, 120),
            sizeBytes = value.long("sizeBytes")?.coerceAtLeast(0L) ?: 0L,
            createdAt = (value.long("createdAt") ?: fallbackNow).coerceAtLeast(0L),
            savedUri = value.nonBlankString("savedUri")?.trim()?.take(4096),
            recipient = value.string("recipient").orEmpty().take(120),
            purpose = value.string("purpose").orEmpty().take(120),
            watermarkText = value.string("watermarkText").orEmpty().take(400),
            validUntil = value.string("validUntil").orEmpty().take(40),
        )
    }

    private fun decodeWatermarkTemplate(
        value: JsonObject,
        id: String,
        fallbackNow: Long,
    ): WatermarkTemplate? {
        // Text is trimmed and capped at 100 characters, and blank text drops the whole template.
        val text = value.string("text")?.trim()?.take(100).orEmpty()
        if (text.isBlank()) return null
        val createdAt = (value.long("createdAt") ?: fallbackNow).coerceAtLeast(0L)
        // Defaults are repeat true, isBuiltIn false and opacity 0.18, clamped to 0..1. The name is
        // capped at 40, and updatedAt is raised to createdAt if it is earlier.
        return WatermarkTemplate(
            id = id,
            name = cleanRequiredText(value.string("name"), "水印模板", 40),
            text = text,
            repeat = value.boolean("repeat") ?: true,
            opacity = (value.double("opacity") ?: 0.18).coerceIn(0.0, 1.0).toFloat(),
            isBuiltIn = value.boolean("isBuiltIn") ?: false,
            createdAt = createdAt,
            updatedAt = max(createdAt, value.long("updatedAt")?.coerceAtLeast(0L) ?: createdAt),
        )
    }

    /**
     * Trims, then truncates. If the result is null or blank, the fallback cut to the same length
     * is used instead, e.g. a value of only spaces gives the fallback.
     */
    private fun cleanRequiredText(value: String?, fallback: String, maxLength: Int): String {
        return value?.trim()?.take(maxLength).takeUnless { it.isNullOrBlank() } ?: fallback.take(maxLength)
    }

    /**
     * Same trimming and cap, but null gives an empty string instead of a fallback.
     */
    private fun cleanOptionalText(value: String?, maxLength: Int): String {
        return value?.trim()?.take(maxLength).orEmpty()
    }

    /**
     * Replaces every character outside A-Z, a-z, 0-9, underscore and hyphen with an underscore. It
     * then strips leading and trailing underscores and hyphens and caps the result at 80. For
     * example, !! at fallbackIndex 0 with prefix legacy_page gives legacy_page_1.
     */
    private fun safeId(raw: String?, fallbackPrefix: String, fallbackIndex: Int): String {
        val cleaned = raw
            ?.trim()
            ?.replace(Regex("[^A-Za-z0-9_-]"), "_")
            ?.trim('_', '-')
            ?.take(80)
            .orEmpty()
        return cleaned.ifBlank { "${fallbackPrefix}_${fallbackIndex + 1}" }
    }

    /**
     * Reserves preferred if it is free, or else the first free one of preferred_2, preferred_3 and
     * so on. The chosen id is added to used, so calls for one list must share one set.
     */
    private fun uniqueId(preferred: String, used: MutableSet<String>): String {
        if (used.add(preferred)) return preferred
        var suffix = 2
        while (!used.add("${preferred}_$suffix")) suffix += 1
        return "${preferred}_$suffix"
    }

    /**
     * Brings any angle into 0..359, keeping multiples of 90 and turning anything else into 0, e.g.
     * -90 gives 270, 450 gives 90 and 45 gives 0.
     */
    private fun normalizedRightAngle(value: Int): Int {
        // Adding 360 before the second modulo lifts negative remainders, because Kotlin's % keeps
        // the sign of the dividend.
        val normalized = ((value % 360) + 360) % 360
        return if (normalized % 90 == 0) normalized else 0
    }

    /**
     * Trims and uppercases with Locale.ROOT, so locale-specific case rules cannot alter the name,
     * then requires an exact match. Null input or no match gives null.
     */
    private inline fun <reified T> enumValueOrNull(raw: String?): T? where T : Enum<T> {
        val normalized = raw?.trim()?.uppercase(Locale.ROOT) ?: return null
        return enumValues<T>().firstOrNull { it.name == normalized }
    }

}
