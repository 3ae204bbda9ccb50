package com.talteto.findmyworker.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import java.io.File

object ImageCompressor {

    suspend fun compress(
        context: Context,
        uri: Uri,
        maxWidth: Int = 1080,
        maxHeight: Int = 1080,
        quality: Int = 75
    ): File {
        // Read URI bytes to a temp file first (handles content:// URIs)
        val inputFile = uriToTempFile(context, uri)
        // Compressor works on a File, which is why the content is copied to a cache file first.
        // Compressor writes its output to a copy of its own, so the temp copy is deleted afterwards.
        return Compressor.compress(context, inputFile) {
            resolution(maxWidth, maxHeight)
            quality(quality)
            // Output is always JPEG, so the quality setting applies even when the source is PNG.
            format(Bitmap.CompressFormat.JPEG)
        }.also { inputFile.delete() }
    }

    /** Compress a profile photo to 800×800 @ 70% */
    suspend fun compressProfile(context: Context, uri: Uri) =
        compress(context, uri, 800, 800, 70)

    /** Compress a skill/work photo to 1080×1080 @ 75% */
    suspend fun compressSkill(context: Context, uri: Uri) =
        compress(context, uri, 1080, 1080, 75)

    /** Compress a marketplace ad photo to 1200×1200 @ 78% */
    suspend fun compressAd(context: Context, uri: Uri) =
        compress(context, uri, 1200, 1200, 78)

    private fun uriToTempFile(context: Context, uri: Uri): File {
        // A null stream becomes an IllegalArgumentException.
        val stream = context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("Cannot open URI: $uri")
        // compress deletes the copy once it has compressed it.
        val tempFile = File.createTempFile("img_", ".jpg", context.cacheDir)
        tempFile.outputStream().use { output ->
            stream.use { input ->
                input.copyTo(output)
            }
        }
        return tempFile
    }
}
