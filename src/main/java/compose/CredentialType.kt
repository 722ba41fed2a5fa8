/*
 * Picks which of the two credential flows a form runs; no other states exist.
 */
package compose

/**
 * Whether the credentials form signs an existing user in or signs a new user up.
 */
enum class CredentialType {
    SIGN_IN,
    SIGN_UP
}
