package net.fenratix.android.cases

import android.app.Application

/**
 * Accreditations for a case made on this device: those of the category data the app keeps.
 */
class CaseStorage(application: Application) : AccreditationsFactory(application)
