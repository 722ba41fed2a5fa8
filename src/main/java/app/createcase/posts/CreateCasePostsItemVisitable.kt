package app.createcase.posts

/**
 * Row of the create case options list for one [CreateCasePostsItem].
 */
data class CreateCasePostsItemVisitable(val item: CreateCasePostsItem)
