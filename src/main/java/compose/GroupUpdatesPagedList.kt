package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import ba.s_2
import ca.a_2
import app.groups.details.GroupDetailsViewModel
import h3.e_2
import net.fenratix.android.R
import net.fenratix.android.feed.models.UpdateItem

/**
 * Renders a paged list of updates with a loading or error row at the top and a loading row at the
 * end; groupId and viewType are not read here.
 */
@Composable
fun GroupUpdatesPagedList(
    lazyItems: a_2<UpdateItem>,
    viewType: String,
    groupId: String,
    viewModel: GroupDetailsViewModel
) {
    val dividerModifier = Modifier
        .fillMaxSize()
        .background(color = colorResource(id = R.color.fenratix_color_light_grey_2))

    LazyColumn(
        contentPadding = PaddingValues(8.dp),
        modifier = dividerModifier,
        horizontalAlignment = e_2.a.g()
    ) {
        // Top state of the paged load decides the leading row; the third state adds nothing, so a
        // finished or idle load shows only the items.
        when (lazyItems.i().d()) {
            s_2.b_2 -> item {
                LoadingItem()
            }

            is s_2.a_2 -> item {
                ErrorItem()
            }

            is s_2.c_2 -> {}
        }

        items(
            count = lazyItems.g()) { feedIndex ->
            lazyItems.f(feedIndex)?.let { item ->
                item.UpdateCard( viewModel = viewModel)
            }
        }


        // A trailing spinner appears only while the next page is still loading.
        if (lazyItems.i().a() == s_2.b_2) {
            item {
                LoadingItem()
            }
        }
    }
}
