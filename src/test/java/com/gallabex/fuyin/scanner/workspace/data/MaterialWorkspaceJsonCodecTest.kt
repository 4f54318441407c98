/*
 * Decodes a hand-written index that uses older key names and untidy values, then checks how the
 * codec normalizes ids, titles, kinds, pages, exports and templates. It also checks that encoding
 * the result and decoding it again yields an equal index.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.ProjectStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialWorkspaceJsonCodecTest {
    @Test
    fun decodesLegacyKeysAndCleansIds() {
        val legacy = """
            {"generatedAt": 50,
             "projects": [
               {"id": "p 1", "name": "  旧项目 ", "type": "ID_CARD_COPY", "watermark": "仅供办理",
                "documents": [{"id": "x", "path": "b.jpg", "sortIndex": 7, "rotationDegrees": -90},
                              {"id": "x", "path": "a.jpg", "sortIndex": 2}, {"label": "无路径"}],
                "exports": [{"id": "e", "path": "projects/p/exports/e/out.pdf"}]},
               {"id": "p_1", "title": "另一个"}],
             "templates": [{"id": "t", "name": "", "text": " 内容 "}, {"id": "u", "text": " "}]}
        """.trimIndent()
        val index = MaterialWorkspaceJsonCodec.decode(legacy)
        val (first, second) = index.projects
        // Spaces in ids become underscores, so the second project's "p_1" collides and gets the
        // "_2" suffix.
        assertEquals(listOf("p_1", "p_1_2"), listOf(first.id, second.id))
        assertEquals("旧项目", first.title)
        assertEquals(MaterialKind.ID_CARD_COPY, first.kind)
        // The older "watermark" key fills the text and also turns the watermark on.
        assertEquals("仅供办理", first.watermarkText)
        assertEquals(true, first.watermarkEnabled)
        // The later duplicate of page id "x" becomes "x_2", pages are ordered by sortIndex (2
        // before 7), and the entry without a path is dropped.
        assertEquals(listOf("x_2" to "a.jpg", "x" to "b.jpg"), first.pages.map { it.id to it.sourcePath })
        // Sort indexes are renumbered from 0.
        assertEquals(listOf(0, 1), first.pages.map { it.sortIndex })
        // -90 is stored as 270, that is -90 + 360.
        assertEquals(270, first.pages[1].rotationDegrees)
        val export = first.exports.single()
        // The file name comes from the path's last segment, the MIME type from its ".pdf" ending,
        // and the timestamp from generatedAt, 50.
        assertEquals(listOf("out.pdf", "application/pdf", "50"), listOf(export.fileName, export.mimeType, export.createdAt.toString()))
        // No stored status: two pages and an export make it EXPORTED.
        assertEquals(ProjectStatus.EXPORTED, first.status)
        // A project without a kind falls back to SINGLE_DOCUMENT.
        assertEquals(MaterialKind.SINGLE_DOCUMENT, second.kind)
        // The template with an empty name gets a default name and trimmed text; the one with blank
        // text is dropped.
        assertEquals(listOf("水印模板" to "内容"), index.watermarkTemplates.map { it.name to it.text })
        assertEquals(index, MaterialWorkspaceJsonCodec.decode(MaterialWorkspaceJsonCodec.encode(index)))
    }
}
