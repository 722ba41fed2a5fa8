/*
 * Either a URL with optional extra headers, which default to none, or the single empty case.
 */
package app.camera

/**
 * What a web view state shows: a page loaded from a URL with extra request headers, or nothing.
 */
sealed class ImageSource {
    data class UrlSource(val url: String, val additionalHttpHeaders: Map<String, String> = emptyMap()) : ImageSource()

    object EmptySource : ImageSource()
}
