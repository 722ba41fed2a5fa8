/*
 * Names the update-feed view for this package; it adds nothing to UpdatesView.
 */
package net.fenratix.android.orgs.details.updates;

import ui.UpdatesView;

interface GroupUpdatesView extends UpdatesView {}
