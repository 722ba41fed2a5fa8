package net.fenratix.android.profile.update

import java.util.Comparator
import java.util.Locale

/**
 * Represents a telephone country code record: the country name,
 * its abbreviation and its numeric calling code.
 */
class TelephoneCountryCodes(val name: String,
                            val abbreviation: String,
                            val countryCode: Int) {

    companion object {

        /**
         * Compare the two country names, ignoring case.
         */
        private fun compareNames(country1: TelephoneCountryCodes,
                                 country2: TelephoneCountryCodes): Int {
            // Locale.ROOT keeps the case folding independent of the device locale, so a Turkish
            // locale, for example, does not change how names sort.
            return country1.name.uppercase(Locale.ROOT)
                    .compareTo(country2.name.uppercase(Locale.ROOT))
        }

        /**
         * Comparator to sort telephone country codes by its name.
         */
        val nameComparator = Comparator<TelephoneCountryCodes> { o1, o2 ->
            compareNames(o1, o2)
        }
    }
}
