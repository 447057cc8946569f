package com.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Lets the camera write its photo into the app's own files when no external storage is mounted:
 * CONTENT_URI opens TEMP_PHOTO_FILE_NAME in filesDir, another path segment the file of that name.
 */
class InternalStorageContentProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(context!!.filesDir, uri.lastPathSegment ?: TEMP_PHOTO_FILE_NAME)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String = "image/jpeg"

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?): Int = 0

    companion object {
        const val TEMP_PHOTO_FILE_NAME = "temp_photo.jpg"
        val CONTENT_URI: Uri = Uri.parse("content://com.galdavo.internal/")
    }
}
