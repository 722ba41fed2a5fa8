package net.fenratix.android.base;

import net.fenratix.android.global.FenraTixActivity;

/**
 * Base of the activities that host their screens as fragments (see FenraTixActivity).
 */
public abstract class ActivityBase extends FenraTixActivity {
}
