/*
 * Re-encodes a bitmap as a PNG that carries a density chunk derived from a DPI value. write
 * compresses the bitmap into a temporary file, then addOrReplaceDensityChunk streams that file
 * chunk by chunk into the output. On the way it drops any existing density chunk and emits one
 * from writeDensityChunk ahead of the first image-data chunk. copyExactly and discardExactly move
 * each chunk's payload plus CRC, and the staging file is deleted whatever the outcome.
 */
package com.gallabex.fuyin.scanner.export

import android.graphics.Bitmap
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.CRC32
import kotlin.math.roundToInt

/**
 * Writes a bitmap as PNG with a `pHYs` pixel-density chunk for the requested DPI.
 *
 * The PNG is encoded into a staging file, copied byte-for-byte while the `pHYs` chunk is inserted
 * before the first image data (or replaces an existing one), and the staging file is then deleted.
 */
internal object PngDensityWriter {
    private const val STAGING_FILE_PREFIX = "render_stage_"
    private const val STAGING_FILE_SUFFIX = ".png"
    private const val COPY_BUFFER_SIZE = 32 * 1024
    private const val CHUNK_TYPE_LENGTH = 4
    private const val CRC_LENGTH = 4
    private const val PHYS_DATA_LENGTH = 9
    private const val PHYS_UNIT_METRE: Byte = 1
    /**
     * Converts dots per inch into dots per metre, the unit that PHYS_UNIT_METRE declares.
     */
    private const val METRES_PER_INCH = 0.0254

    private val PNG_SIGNATURE = byteArrayOf(
        0x89.toByte(), 0x50, 0x4e, 0x47,
        0x0d, 0x0a, 0x1a, 0x0a
    )
    private val PHYS_CHUNK_TYPE = byteArrayOf(0x70, 0x48, 0x59, 0x73)
    private val IDAT_CHUNK_TYPE = byteArrayOf(0x49, 0x44, 0x41, 0x54)
    private val IEND_CHUNK_TYPE = byteArrayOf(0x49, 0x45, 0x4e, 0x44)

