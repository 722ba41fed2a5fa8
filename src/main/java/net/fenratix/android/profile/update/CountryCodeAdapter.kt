/*
 * Shows TelephoneCountryCodes records in an adapter-backed dropdown. The closed field shows each
 * record's abbreviation, and the open list shows its name and numeric code, with a divider under
 * position one.
 */
package net.fenratix.android.profile.update

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import net.fenratix.android.R

/**
 * The list must be non-null, since the !! throws NullPointerException at construction.
 */
class CountryCodeAdapter(context: Context, private val countryTextViewResource: Int,
                         list: ArrayList<TelephoneCountryCodes>?) :
        ArrayAdapter<TelephoneCountryCodes>(context, countryTextViewResource, list!!) {

    private var inflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are inflated fresh and convertView is ignored, so a divider made visible for
        // position one never carries over to another row.
        val view = inflater!!.inflate(R.layout.telephone_country_code_item, parent, false)

        val idCountryName = view.findViewById<View>(R.id.countryNameText) as TextView
        val idCountryCode = view.findViewById<View>(R.id.countryCodeText) as TextView
        val idCountryCodeDivider = view.findViewById<View>(R.id.countryCodeDivider)

        val country = getItem(position)!!
        idCountryName.text = country.name
        // The Int code is shown as plain digits, so 44 shows "44".
        idCountryCode.text = country.countryCode.toString()

        // the item at position one shows a divider line below it
        if (position == 1)
            idCountryCodeDivider?.visibility = View.VISIBLE

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The root of countryTextViewResource must be a TextView, or the cast below throws
        // ClassCastException.
        val view = convertView ?: inflater!!.inflate(countryTextViewResource, parent, false)

        val country = getItem(position)!!
        (view as TextView).text = country.abbreviation

        return view
    }
}
