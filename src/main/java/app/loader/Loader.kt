package app.loader

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import java.io.InputStream

fun interface Loader<M, D> {
    fun load(model: M): D?
}

fun interface ResourceLoaderFactory<M, D> {
    fun build(registry: LoaderRegistry): Loader<M, D>
}

/** Gives loaders by model and data type; it knows Uri -> InputStream through the content resolver. */
open class LoaderRegistry(private val context: Context) {
    @Suppress("UNCHECKED_CAST")
    open fun <M, D> build(modelClass: Class<M>, dataClass: Class<D>): Loader<M, D> {
        require(modelClass == Uri::class.java && dataClass == InputStream::class.java) { "No loader for $modelClass to $dataClass" }
        return Loader { context.contentResolver.openInputStream(it as Uri) as D }
    }
}

/** Loads a resource id through its android.resource URI; an unknown id gives null. */
class ResourceLoader(private val resources: Resources, private val uriLoader: Loader<Uri, InputStream>) :
    Loader<Int, InputStream> {
    override fun load(model: Int): InputStream? = try {
        uriLoader.load(
            Uri.parse(
                "android.resource://${resources.getResourcePackageName(model)}/" +
                    "${resources.getResourceTypeName(model)}/${resources.getResourceEntryName(model)}"
            )
        )
    } catch (e: Resources.NotFoundException) {
        null
    }
}
