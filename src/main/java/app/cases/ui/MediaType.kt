/*
 * Two constants choosing images or videos for the document picker.
 */
package app.cases.ui

/**
 * Kind of media the system document picker is opened for.
 */
enum class MediaType {
    MEDIA_TYPE_IMAGE,
    MEDIA_TYPE_VIDEO
}
