/*
 * Empty abstract Fragment base class for the app's fragments to extend.
 */
package app.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
