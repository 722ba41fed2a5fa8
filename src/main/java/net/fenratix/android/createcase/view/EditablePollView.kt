/*
 * A compound view that inflates the poll editor: a Compose question field, four answer fields A to
 * D, a duration display with a spinner, and labels for expiry and results. The question's text,
 * error and enabled flag are held in Compose mutable state, so the composed field redraws whenever
 * the private setters assign to them. Each answer's TextWatcher writes its text into one slot of
 * the shared pollData and hands that same instance to pollChangeCallback. Answers C and D start
 * hidden by clearPoll and are revealed as earlier answers receive text. A duration picked in the
 * spinner flows back through DurationSelectedListener to the function given to
 * setupDurationSpinner.
 */
package net.fenratix.android.createcase.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.accompanist.themeadapter.material.MdcTheme
import compose.advancedTextField
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.api.responses.PollDurationPreset
import net.fenratix.android.cases.models.Answer
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.isHidden
import net.fenratix.android.core.util.onClick
import net.fenratix.android.core.util.show
import net.fenratix.android.utils.App
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.views.AdvancedSpinner
import net.fenratix.android.views.PollEditAnswerView
import net.fenratix.android.views.StringSpinnerAdapter

class EditablePollView : ConstraintLayout {
    /**
     * Filled by injectDependencies at the end of setup; findDurationLabel reads it, so it can only
     * be used once construction has finished.
     */
    @Inject lateinit var appResources: SpecialtyCache
    /**
     * Defaults to a no-op, so edits made before setPollChangeCallback is called are not reported
     * anywhere.
     */
    private var pollChangeCallback: (PollData) -> Unit = this::ignorePollData
    /**
     * Slots 0 to 3 hold answers A to D. The watchers write by index, so the list must keep four
     * entries. clearPoll replaces the whole object, so a receiver holding the old instance will
     * not see later edits.
     */
    private var pollData: PollData = PollData("", mutableListOf("", "", "", ""))
    /**
     * Reading these inside QuestionFieldContent makes the question field recompose whenever a
     * setter assigns a new value.
     */
    private val pollQuestion = mutableStateOf("")
    private val pollQuestionError = mutableStateOf("")
    private val pollQuestionEnabled = mutableStateOf(true)

    /**
     * The callback receives the live instance rather than a snapshot, so a receiver that keeps it
     * will see its question and answers change with later edits.
     */
    data class PollData(var question: String = "", val answers: MutableList<String> = mutableListOf())

