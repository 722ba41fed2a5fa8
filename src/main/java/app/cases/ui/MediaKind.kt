/*
 * One-constant enum naming what a media capture or pick is for.
 */
package app.cases.ui

/**
 * What a media screen captures or picks its file for.
 */
enum class MediaKind {
    DOCUMENT
}
