/*
 * Shows a poll question with up to four lettered answer rows and fills them from a Poll. The
 * question starts from a styled attribute and can be replaced later with setQuestion. bindPoll and
 * setAnswers share one flow: rows A and B are always used, and C and D are used only when the poll
 * has that many answers. Each used row gets its letter, its answer text and vote fractions
 * measured against the poll's total. setAnswers also sets the banner and hides the figures while
 * voting is still open.
 */
package net.fenratix.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.fenratix.android.R
import net.fenratix.android.StyleableAttrs
import net.fenratix.android.cases.models.Poll

class PollCardView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs) {
    /**
     * Looks the row up on every read and throws if the layout lacks it.
     */
    val answerA: View
        get() = findViewById<PollCardAnswerView>(R.id.pollCardAnswerA)!!
    val answerB: View
        get() = findViewById<PollCardAnswerView>(R.id.pollCardAnswerB)!!
    val answerC: View
        get() = findViewById<PollCardAnswerView>(R.id.pollCardAnswerC)!!
    val answerD: View
        get() = findViewById<PollCardAnswerView>(R.id.pollCardAnswerD)!!

    init {
        // Every findViewById in this class depends on this inflation having attached the rows as
        // children.
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_poll_card, this)
        val typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.PollCardView)
        // Index 4 of the PollCardView attributes supplies the starting question, and recycle must
        // come after the read.
        findViewById<TextView>(R.id.lblPollCardQuestion).text = typedArray.getText(4)
        typedArray.recycle()
    }

    fun bindPoll(poll: Poll) {
        // Rows pair with answers by position. At least two answers are expected, because rows A
        // and B are always filled and indexing a shorter list throws. Answers past the fourth are
        // not shown, and a null answer text throws.
        val letters = arrayListOf("A", "B", "C", "D")
        val answerViews = mutableListOf<PollCardAnswerView>()
        val aAnswerA = findViewById<PollCardAnswerView>(R.id.pollCardAnswerA)
        val aAnswerB = findViewById<PollCardAnswerView>(R.id.pollCardAnswerB)
        val aAnswerC = findViewById<PollCardAnswerView>(R.id.pollCardAnswerC)
        val aAnswerD = findViewById<PollCardAnswerView>(R.id.pollCardAnswerD)
        answerViews.add(aAnswerA)
        answerViews.add(aAnswerB)
        // Three answers show C and hide D, while two answers hide both; GONE frees the space the
        // hidden rows would take.
        if (poll.answer.size > 2) {
            answerViews.add(aAnswerC)
            aAnswerC.visibility = View.VISIBLE
        } else {
            aAnswerC.visibility = View.GONE
        }
        if (poll.answer.size > 3) {
            answerViews.add(aAnswerD)
            aAnswerD.visibility = View.VISIBLE
        } else {
            aAnswerD.visibility = View.GONE
        }
        val mostVotedAnswer = poll.answer.maxByOrNull { x -> x.votes }
        // maxByOrNull yields null on an empty list, so this falls back to 0.
        var largestAnswerVotes = mostVotedAnswer?.votes ?: 0
        for (i in answerViews.indices) {
            val pollAnswer = answerViews[i]
            pollAnswer.setAnswerText(letters[i], poll.answer[i].text!!)
            // A null total leaves the row with only its text.
            poll.totalVotes?.let {
                // These are fractions of the total: with 40 votes, an answer with 10 gives 0.25
                // and a leader with 20 gives 0.5. A total of 0 gives 0 for both, which avoids a
                // division by zero.
                val percentage = if (it > 0) poll.answer[i].votes.toFloat() / it else 0f
                val largestAnswerPercentage = if (it > 0) largestAnswerVotes.toFloat() / it else 0f
                // The last flag is true only when expired is exactly false, so a null expired
                // counts as false here.
                pollAnswer.bindAnswers(
                    i,
                    poll.answer,
                    percentage,
                    largestAnswerPercentage,
                    poll.expired == false
                )
            }
        }

    }

    fun setAnswers(poll: Poll) {
        val banner = findViewById<TextView>(R.id.pollcardBanner)
        val aAnswerA = findViewById<PollCardAnswerView>(R.id.pollCardAnswerA)
        val aAnswerB = findViewById<PollCardAnswerView>(R.id.pollCardAnswerB)
        val aAnswerC = findViewById<PollCardAnswerView>(R.id.pollCardAnswerC)
        val aAnswerD = findViewById<PollCardAnswerView>(R.id.pollCardAnswerD)
        // A null expired shows the anonymous-votes text, as an open poll does.
        if (poll.expired == true) {
            banner.text = "This poll is now closed"
        } else {
            banner.text = "Votes will be anonymous"
        }
        val letters = arrayListOf("A", "B", "C", "D")
        val answerViews = mutableListOf<PollCardAnswerView>()
        answerViews.add(aAnswerA)
        answerViews.add(aAnswerB)
        if (poll.answer.size > 2) {
            answerViews.add(aAnswerC)
            aAnswerC.visibility = View.VISIBLE
        } else {
            aAnswerC.visibility = View.GONE
        }
        if (poll.answer.size > 3) {
            answerViews.add(aAnswerD)
            aAnswerD.visibility = View.VISIBLE
        } else {
            aAnswerD.visibility = View.GONE
        }
        val mostVotedAnswer = poll.answer.maxByOrNull { x -> x.votes }
        var largestAnswerVotes = mostVotedAnswer?.votes ?: 0
        for (i in answerViews.indices) {
            val pollAnswer = answerViews[i]
            pollAnswer.setAnswerText(letters[i], poll.answer[i].text!!)
            // While canVote is true the figures stay hidden. In this branch the last flag is true
            // only when expired is exactly true.
            if (!poll.canVote) {
                poll.totalVotes?.let {
                    val percentage = if (it > 0) poll.answer[i].votes.toFloat() / it else 0f
                    val largestAnswerPercentage = if (it > 0) largestAnswerVotes.toFloat() / it else 0f
                    pollAnswer.bindAnswers(
                        i,
                        poll.answer,
                        percentage,
                        largestAnswerPercentage,
                        poll.expired == true
                    )
                }
            } else {
                pollAnswer.hideResults()
            }
        }
    }

    fun setQuestion(question: String) {
        val lblPollCardQuestion = findViewById<TextView>(R.id.lblPollCardQuestion)
        lblPollCardQuestion.text = question
    }
}
