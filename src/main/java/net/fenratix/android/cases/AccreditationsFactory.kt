/*
 * Builds the accreditation list for a new case from the category reply that CategoryRepository
 * returns. Each server entry whose key maps to a known AccreditationType becomes an Accreditation
 * carrying the entry's value.
 */
package net.fenratix.android.cases

import android.app.Application
import android.content.Context
import net.fenratix.android.api.responses.CategoryResponse
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.signup.CategoryRepository

open class AccreditationsFactory(private val application: Application) {

    open fun getAccreditations(): ArrayList<Accreditation> {
        return loadAccreditations(application)
    }

    private fun loadAccreditations(context: Context): ArrayList<Accreditation> {
        val accreditations = ArrayList<Accreditation>()
        val categoryReply = CategoryRepository.getCategoryReply(context)
        categoryReply?.let { r ->
            (r.response as CategoryResponse?)?.accreditation?.forEach {
                // Keys that fromServerName cannot map are skipped. A null reply, response or
                // accreditation map gives an empty list rather than an error.
                val accreditationType = Accreditation.AccreditationType.fromServerName(it.key!!)
                    ?: return@forEach
                accreditations.add(Accreditation(accreditationType, it.value!!))
            }
        }
        return accreditations
    }
}
