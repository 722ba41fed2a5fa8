package compose

import androidx.navigation.NavController

/**
 * First argument of SocialSignInGroup: the signup screen hands it its navigation controller.
 */
typealias GroupModifier = NavController