    /**
     * All three constructors end in setup, so inflation, listeners and injection run whichever
     * constructor the framework calls.
     */
    @JvmOverloads
    constructor(context: Context) : super(context) {
        setup(context)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup(context)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context)
    }

    /**
     * Also triggered by the edit-duration button wired up in setup.
     */
    fun showDurationSpinner() {
        val spinner = findViewById<AdvancedSpinner>(R.id.editablePollDuration)
        spinner.show()
    }

    fun showCurrentDuration() {
        val durationView = findViewById<TextView>(R.id.currentDurationView)
        val edit = findViewById<Button>(R.id.editCurrentPollDuration)
        durationView.show()
        edit.show()
    }

    /**
     * pollDurationLabels and pollDurationPresets must be in the same order, because the listener
     * looks a preset up by its spinner position.
     */
    fun setupDurationSpinner(
        currentPollDuration: String,
        pollDurationLabels: MutableList<String>,
        pollDurationPresets: MutableList<PollDurationPreset>,
        pollDurationUpdateFunc: (String) -> Unit
    ) {
        val durationView = findViewById<TextView>(R.id.currentDurationView)
        val spinner = findViewById<AdvancedSpinner>(R.id.editablePollDuration)

        // findDurationLabel falls back to the raw value if currentPollDuration matches no preset.
        durationView.text = "Current duration: ${findDurationLabel(currentPollDuration)}"

        // The cast requires the caller to pass an ArrayList; any other MutableList implementation
        // throws ClassCastException here.
        val adapter = StringSpinnerAdapter(
            context,
            R.layout.item_spinner_dropdown,
            pollDurationLabels as ArrayList<String>
        )

        spinner?.run {
            setAdapter(adapter)
            onItemSelectedEvenIfUnchangedListener =
                DurationSelectedListener(pollDurationUpdateFunc, pollDurationPresets)

            // Example: presets with values "1d" and "3d" and a current value of "3d" give position
            // 1. Without a match the result is -1, and the spinner keeps its default selection.
            val position = pollDurationPresets.indexOfFirst { it.value == currentPollDuration }

            if (position > -1) {
                setSelection(position)
            }

             // The spinner must be focusable for the focus listener below to fire at all.
             setFocusable(true)
             setFocusableInTouchMode(true)

            // Gaining focus calls performClick, so moving focus onto the spinner opens its
            // dropdown without a tap.
            onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                openSpinnerOnFocus(spinner, view, hasFocus)
            }
        }
    }

    fun showQuestionError(error: String) {
        setPollQuestionError(error)
    }

    private fun findDurationLabel(value: String): String {
        // The cache returns a pair; only its first element, the preset list, is used in the
        // lookup.
        val preset = appResources.getPollDurationPresets(context)
        val labels = preset.second
        val presets = preset.first
        // With no match the raw value is returned as the label.
        return presets.firstOrNull { it.value == value }?.label ?: value
    }

    fun showMinMax() {
        val textView = findViewById<TextView>(R.id.editablePollMinMax)
        textView.show()
    }

    /**
     * Clearing an answer's text runs that answer's watcher, which may write an empty string into
     * the fresh pollData and call the callback once per field.
     */
    fun clearPoll() {
        val pollQuestion = findViewById<ComposeView>(R.id.editablePollQuestion)
        val pollAnswerA = findViewById<PollEditAnswerView>(R.id.editablePollAnswserA)
        val pollAnswerB = findViewById<PollEditAnswerView>(R.id.editablePollAnswserB)
        val pollAnswerC = findViewById<PollEditAnswerView>(R.id.editablePollAnswserC)
        val pollAnswerD = findViewById<PollEditAnswerView>(R.id.editablePollAnswerD)

        // The new instance is created before the fields are cleared, so any watcher writes
        // triggered below land in it.
        pollData = PollData("", mutableListOf("", "", "", ""))

        // Only the Compose state is reset here; the question watcher is not involved, so no
        // callback is made for the question.
        setPollQuestion("")

        pollAnswerA.getEditText().text.clear()
        pollAnswerB.getEditText().text.clear()
        pollAnswerC.getEditText().text.clear()
        // C and D go back to hidden after clearing. The watchers show them again only once an
        // earlier answer has non-blank text.
        pollAnswerC.hide()
        pollAnswerD.getEditText().text.clear()
        pollAnswerD.hide()
    }

    /**
     * Removes errors set by validateAnswer, which only ever sets an error and never clears it.
     */
    fun clearAnswerErrors() {
        val pollAnswerA = findViewById<PollEditAnswerView>(R.id.editablePollAnswserA)
        val pollAnswerB = findViewById<PollEditAnswerView>(R.id.editablePollAnswserB)
        val pollAnswerC = findViewById<PollEditAnswerView>(R.id.editablePollAnswserC)
        val pollAnswerD = findViewById<PollEditAnswerView>(R.id.editablePollAnswerD)

        pollAnswerA.getEditText().error = null
        pollAnswerB.getEditText().error = null
        pollAnswerC.getEditText().error = null
        pollAnswerD.getEditText().error = null
    }

    fun disableQuestion() {
        setPollQuestionEnabled(false)
    }

    /**
     * A null date still makes the view visible, showing whatever text it already had.
     */
    fun showExpireDate(expireDate: String?) {
        val expireView = findViewById<TextView>(R.id.editablePollExpireDate)
        expireView.visibility = View.VISIBLE
        expireDate?.let { expireView.text = it }
    }

    fun setPollChangeCallback(callbackFunc: (PollData) -> Unit) {
        this.pollChangeCallback = callbackFunc
    }

    fun refreshAnswerViews() {
        val pollAnswerA = findViewById<PollEditAnswerView>(R.id.editablePollAnswserA)
        val pollAnswerB = findViewById<PollEditAnswerView>(R.id.editablePollAnswserB)
        val pollAnswerC = findViewById<PollEditAnswerView>(R.id.editablePollAnswserC)
        val pollAnswerD = findViewById<PollEditAnswerView>(R.id.editablePollAnswerD)

        pollAnswerA.updateHint()
        pollAnswerB.updateHint()
        pollAnswerC.updateHint()
        pollAnswerD.updateHint()
    }

    /**
     * Fills fields in A to D order. take stops at four, so extra answers are ignored. With fewer
     * answers, the later fields keep their current text; for example, three answers fill A, B and
     * C and leave D untouched.
     */
    fun setAnswers(answers: ArrayList<Answer>) {
        val pollAnswerA = findViewById<PollEditAnswerView>(R.id.editablePollAnswserA)
        val pollAnswerB = findViewById<PollEditAnswerView>(R.id.editablePollAnswserB)
        val pollAnswerC = findViewById<PollEditAnswerView>(R.id.editablePollAnswserC)
        val pollAnswerD = findViewById<PollEditAnswerView>(R.id.editablePollAnswerD)

        if (answers.isNotEmpty()) {
            val answerViews = listOf(pollAnswerA, pollAnswerB, pollAnswerC, pollAnswerD)
            answerViews.take(answers.size).forEachIndexed { index, _ ->
                answerViews[index].setText(answers[index].text)
            }
        }
    }

    /**
     * This writes the Compose state directly, so onValueChange does not run: pollData.question and
     * the callback are not updated with this value.
     */
    fun setQuestion(question: String) {
        val questionField = findViewById<ComposeView>(R.id.editablePollQuestion)
        questionField.show()
        setPollQuestion(question)
    }

    fun enableQuestion() {
        setPollQuestionEnabled(true)
    }

    fun hideMinMax() {
        val minMax = findViewById<TextView>(R.id.editablePollMinMax)
        minMax.hide()
    }

    fun hideExpireDate() {
        val expireView = findViewById<TextView>(R.id.editablePollExpireDate)
        expireView.visibility = View.GONE
    }

    /**
     * Every field is enabled by position; updateAnswerFields does the same through answerViews.
     */
    fun resetAnswerViews() {
        val answerViews = listOf(
            findViewById<PollEditAnswerView>(R.id.editablePollAnswserA),
            findViewById<PollEditAnswerView>(R.id.editablePollAnswserB),
            findViewById<PollEditAnswerView>(R.id.editablePollAnswserC),
            findViewById<PollEditAnswerView>(R.id.editablePollAnswerD)
        )
        answerViews.forEachIndexed { index, _ ->
            answerViews[index].enable()
        }
    }

    /**
     * Makes every answer field editable again before stored answers are put into them.
     */
    fun updateAnswerFields() {
        answerViews().forEach { it.enable() }
    }

    /**
     * Locks a published poll: the question and all answers stay visible but cannot be edited.
     */
    fun lockEditing() {
        disableQuestion()
        answerViews().forEach { it.disable() }
    }

    /**
     * Shows the vote count under each answer that has a view.
     */
    fun showResults(answers: List<Answer>) {
        // The vote count picks the plural form and is also the format argument; for example, 1
        // vote selects the singular string. Answers beyond the four views are dropped by take.
        answerViews().take(answers.size).forEachIndexed { index, view ->
            view.lblLetter.helperText = resources.getQuantityString(R.plurals.poll_answer_votes, answers[index].votes, answers[index].votes)
        }
    }

    fun hideResults() {
        answerViews().forEach { it.lblLetter.helperText = null }
    }

    /**
     * The views are looked up again on each call, in A to D order, which matches the pollData
     * indexes and the order of answers in showResults.
     */
    private fun answerViews(): List<PollEditAnswerView> = listOf(
        findViewById(R.id.editablePollAnswserA),
        findViewById(R.id.editablePollAnswserB),
        findViewById(R.id.editablePollAnswserC),
        findViewById(R.id.editablePollAnswerD)
    )

    private fun setup(context: Context) {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.editable_poll, this, true)

        val pollQuestion = findViewById<ComposeView>(R.id.editablePollQuestion)
        val pollAnswerA = findViewById<PollEditAnswerView>(R.id.editablePollAnswserA)
        val pollAnswerB = findViewById<PollEditAnswerView>(R.id.editablePollAnswserB)
        val pollAnswerC = findViewById<PollEditAnswerView>(R.id.editablePollAnswserC)
        val pollAnswerD = findViewById<PollEditAnswerView>(R.id.editablePollAnswerD)
        val pollContainer = findViewById<EditablePollView>(R.id.editablePoll)
        val durationEdit = findViewById<Button>(R.id.editCurrentPollDuration)

        // Passing this view lets the composable read and write the state holders and pollData of
        // this instance.
        pollQuestion.setContent {
            MdcTheme {
                QuestionFieldContent(this)
            }
        }

        pollAnswerA.getEditText().addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A non-blank answer A or B clears the question error message, even while the
                // question itself may still be blank.
                if (!s.isNullOrBlank()) {
                    setPollQuestionError("")
                }
                // Writes slot 0 of the shared pollData and passes that same instance on.
                // Validation runs after the callback, so the callback can see text that exceeds
                // the limit.
                pollChangeCallback(pollData.apply { answers[0] = s.toString() })
                validateAnswer(pollAnswerA)
            }
        })

        pollAnswerB.getEditText().addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrBlank()) {
                    setPollQuestionError("")
                }
                pollChangeCallback(pollData.apply { answers[1] = s.toString() })
                // C appears only once B has non-blank text and B reports isInputEnabled, so programmatic
                // fills may not reveal it.
                if (pollAnswerC.isHidden() && !s.toString().isBlank() && pollAnswerB.isInputEnabled()) {
                    pollAnswerC.show()
                }
                validateAnswer(pollAnswerB)
            }
        })

        pollAnswerC.getEditText().addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                pollChangeCallback(pollData.apply { answers[2] = s.toString() })
                // A hidden C that receives non-blank text shows itself, even when B's reveal rule
                // did not fire.
                revealAnswerField(pollAnswerC, s)
                // The same reveal rule as B to C, applied one step later, from C to D.
                if (pollAnswerD.isHidden() && !s.toString().isBlank() && pollAnswerC.isInputEnabled()) {
                    pollAnswerD.show()
                }
                validateAnswer(pollAnswerC)
            }
        })

        pollAnswerD.getEditText().addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                pollChangeCallback(pollData.apply { answers[3] = s.toString() })
                // D has no further field to reveal, so it only reveals itself.
                revealAnswerField(pollAnswerD, s)
                validateAnswer(pollAnswerD)
            }
        })

        durationEdit.onClick {
            showDurationSpinner()
        }

        // Injection runs last, so appResources is not set while the listeners above are being
        // wired.
        injectDependencies()
    }

    private fun revealAnswerField(view: PollEditAnswerView, string: Editable?) {
        // Both conditions are needed: the view is only shown while hidden, and only if the text is
        // non-blank.
        if (view.isHidden() && !string.toString().isBlank()) {
            view.show()
        }
    }

    // Answers longer than 79 characters get an error on the field.
    private fun validateAnswer(view: PollEditAnswerView) {
        // The count is in characters: 80 characters sets the error, while 79 does not.
        if (view.getEditText().text.count() > 79) {
            view.getEditText().error = context.getString(R.string.poll_answer_character_limit)
        }
    }

    /**
     * Accepts and drops the data; it serves as the default value of pollChangeCallback.
     */
    private fun ignorePollData(data: PollData) { }

    @Composable
    private fun QuestionFieldContent(
        view: EditablePollView
    ) {
        // Each keystroke updates the state, sets "Please enter a question" when the text is blank
        // (or clears the error otherwise), writes the question into pollData and then notifies the
        // callback, in that order.
        advancedTextField(
            label = "Ask a question",
            value = view.getPollQuestion(),
            onValueChange = {
                view.setPollQuestion(it)
                view.setPollQuestionError(if (it.isNotBlank()) "" else "Please enter a question")
                view.pollChangeCallback(view.pollData.apply { this.question = it })
            },
            singleLine = true,
            errorMessage = view.getPollQuestionError(),
            isError = true,
            maxCharLimit = 90,
            enabled = view.getPollQuestionEnabled()
        )
    }

    /**
     * These accessors read and write .value; reading inside the composable makes Compose track
     * these reads and recompose when they change.
     */
    private fun getPollQuestion(): String {
        return pollQuestion.value
    }

    private fun getPollQuestionEnabled(): Boolean {
        return pollQuestionEnabled.value
    }

    private fun getPollQuestionError(): String {
        return pollQuestionError.value
    }

    private fun setPollQuestion(value: String) {
        pollQuestion.value = value
    }

    private fun setPollQuestionEnabled(value: Boolean) {
        pollQuestionEnabled.value = value
    }

    private fun setPollQuestionError(value: String) {
        pollQuestionError.value = value
    }

    fun injectDependencies() {
        (context.applicationContext as App).appComponent.inject(this)
    }

    companion object {
        /**
         * Only gaining focus opens the dropdown; losing focus does nothing.
         */
        private fun openSpinnerOnFocus(spinner: AdvancedSpinner, view: View, hasFocus: Boolean) {
            if (hasFocus) {
                spinner.performClick()
            }
        }
    }
}
