package com.talteto.findmyworker.data.repository

import android.content.Context
import android.net.Uri
import com.talteto.findmyworker.util.ImageCompressor
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

@Singleton
class StorageRepository @Inject constructor(
    private val auth: FirebaseAuth,
    private val storage: FirebaseStorage
) {

    /** Uploads a profile photo, returns the download URL. Safe to call multiple times (overwrites). */
    suspend fun uploadProfilePhoto(uri: Uri, context: Context): String {
        val uid  = auth.currentUser?.uid ?: throw IllegalStateException("User not signed in")
        val file = ImageCompressor.compressProfile(context, uri)
        val ref  = storage.reference.child("profiles/$uid/profile.jpg")
        return uploadFile(ref, Uri.fromFile(file))
    }

    /**
     * Uploads skill photos in parallel. [onProgress] receives (photoIndex, fraction 0..1).
     * Returns download URLs in the same order as [uris].
     */
    suspend fun uploadSkillPhotos(
        uris: List<Uri>,
        context: Context,
        onProgress: (index: Int, fraction: Float) -> Unit = { _, _ -> }
    ): List<String> {
        val uid   = auth.currentUser?.uid ?: throw IllegalStateException("User not signed in")
        // All photos are compressed one after another before any upload starts, so a compression
        // failure uploads nothing.
        val files = uris.map { uri ->
            withContext(Dispatchers.IO) { ImageCompressor.compressSkill(context, uri) }
        }
        // If one upload fails, the others are cancelled and the exception propagates. awaitAll
        // keeps the order of uris.
        return coroutineScope {
            files.mapIndexed { i, file ->
                async {
                    // Names depend only on index, so a re-upload overwrites the earlier files.
                    // Uploading 2 photos after 3 leaves skill_2.jpg until deleteSkillPhotos(keep = 2)
                    // runs.
                    val ref = storage.reference.child("skills/$uid/skill_$i.jpg")
                    uploadFile(ref, Uri.fromFile(file)) { progress -> onProgress(i, progress) }
                }
            }.awaitAll()
        }
    }

    /** Deletes the current user's skill photos except the first [keep], which a new upload has overwritten. */
    suspend fun deleteSkillPhotos(keep: Int = 0) {
        // When signed out this returns quietly, while the uploads throw.
        val uid = auth.currentUser?.uid ?: return
        val folder = storage.reference.child("skills/$uid")
        try {
            // Deletes run one at a time and only cover direct files, not subfolders. The first
            // failure stops the rest silently.
            folder.listAll().await().items.filter { it.name !in List(keep) { i -> "skill_$i.jpg" } }.forEach { it.delete().await() }
        } catch (_: Exception) { /* ignore failures */ }
    }

    // ── Marketplace photos ─────────────────────────────────────────────────────

    /**
     * Uploads ad photos in parallel into marketplace/{listingId}/.
     * [onProgress] receives (photoIndex, fraction 0..1).
     * Returns download URLs in the same order as [uris].
     */
    suspend fun uploadAdPhotos(
        listingId: String,
        uris: List<Uri>,
        context: Context,
        onProgress: (index: Int, fraction: Float) -> Unit = { _, _ -> }
    ): List<String> {
        val files = uris.map { uri ->
            withContext(Dispatchers.IO) { ImageCompressor.compressAd(context, uri) }
        }
        return coroutineScope {
            files.mapIndexed { i, file ->
                async {
                    val ref = storage.reference.child("marketplace/$listingId/image_$i.jpg")
                    uploadFile(ref, Uri.fromFile(file)) { progress -> onProgress(i, progress) }
                }
            }.awaitAll()
        }
    }

    /** Deletes all photos under marketplace/{listingId}/. */
    suspend fun deleteAdPhotos(listingId: String) {
        val folder = storage.reference.child("marketplace/$listingId")
        try {
            folder.listAll().await().items.forEach { it.delete().await() }
        } catch (_: Exception) { /* ignore failures */ }
    }

    private suspend fun uploadFile(
        ref: StorageReference,
        uri: Uri,
        onProgress: (Float) -> Unit = {}
    ): String {
        val task = ref.putFile(uri)
        task.addOnProgressListener { snap ->
            val fraction = snap.bytesTransferred.toFloat() / snap.totalByteCount
            onProgress(fraction.coerceIn(0f, 1f))
        }
        task.await()
        // The download URL is requested only after the upload has finished.
        return ref.downloadUrl.await().toString()
    }
}
