package net.fenratix.android.global

/**
 * The base fragment of the sign-up screens, under the name they know it by.
 */
typealias AppBaseFragment = FenraTixBaseFragment
