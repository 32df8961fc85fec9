/*
 * Copies a fixed set of Exif tags, covering orientation, capture settings and GPS, from one image
 * file to another, then writes the target file.
 */
package app.imaging

import android.media.ExifInterface
import app.exif.ExifSource

object ExifCopier {
    private val TAGS = listOf(
        ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS,
        ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_GPS_PROCESSING_METHOD
    )

    /** Copies the listed tags set in [from] into [to] and saves [to]'s file. */
    fun copyAttributes(from: ExifSource, to: ExifSource) {
        // Tags missing from the source are skipped, so the target keeps its own values for them
        // instead of having them cleared.
        for (tag in TAGS) from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
        // Saving rewrites the target file, and it does so even when no tag was copied.
        to.saveAttributes()
    }
}
