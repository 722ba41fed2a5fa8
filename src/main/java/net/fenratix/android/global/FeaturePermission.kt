package net.fenratix.android.global

/**
 * The store of the feature flags, under the name the sign-up flow knows it by.
 */
typealias FeaturePermission = FeatureFlagsStore
