/*
 * Describes one option entry; optional children nest further entries, forming a tree.
 */
package app.camera

data class OptionData(
    val iconImage: String? = null,
    val title: String,
    val subTitle: String? = null,
    val id: String? = null,
    val depth: Int = 0,
    val children: List<OptionData>? = null
)
