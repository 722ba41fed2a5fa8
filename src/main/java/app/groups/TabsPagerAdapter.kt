package app.groups

import androidx.fragment.app.Fragment
import androidx.fragment.app.i0_2
import androidx.fragment.app.n0_2

/**
 * Pager adapter that shows the given fragments, with optional page titles.
*/
internal class TabsPagerAdapter constructor(fm: i0_2,
                                            private val fragments: ArrayList<Fragment>,
                                            private val titles: Array<String>?) : n0_2(fm) {
    override fun v(position: Int): Fragment {
        // Positions are expected to stay within the fragment list; an index past the end throws.
        return fragments[position]
    }

    override fun e(): Int {
        return fragments.size
    }

    override fun g(position: Int): CharSequence? {
        // Titles are optional; when present, the array must be at least as long as the fragment
        // list.
        return titles?.get(position)
    }
}
