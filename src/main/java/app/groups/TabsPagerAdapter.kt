/*
 * Supplies a fixed fragment list to a pager by position, with the page count equal to the list
 * size.
 */
package app.groups

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter that shows the given fragments, with optional page titles.
*/
internal class TabsPagerAdapter constructor(fm: FragmentManager,
                                            private val fragments: ArrayList<Fragment>,
                                            private val titles: Array<String>?) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles share the fragments' indexes, so a non-null array needs at least as many entries;
        // a null array gives every page a null title.
        return titles?.get(position)
    }
}
