/*
 * Draws one poll post as a top-aligned column with 8dp padding: the question in bold, a 12sp
 * status line, then the answers, with clickHandler passed unchanged to PollAnswers.
 */
package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.fenratix.android.cases.models.PollVote
import net.fenratix.android.feed.models.ApiTargetType

/**
 * A null poll shows an empty question and the anonymity line, because null == true is false;
 * PollAnswers still gets the null poll.
 */
@Composable
fun PollCard(item: ApiTargetType.PostItem, clickHandler: (String, PollVote) -> Unit) {

		Column(
				modifier = Modifier.padding(8.dp),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start,
		) {
				// Poll question
				Text(text = item.poll?.question ?: "", fontWeight = FontWeight.Bold)

				// A Spacer with padding and no size takes 8dp on every side, so it leaves a 16dp
				// vertical gap.
				Spacer(
						modifier = Modifier.padding(8.dp),
				)

				// Closed notice or anonymity info
				Text(
						text = if (item.poll?.expired == true) "This poll is now closed" else "Votes will be anonymous",
						fontSize = 12.sp,
				)

				// Poll answers
				PollAnswers(item.poll, clickHandler)
		}

}
