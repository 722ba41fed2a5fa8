/*
 * Fills an EditablePollView from CreatePostViewModel and the edit strategy's state. It then wires
 * user edits back through applyPollChanges, so the view model stays the source of poll data. It
 * also shows a one-button confirm dialog and updates the poll duration in both the view and the
 * view model.
 */
package net.fenratix.android.utils

import android.content.Context
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostViewModel
import net.fenratix.android.createcase.posts.ui.createpost.PostEditStrategy
import net.fenratix.android.createcase.view.EditablePollView
import net.fenratix.android.global.FeatureFlagsStore

class PollEditorBinder @Inject constructor(
    private val featurePermission: FeatureFlagsStore
) {

    fun bindPollEditor(
        viewModel: CreatePostViewModel,
        editablePoll: EditablePollView,
        editPostState: PostEditStrategy
    ) {
        val editState = editPostState.editState
        // Answer views are rebuilt and the question enabled before visibility and values are
        // applied.
        editablePoll.refreshAnswerViews()
        editablePoll.enableQuestion()

        editablePoll.visibility = if (editState.isPollVisible) View.VISIBLE else View.GONE

        val question = viewModel.getPollQuestion()
        // An empty or null question leaves the view's current question untouched.
        if (isNotEmpty(question)) {
            editablePoll.setQuestion(question)
        }

        editablePoll.updateAnswerFields()

        val answerList = viewModel.getPollAnswers()
        // Only the first answer's text decides whether any answers are copied into the view.
        if (isNotEmpty(answerList[0].text)) {
            editablePoll.setAnswers(answerList)
        }

        if (editState.isMinMaxVisible) {
            editablePoll.showMinMax()
        } else {
            editablePoll.hideMinMax()
        }

        if (editState.isDurationEditable) {
            editablePoll.showDurationSpinner()
        }

        // The expire date starts hidden and is shown only when setPollDuration supplies one.
        editablePoll.hideExpireDate()

        editablePoll.setPollChangeCallback { data ->
            applyPollAnswer(viewModel, data)
        }
    }

    private fun applyPollAnswer(viewModel: CreatePostViewModel, pollData: EditablePollView.PollData) {
        viewModel.applyPollChanges(pollData)
    }

    /**
     * The dialog has only an OK button, and the callback runs only when it is tapped.
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        message: String,
        functionToCallAfterTapOk: () -> Unit
    ) {

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(context.getString(android.R.string.ok)) { dialog, which ->
                functionToCallAfterTapOk.invoke()
            }
            .create()
        dialog.show()
    }

    fun setPollDuration(
        viewModel: CreatePostViewModel,
        editablePoll: EditablePollView,
        pollDuration: String
    ) {
        // The view shows the formatted expiry, while the view model stores the raw duration
        // string.
        editablePoll.showExpireDate(viewModel.formatPollDuration(pollDuration))
        viewModel.updatePollDuration(pollDuration)
    }

}
