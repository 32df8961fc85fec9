// Stand-in for the media store's asset and album rows.
package entities

/**
 * Unlike the media library's asset entity, this row has no file path field.
 */
class AssetEntity(
    val id: Long,
    val duration: Long = 0,
    val type: Int = 1,
    val createDt: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    val orientation: Int = 0,
    val isFavorite: Boolean = false,
    val modifiedDt: Long = 0,
    val lat: Double? = null,
    val lng: Double? = null,
    val title: String = "",
    val relativePath: String? = null,
    val mimeType: String? = null,
)

class AssetPathEntity(val id: String, val name: String, val assetCount: Int, val isAll: Boolean = false, val modifiedDate: Long? = null)