    @Throws(IOException::class)
    fun write(
        bitmap: Bitmap,
        output: File,
        dpi: Int,
        stagingDirectory: File
    ) {
        // Checked before the staging file exists, so a bad DPI leaves no temporary file behind.
        require(dpi > 0) { "DPI must be greater than zero." }
        val staged = File.createTempFile(
            STAGING_FILE_PREFIX,
            STAGING_FILE_SUFFIX,
            stagingDirectory
        )
        try {
            // The use block closes the staging stream before addOrReplaceDensityChunk reopens the
            // file for reading.
            staged.outputStream().use { encoded ->
                check(
                    bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        encoded
                    )
                ) { "The A4 PNG encoder failed." }
            }
            addOrReplaceDensityChunk(staged, output, dpi)
        } finally {
            staged.delete()
        }
    }

    @Throws(IOException::class)
    private fun addOrReplaceDensityChunk(
        encoded: File,
        output: File,
        dpi: Int
    ) {
        DataInputStream(BufferedInputStream(FileInputStream(encoded))).use { input ->
            DataOutputStream(BufferedOutputStream(FileOutputStream(output)))
                .use { result ->
                val signature = ByteArray(PNG_SIGNATURE.size)
                input.readFully(signature)
                // Rejects any input that does not begin with the eight signature bytes, before any
                // chunk is parsed.
                check(signature.contentEquals(PNG_SIGNATURE)) {
                    "The encoded image is not PNG."
                }
                result.write(signature)

                // densityWritten keeps the output to a single density chunk; reachedEnd stops the
                // loop right after the closing chunk is copied, so any bytes behind it are
                // ignored.
                var densityWritten = false
                var reachedEnd = false
                while (!reachedEnd) {
                    // End of stream here means the file ended between chunks without a closing
                    // chunk, and it is reported as IllegalStateException rather than EOFException.
                    val length = try {
                        input.readInt()
                    } catch (e: EOFException) {
                        throw IllegalStateException(
                            "The encoded PNG is incomplete.",
                            e
                        )
                    }
                    // readInt is signed, so a length field above 2^31-1 reads as negative and is
                    // rejected.
                    check(length >= 0) {
                        "The encoded PNG contains an invalid chunk."
                    }
                    val chunkType = ByteArray(CHUNK_TYPE_LENGTH)
                    input.readFully(chunkType)

                    if (chunkType.contentEquals(PHYS_CHUNK_TYPE)) {
                        // Every existing density chunk is skipped along with its CRC, and a new
                        // one is written here only if none has been emitted yet.
                        discardExactly(
                            input,
                            length + CRC_LENGTH
                        )
                        if (!densityWritten) {
                            writeDensityChunk(result, dpi)
                            densityWritten = true
                        }
                        continue
                    }

                    // Inserting just before the first image-data chunk places the density chunk
                    // after the header and palette chunks, as PNG chunk ordering requires.
                    if (!densityWritten &&
                        chunkType.contentEquals(IDAT_CHUNK_TYPE)
                    ) {
                        writeDensityChunk(result, dpi)
                        densityWritten = true
                    }
                    result.writeInt(length)
                    result.write(chunkType)
                    copyExactly(
                        input = input,
                        output = result,
                        byteCount = length + CRC_LENGTH
                    )
                    reachedEnd = chunkType.contentEquals(IEND_CHUNK_TYPE)
                }
                check(densityWritten) {
                    "The encoded PNG has no image-data chunk."
                }
                }
        }
    }

    @Throws(IOException::class)
    private fun writeDensityChunk(
        output: DataOutputStream,
        dpi: Int
    ) {
        // Example: 300 dpi gives 300 / 0.0254 = 11811.02, which rounds to 11811 pixels per metre
        // for both axes.
        val pixelsPerMetre = (dpi / METRES_PER_INCH).roundToInt()
        val payload = ByteArray(PHYS_DATA_LENGTH)
        writeBigEndianInt(
            payload,
            offset = 0,
            value = pixelsPerMetre
        )
        writeBigEndianInt(
            payload,
            offset = 4,
            value = pixelsPerMetre
        )
        payload[8] = PHYS_UNIT_METRE
        // The PNG CRC covers the chunk type and data but not the length field.
        val checksum = CRC32().apply {
            update(PHYS_CHUNK_TYPE)
            update(payload)
        }
        output.writeInt(payload.size)
        output.write(PHYS_CHUNK_TYPE)
        output.write(payload)
        // CRC32.value holds an unsigned 32-bit result in a Long; toInt keeps the low 32 bits,
        // which writeInt emits big-endian.
        output.writeInt(checksum.value.toInt())
    }

    private fun writeBigEndianInt(
        destination: ByteArray,
        offset: Int,
        value: Int
    ) {
        // Most significant byte first: 11811 (0x00002E23) becomes 0x00, 0x00, 0x2E, 0x23.
        destination[offset] = (value ushr 24).toByte()
        destination[offset + 1] = (value ushr 16).toByte()
        destination[offset + 2] = (value ushr 8).toByte()
        destination[offset + 3] = value.toByte()
    }

    @Throws(IOException::class)
    private fun copyExactly(
        input: DataInputStream,
        output: DataOutputStream,
        byteCount: Int
    ) {
        val buffer = ByteArray(COPY_BUFFER_SIZE)
        var remaining = byteCount
        // read may return fewer bytes than requested, so the loop repeats until byteCount bytes
        // have moved; a count of zero copies nothing.
        while (remaining > 0) {
            val read = input.read(
                buffer,
                0,
                minOf(buffer.size, remaining)
            )
            // Running out of input in the middle of a chunk surfaces as EOFException, unlike the
            // check at chunk boundaries.
            if (read < 0) {
                throw EOFException("The encoded PNG is incomplete.")
            }
            output.write(buffer, 0, read)
            remaining -= read
        }
    }

    @Throws(IOException::class)
    private fun discardExactly(
        input: DataInputStream,
        byteCount: Int
    ) {
        val buffer = ByteArray(COPY_BUFFER_SIZE)
        var remaining = byteCount
        while (remaining > 0) {
            val read = input.read(
                buffer,
                0,
                minOf(buffer.size, remaining)
            )
            if (read < 0) {
                throw EOFException("The encoded PNG is incomplete.")
            }
            remaining -= read
        }
    }
}
