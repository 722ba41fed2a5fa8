package net.fenratix.android.launch.verification

object NameFormatter {

    // Drops the first dot-separated segment and capitalizes every dash-separated word of the
    // remaining ones.
    fun formatName(raw: String): String {

        return raw
            .split(*charArrayOf('.'))
            .drop(1)
            .map {
                it.split(*charArrayOf('-'))
                    .joinToString(" ") { w -> capitalizeFirst(w) }
            }.joinToString(" - ") { it.identity()}

    }

    private fun capitalizeFirst(word: String): String {
        if (word.isEmpty()) return word
        return word.substring(0, 1).uppercase() + word.substring(1)
    }

    private fun String.identity() = this
}
