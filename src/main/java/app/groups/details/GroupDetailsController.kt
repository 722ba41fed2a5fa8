package app.groups.details

/**
 * What hosts the group details screen when it is not GroupDetailsActivity itself; the activity has
 * none.
 */
interface GroupDetailsController
