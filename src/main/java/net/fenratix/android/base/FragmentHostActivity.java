package net.fenratix.android.base;

import net.fenratix.android.global.FenraTixActivity;

/**
 * Base of the activities whose content is a stack of fragments (see FenraTixActivity).
 */
public abstract class FragmentHostActivity extends FenraTixActivity {
}
