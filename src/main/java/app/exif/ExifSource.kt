package app.exif

import android.media.ExifInterface

/** The Exif tags of an image file. */
class ExifSource(path: String) : ExifInterface(path)
