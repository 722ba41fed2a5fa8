/*
 * Shows a poll's answers as a column of PollAnswer rows, one per answer, and renders an empty
 * column when the poll is null. Each row gets its rounded vote share and flags for "already
 * voted", "expired" and "ties the highest count".
 */
package compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.fenratix.android.cases.models.Answer
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.cases.models.PollVote
import net.fenratix.android.utils.Logger
import kotlin.math.roundToInt

@Composable
fun PollAnswers(poll: Poll?, clickHandler: ((String, PollVote) -> Unit)){

    val answers = poll?.answer
    // This is null when the poll or its answers are null, and it is passed on as == true, so null
    // counts as not voted.
    val alreadyVoted = answers?.let { ans -> ans.map { it.userAnswered}.contains(true) }
    var highestVoteCount = answers?.maxByOrNull { it.votes}?.votes?: 0

    val usersActiveAnswer = answers?.filter { it.userAnswered!=false}

    Logger.log("highestVoteCount $highestVoteCount")
    Column(modifier = Modifier.wrapContentHeight()) {
        poll?.answer?.forEachIndexed { index, answer ->

            val fillPercentage = votePercent(poll, answer)
            // Every answer that ties the maximum is flagged, so if every answer has zero votes,
            // all of them are flagged.
            val showHighest = (highestVoteCount == answer.votes)

            PollAnswer( index,
                poll.id!!,
                alreadyVoted == true,
                poll.expired==true,
                answer,
                fillPercentage,
                showHighest,
                clickHandler)
        }
    }

}
private fun votePercent(poll: Poll, answer: Answer): Int {
    val totalVotes = poll?.totalVotes?: 0
    // For example, 3 of 8 votes gives 37.5, which rounds to 38. A total of zero returns 0 instead
    // of dividing by it.
    return if (totalVotes > 0) {
        ((answer.votes.toFloat() / totalVotes) * 100).roundToInt()
    } else {
        0
    }
}
