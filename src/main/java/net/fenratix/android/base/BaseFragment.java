package net.fenratix.android.base;

import androidx.fragment.app.Fragment;

/**
 * Base class for fragments; currently adds nothing to Fragment.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Only the no-argument super constructor is needed, so subclasses keep the public empty
     * constructor that fragment recreation requires.
     */
    public BaseFragment() {
        super();
    }

}
