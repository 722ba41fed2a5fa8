package collections

import androidx.paging.compose.LazyPagingItems

/**
 * The options of a sign-up bottom sheet, paged in as the list scrolls.
 */
typealias ItemList<T> = LazyPagingItems<T>
