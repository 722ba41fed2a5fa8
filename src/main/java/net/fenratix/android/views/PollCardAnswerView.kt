/*
 * Shows one poll answer as a row with an answer label, a percentage text, a "your vote" label and
 * a bar whose width follows the answer's share. bindAnswers works out a state from whether the
 * user chose any answer in the poll and whether the poll expired. It resets the row through
 * hideResults, then sets texts and colors, and finally calls updatePercentageStyle. That method
 * picks the bar background and, once the frame is next laid out, sizes the bar through a
 * ConstraintSet.
 */
package net.fenratix.android.views

import android.animation.LayoutTransition
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import net.fenratix.android.R
import net.fenratix.android.cases.models.Answer
import net.fenratix.android.utils.App

class PollCardAnswerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs) {

  /**
   * Combines whether the user voted anywhere in the poll with whether the poll expired;
   * bindAnswers uses it only to choose text colors.
   */
  enum class PollAnswerState {
    VIRGIN, ANSWERED, NOT_ANSWERED_AND_EXPIRED, ANSWERED_AND_EXPIRED
  }

  /**
   * Inflation has to run before any findViewById, including the property initializer below,
   * because Kotlin runs init blocks and property initializers in declaration order.
   */
  init {

    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    inflater.inflate(R.layout.view_poll_card_answer, this)

    val txtAnswer = findViewById<TextView>(R.id.lblPollCardAnswer)

    // Index 0 is the first attribute of the PollCardAnswerView styleable, so the answer text can
    // be given in XML; the TypedArray must be recycled after reading.
    val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PollCardAnswerView)
    txtAnswer.text = styledAttrs.getText(0)
    styledAttrs.recycle()

  }

  // The bar background from the layout, restored when an answer is not the highest.
  private val defaultPercentageBackground =
    findViewById<ImageView>(R.id.viewPollCardAnswerPercentage).background

  /**
   * For example, 0.4 against a maximum of 0.4 gets the highlight, and 0.0 against 0.0 gets the
   * default background.
   */
  private fun updatePercentageStyle(percentage: Float, maxPercentage: Float, expired: Boolean) {

    val viewPercentage = findViewById<ImageView>(R.id.viewPollCardAnswerPercentage)

    val txtYourVote = findViewById<TextView>(R.id.lblPollCardYourVote)
    val txtAnswer = findViewById<TextView>(R.id.lblPollCardAnswer)
    val txtPercentage = findViewById<TextView>(R.id.lblPollCardPercentage)

    val clCard = findViewById<ConstraintLayout>(R.id.clPca)
    val viewFrame = findViewById<View>(R.id.viewPollCardAnswerFrame)

    // Exact float equality, so the caller must pass the same value for the top answer; the
    // greater-than-zero check stops an all-zero poll, or the 0,0 reset from hideResults, from
    // being highlighted.
    if (percentage == maxPercentage && percentage > 0.0F) {

      viewPercentage.setBackgroundResource(
        R.drawable.shape_poll_answer_percentage_background_highest
      )

      txtYourVote.setTextColor(
        ContextCompat.getColor(App.getAppContext(), R.color.fenratix_palette_darkest_grey)
      )
      txtAnswer.setTextColor(
        ContextCompat.getColor(App.getAppContext(), R.color.fenratix_palette_darkest_grey)
      )
      txtPercentage.setTextColor(
        ContextCompat.getColor(App.getAppContext(), R.color.fenratix_palette_darkest_grey)
      )

    } else {
      // Text colors are not restored here; callers set them before this runs.
      viewPercentage.background = defaultPercentageBackground
    }

    // Checked after the first branch, so for an expired top answer this background replaces the
    // highlight while the dark text colors stay.
    if (percentage == maxPercentage && percentage > 0.0F && expired) {
      viewPercentage.setBackgroundResource(
        R.drawable.shape_poll_answer_percentage_background_highest_expired
      )
    }


    /*
      When view is laid out, initialize or re-style the percentage
     */
    viewFrame.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

      override fun onGlobalLayout() {

        // Removing itself first makes the listener fire once per call; width and height are only
        // read after layout, when the frame has a real height.
        viewFrame.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val viewHeight = viewFrame.height
        val constraintSet = ConstraintSet()

        // The card's LayoutTransition animates the bar's width change but not changes caused by
        // children appearing.
        clCard.layoutTransition.enableTransitionType(
          LayoutTransition.CHANGING
        )
        clCard.layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING)

        constraintSet.clone(clCard)
        // constrainPercentWidth takes a fraction of the parent width, so 0.25 makes the bar a
        // quarter as wide as clCard; the height comes from the frame so the bar fills it
        // vertically.
        constraintSet.constrainPercentWidth(R.id.viewPollCardAnswerPercentage, percentage)
        constraintSet.constrainHeight(R.id.viewPollCardAnswerPercentage, viewHeight)
        constraintSet.applyTo(clCard)

      }

    })

  }

  /**
   * Hides the percentage and vote labels, sets the answer to the secondary color and shrinks the
   * bar to zero width with the default background, so nothing from an earlier bind remains.
   */
  fun hideResults() {

    val txtPercentage = findViewById<TextView>(R.id.lblPollCardPercentage)
    val txtYourVote = findViewById<TextView>(R.id.lblPollCardYourVote)
    val txtAnswer = findViewById<TextView>(R.id.lblPollCardAnswer)

    txtPercentage.visibility = View.GONE
    txtYourVote.visibility = View.GONE
    txtAnswer.setTextColor(
      ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary)
    )

    updatePercentageStyle(0.0F, 0.0F, false)

  }

  /**
   * With label "A" and answer "Yes", the row shows a bold "A." followed by "Yes".
   */
  fun setAnswerText(label: String, answer: String) {

    val txtAnswer = findViewById<TextView>(R.id.lblPollCardAnswer)
    txtAnswer.text = Html.fromHtml(
      "<b>$label.</b> $answer"
    )


  }

  /**
   * pos must be a valid index into pollAnswers; percentage is this answer's share as a fraction
   * from 0 to 1, and maxPercentage is the largest share.
   */
  fun bindAnswers(
    pos: Int,
    pollAnswers: ArrayList<Answer>,
    percentage: Float,
    maxPercentage: Float,
    expired: Boolean
  ) {

    // userAnswered is nullable, and only true counts as a vote, so null and false are treated the
    // same.
    val answerArray = ArrayList<Boolean?>()
    for (a in pollAnswers) {
      answerArray.add(a.userAnswered)
    }

    // True if the user picked any answer in the poll, not just this one.
    val userAnsweredYet = answerArray.contains(true)

    val state: PollAnswerState = when {

      /*
        User has voted on this question
       */
      userAnsweredYet &&
          expired -> PollAnswerState.ANSWERED_AND_EXPIRED

      userAnsweredYet &&
          !expired -> PollAnswerState.ANSWERED

      /*
         The poll expired but the user hasn't voted on this question
       */
      !userAnsweredYet &&
          expired -> PollAnswerState.NOT_ANSWERED_AND_EXPIRED


      /*
         Nothing has been answered yet
       */
      else -> PollAnswerState.VIRGIN
    }

    /*
      Reset all styles to avoid irregularities
     */
    hideResults()

    val txtPercentage = findViewById<TextView>(R.id.lblPollCardPercentage)
    val txtYourVote = findViewById<TextView>(R.id.lblPollCardYourVote)
    val txtAnswer = findViewById<TextView>(R.id.lblPollCardAnswer)

    // The fraction is scaled to percent for the format string, so 0.375 is passed as 37.5.
    val percentageString = String.format(
      resources.getString(R.string.poll_case_card_percentage),
      percentage * 100F
    )

    txtPercentage.text = percentageString
    txtPercentage.visibility = View.VISIBLE

    /*
      Does the user currently have this answer selected?
      If so, show the "your vote" label
     */
    if (pollAnswers[pos].userAnswered == true) {
      txtYourVote.visibility = View.VISIBLE
    }

    /*
      Set the text and percentage color (non-animated)
     */
    when (state) {

      PollAnswerState.VIRGIN -> {
        txtYourVote.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary)
        )
        txtAnswer.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary)
        )
        txtPercentage.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary)
        )
      }

      PollAnswerState.ANSWERED -> {
        txtYourVote.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
        txtAnswer.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
        txtPercentage.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
      }

      PollAnswerState.NOT_ANSWERED_AND_EXPIRED -> {
        txtYourVote.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
        txtAnswer.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
        txtPercentage.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
      }

      PollAnswerState.ANSWERED_AND_EXPIRED -> {
        txtYourVote.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
        txtAnswer.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
        txtPercentage.setTextColor(
          ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_text_primary)
        )
      }

    }

    if (pollAnswers[pos].userAnswered == true) {

    }

    // Called last, so for the top answer its dark grey text colors replace the state colors set
    // above.
    updatePercentageStyle(percentage, maxPercentage, expired)

  }

}
