/*
 * Maps a spinner selection, by position, onto a poll duration preset and passes that preset's
 * value to the update function.
 */
package net.fenratix.android.createcase.view

import android.view.View
import android.widget.AdapterView
import net.fenratix.android.api.responses.PollDurationPreset

class DurationSelectedListener(
    private val pollDurationUpdateFunc: (String) -> Unit,
    private val pollDurationPresets: MutableList<PollDurationPreset>
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, index: Int, id: Long) {
        // Spinner positions must line up with the preset list; an index past its end throws.
        val preset = pollDurationPresets[index]
        pollDurationUpdateFunc(preset.value)
    }

    override fun onNothingSelected(parent: AdapterView<*>) { }
}
