/*
 * Draws one lettered poll answer as a clickable bordered row over an animated bar whose width is
 * the answer's vote percent. PollAnswer folds the answered and expired flags into an AnswerState,
 * which picks the bar background and, through setResults, the text colours. A tap on an open,
 * unanswered row passes the answer text to clickHandler as a PollVote and reveals the bar locally;
 * other taps only show a toast. The caller owns answered, expired and percent, so the percentage
 * text and colours change only when it recomposes with new values.
 */
package compose

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.AnswerState.ANSWERED
import compose.AnswerState.ANSWERED_AND_EXPIRED
import compose.AnswerState.NOT_ANSWERED_AND_EXPIRED
import compose.AnswerState.VIRGIN
import net.fenratix.android.cases.models.Answer
import net.fenratix.android.cases.models.PollVote

@Composable
fun PollAnswer(
    index: Int,
    pollId: String,
    answered: Boolean,
    expired: Boolean,
    answer: Answer,
    percent: Int,
    highlight: Boolean,
    clickHandler: (String, PollVote) -> Unit
) {
    // The context is captured here because the click lambda below runs outside composition and
    // needs it to show the toasts.
    val context = LocalContext.current
    // Remembered so the same source survives recomposition and is the one handed to clickable.
    val interactionSource = remember { MutableInteractionSource() };
    // the indication is read while the poll is open; the value itself is not used here
    if (!expired) {
        LocalIndication.current
    }
    // Starts revealed only when the poll-level answered flag is set. The value is remembered
    // once, so later changes to answer or answered do not reset it; only a local vote sets it to true.
    var revealed by remember { mutableStateOf(answered) }
    // Used only to turn the 500.dp slide offset into pixels for slideInVertically.
    val density = LocalDensity.current
    // Each of the four flag combinations maps to one state; for example answered=true and
    // expired=false gives ANSWERED, and both false gives VIRGIN.
    val answerState = if (answered && expired) ANSWERED_AND_EXPIRED else if (answered && !expired) ANSWERED else if (!answered && expired) NOT_ANSWERED_AND_EXPIRED else VIRGIN
    // Only ANSWERED_AND_EXPIRED looks at highlight, choosing very light blue when it is set; every
    // other non-VIRGIN state uses light grey 2, and VIRGIN keeps the bar white.
    val backgroundColor = when (answerState) {
        VIRGIN -> Color.White
        ANSWERED -> colorResource(
            net.fenratix.android.R.color.fenratix_color_light_grey_2
        )
        NOT_ANSWERED_AND_EXPIRED -> colorResource(
            net.fenratix.android.R.color.fenratix_color_light_grey_2
        )
        ANSWERED_AND_EXPIRED -> {
            if (highlight)
                colorResource(
                    net.fenratix.android.R.color.fenratix_color_very_light_blue
                )
            else
                colorResource(
                    net.fenratix.android.R.color.fenratix_color_light_grey_2
                )

        }
    }
    // Recomputed on each recomposition; first is used when the user picked this answer and second
    // otherwise.
    val setResults = setResults(answerState)
    // The Box stacks the bar under the foreground row, so both use the same 72.dp height and 8.dp
    // top padding to line up.
    Box {
        // result bar sized to the share of votes
        AnimatedVisibility(visible = revealed || expired,
            enter = slideInVertically(
                initialOffsetY = { with(density) { -500.dp.roundToPx() } },
                animationSpec = spring(dampingRatio = 1f, stiffness = 50F)
            )
                    + expandHorizontally(expandFrom = Alignment.Start)
                    + fadeIn(
                initialAlpha = 0.3f
            ),
            exit = slideOutHorizontally() + shrinkVertically() + fadeOut(
                targetAlpha = 0.0F
            )
        ) {
            // Percent is converted to Float before dividing; with Int division 40 / 100 would be
            // 0, while 40f / 100 gives a 0.4 width fraction. Padding comes before clip and
            // background, so the coloured area sits inside the margin.
            Row(
                modifier = Modifier
                    .height(72.dp)
                    .fillMaxWidth(percent.toFloat() / 100)
                    // outside margin
                    .padding(
                        end = 0.dp,
                        top = 8.dp,
                        start = 0.dp,
                        bottom = 0.dp
                    )
                    .clip(RoundedCornerShape(4.dp))
                    .background(color = backgroundColor)
            ) {}
        }
        // Clip comes before clickable so the press feedback stays inside the rounded border.
        Row(
            modifier = Modifier
                .height(72.dp)
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    end = 0.dp,
                    top = 8.dp,
                    bottom = 0.dp
                )
                .border(
                    width = 1.dp,
                    color = Color.LightGray,
                    shape = RoundedCornerShape(4.dp)
                )
                .clip(RoundedCornerShape(4.dp))
                .clickable(
                    interactionSource = interactionSource,
                    indication = if (!expired && !answered) LocalIndication.current else null
                ) {
                    // The guard reads the answered parameter, not revealed; revealed only drives
                    // the bar's visibility.
                    if (!answered && !expired) {
                        // No vote is sent when answer.text is null; the label below also tolerates a
                        // null text.
                        answer.text?.let {
                            clickHandler(pollId, PollVote(it))
                            // Setting revealed shows the bar at once, before the caller reports
                            // the vote back through answered.
                            revealed = true
                        }
                    } else if (answered && !expired)
                        Toast.makeText(context, "Already voted", Toast.LENGTH_SHORT).show()
                    else if (expired)
                        // An expired poll gives this message whether or not the user voted,
                        // because the answered-and-open case is tested first.
                        Toast.makeText(context, "Poll has expired", Toast.LENGTH_SHORT).show()
                },
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                // answer index letter
                text = "${Char(index + 'A'.code)}.",
                modifier = Modifier.padding(start = 8.dp, top = 8.dp, bottom = 8.dp),
                color = if (answer.userAnswered == true) setResults.first else setResults.second,
                fontSize = (18).sp,
                // bold font weight
                fontWeight = FontWeight.Bold

            )
            // When the text is null the row holds only the letter and, if shown, the percentage.
            answer.text?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(8.dp),
                    color = if (answer.userAnswered == true) setResults.first else setResults.second,
                    fontSize = (18).sp,
                )
            }
            // The percentage appears only from the parameters, so after a local vote the bar shows
            // but this text waits until the caller passes answered or expired as true.
            if (answered || expired) {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp)
                ) {
                    Column {
                        // percentage of votes for this answer
                        Text(
                            text = "${percent}%",
                            color = if (answer.userAnswered == true) setResults.first else setResults.second,
                            textAlign = TextAlign.Start,
                        )
                        // A null userAnswered counts as not voted here and in the colour choices
                        // above.
                        if (answer.userAnswered == true) {
                            // marks the answer the user voted for
                            Text(
                                text = "Your vote",
                                color = if (answer.userAnswered == true) setResults.first else setResults.second,
                                textAlign = TextAlign.End,
                            )

                        }
                    }
                }
            }
        }
    }
}

