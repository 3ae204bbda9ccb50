// Stand-in for com.google.firebase:firebase-storage (not served here), written for this app.
// Objects are files under the app's files folder (filesDir/storage/<path>); a download URL is the
// file:// Uri of the stored file. Uploads copy on a background thread and report progress on the
// main thread, the last report covering the whole file.
package com.google.firebase.storage

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")

    companion object {
        private val single by lazy { FirebaseStorage() }

        @JvmStatic
        fun getInstance(): FirebaseStorage = single
    }
}

class StorageReference internal constructor(val path: String) {
    val name: String get() = path.substringAfterLast('/')

    private val file: File
        get() = File(File(FirebaseApp.getInstance().applicationContext.filesDir, "storage"), path)

    fun child(pathString: String) = StorageReference("$path/$pathString".trim('/'))

    fun putFile(uri: Uri) = UploadTask(uri, file)

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(notFound())

    /** The objects directly under this folder. */
    fun listAll(): Task<ListResult> =
        Tasks.forResult(ListResult(file.listFiles().orEmpty().filter { it.isFile }.map { child(it.name) }.sortedBy { it.path }))

    fun delete(): Task<Void> = if (file.delete()) Tasks.forResult(null) else Tasks.forException(notFound())

    /**
     * Missing objects fail with FileNotFoundException in this stub, where Firebase Storage fails
     * with a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
     */
    private fun notFound() = FileNotFoundException("Object does not exist at location: $path")
}

/**
 * Only items are listed in this stub; the library's ListResult also gives prefixes for subfolders
 * and a page token.
 */
class ListResult internal constructor(val items: List<StorageReference>)

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}

/**
 * This stub has no pause, resume or cancel, so isCanceled stays false, unlike the library's
 * UploadTask, which can be paused and cancelled.
 */
class UploadTask internal constructor(source: Uri, target: File) : Task<UploadTask.TaskSnapshot>() {
    /**
     * Only byte counts are kept here; the library's snapshot also carries metadata, the storage
     * reference and the task.
     */
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    private val done = TaskCompletionSource<TaskSnapshot>()
    private val listeners = mutableListOf<OnProgressListener<TaskSnapshot>>()
    private var last: TaskSnapshot? = null

    init {
        uploads.execute {
            try {
                val bytes = if (source.scheme == "file") File(source.path!!).readBytes()
                else FirebaseApp.getInstance().applicationContext.contentResolver.openInputStream(source)!!.use { it.readBytes() }
                target.parentFile!!.mkdirs()
                target.outputStream().use { out ->
                    val step = maxOf(bytes.size / 4, 1)
                    var sent = 0
                    do {
                        Thread.sleep(25) // each part takes a moment, as on a network, so a listener added after putFile sees it move
                        val n = minOf(step, bytes.size - sent)
                        out.write(bytes, sent, n)
                        sent += n
                        progress(TaskSnapshot(sent.toLong(), bytes.size.toLong()))
                    } while (sent < bytes.size)
                }
                done.setResult(last)
            } catch (e: Exception) {
                done.setException(e)
            }
        }
    }

    private fun progress(snapshot: TaskSnapshot) = synchronized(this) {
        last = snapshot
        listeners.forEach { main.post { it.onProgress(snapshot) } }
    }

    /** The listener also gets the latest progress at once, if there is any yet. */
    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>): UploadTask = apply {
        synchronized(this) {
            listeners += listener
            last?.let { main.post { listener.onProgress(it) } }
        }
    }

    // The rest of Task is that of the task completed when the upload ends.
    private val task get() = done.task
    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = task.isCanceled
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable> getResult(exceptionType: Class<X>): TaskSnapshot = task.getResult(exceptionType)
    override fun getException() = task.exception
    override fun addOnSuccessListener(l: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(l) }
    override fun addOnSuccessListener(a: Activity, l: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(a, l) }
    override fun addOnSuccessListener(e: Executor, l: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(e, l) }
    override fun addOnFailureListener(l: OnFailureListener) = apply { task.addOnFailureListener(l) }
    override fun addOnFailureListener(a: Activity, l: OnFailureListener) = apply { task.addOnFailureListener(a, l) }
    override fun addOnFailureListener(e: Executor, l: OnFailureListener) = apply { task.addOnFailureListener(e, l) }
    override fun addOnCompleteListener(l: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener(l) }
    override fun addOnCompleteListener(a: Activity, l: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener(a, l) }
    override fun addOnCompleteListener(e: Executor, l: OnCompleteListener<TaskSnapshot>) = apply { task.addOnCompleteListener(e, l) }

    private companion object {
        val uploads: Executor = Executors.newCachedThreadPool { r -> Thread(r, "storage-upload").apply { isDaemon = true } }
        val main get() = Handler(Looper.getMainLooper())
    }
}
