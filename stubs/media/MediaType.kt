// Stand-in for the media library's media kinds.
package media

enum class MediaType { IMAGE, VIDEO, AUDIO }
