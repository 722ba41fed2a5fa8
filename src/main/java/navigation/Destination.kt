/*
 * Each constant carries the route string; the enum name itself is not the route.
 */
package navigation

/**
 * The screens of the Compose sign-up flow, each under its navigation route. The view model posts
 * a route to move the flow on; the NavHost in launchScreen registers one composable per route.
 */
enum class Destination(val route: String) {
    Start("start"),
    Login("login"),
    ThirdPartyLogin("third_party_login"),
    SocialSignInEmailScreen("social_sign_in_email"),
    CompleteYourProfile("complete_your_profile"),
    VerificationScreenUntrusted("verification_untrusted"),
    VerificationScreenTrusted("verification_trusted"),
    CameraScreen("camera"),
    RootNavigationActivity("root_navigation_activity");

    /**
     * Returns the same string as the route property.
     */
    fun route(): String = route
}