// Intentionally empty; called before the result colours are chosen.
fun onSetResults() {}

/**
 * Returns the text colours for a state as a pair. Both start as the secondary colour, which VIRGIN
 * keeps, and every other state replaces both with the primary text colour, so the two entries are
 * equal in each state.
 */
@Composable
 fun setResults(state: AnswerState): Pair<Color, Color> {
    var scoreColor: Color = colorResource(net.fenratix.android.R.color.fenratix_color_secondary)
    var scoreBackground: Color = colorResource(net.fenratix.android.R.color.fenratix_color_secondary)
    onSetResults()

    when (state) {
        VIRGIN -> {

        }
        ANSWERED -> {
            scoreColor = colorResource(net.fenratix.android.R.color.fenratix_color_text_primary)
            scoreBackground = colorResource(net.fenratix.android.R.color.fenratix_color_text_primary)

        }

        NOT_ANSWERED_AND_EXPIRED -> {
            scoreColor = colorResource(net.fenratix.android.R.color.fenratix_color_text_primary)
            scoreBackground = colorResource(net.fenratix.android.R.color.fenratix_color_text_primary)

        }
        ANSWERED_AND_EXPIRED -> {
            scoreColor = colorResource(net.fenratix.android.R.color.fenratix_color_text_primary)
            scoreBackground = colorResource(net.fenratix.android.R.color.fenratix_color_text_primary)
        }
    }
    return Pair(scoreColor, scoreBackground)
}
