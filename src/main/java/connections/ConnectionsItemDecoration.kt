package connections

import android.content.Context
import net.fenratix.android.views.DividerItemDecoration

/**
 * The list divider, inset by the given pixels so it starts at the text column.
 */
class ConnectionsItemDecoration(context: Context?, inset: Int) : DividerItemDecoration(context, inset)
