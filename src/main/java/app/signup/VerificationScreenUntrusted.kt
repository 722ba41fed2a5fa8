/*
 * Renders a signup verification screen where the user confirms a workplace email and then adds a
 * photo of a workplace ID. The email text and the last validation result live in local Compose
 * state, and the email is seeded from the view model's profile data. A valid email on submit is
 * handed to the same SignupViewModel that the ID capture section below also receives.
 */
package app.signup

import android.app.Activity
import android.util.Patterns
import android.widget.Toast

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import app.camera.ProfessionalEmailForm
import app.camera.ProofOfId

import compose.ComposableBuilder

import net.fenratix.android.launch.verification.SignupViewModel

import androidx.navigation.NavHostController

@Composable
fun VerificationScreenUntrusted(
    navigationController: NavHostController,
    viewModel: SignupViewModel,
) {

    var challengeId by remember { mutableStateOf("") }
    // remember has no keys, so the profile's workplace email is read only on first composition;
    // later profile changes do not overwrite what the user typed.
    var email by remember { mutableStateOf(viewModel.profileData.value.workplaceEmail) }
    // Starts false and is set only by the submit handler from the email pattern match; it is
    // passed to the form as enabled.
    var isChecked by remember { mutableStateOf(false) }

    val context = LocalContext.current

    val composableBuilder = ComposableBuilder()
    // The back action casts the context to Activity, so this screen must be hosted in an Activity
    // context or the cast throws.
    composableBuilder
        .topBarLogoWithoutMenu(onBack = {
            (context as Activity).onBackPressed()
        })
        .build {

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Cyan)
        ) {
            // Padding comes after verticalScroll, so it pads the scrolled content rather than the
            // viewport.
            Column (
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                ProfessionalEmailForm(
                    role = viewModel.profileData.value.profession.let {
                        // The check is case-sensitive: "nurse professional" shows as "healthcare
                        // professional", while "Nurse" is shown unchanged.
                        if (it.contains("professional"))
                            "healthcare professional"
                        else it },
                    workplaceEmail = email,
                    onTextChange = { email = it },
                    enabled = isChecked,
                    onClick = {
                        isChecked = Patterns.EMAIL_ADDRESS.matcher(email).matches()
                        if (isChecked){
                            // Reached only after the pattern match; the email is stored before it
                            // is submitted, and documents are submitted last.
                            with(viewModel) {
                                setWorkplaceEmail(email)
                                setSearchTerm(challengeId)
                                submitEmail(context, email)
                                submitDocuments()
                            }
                        }else{
                            // If the email is not valid, show an error message to the user
                            Toast.makeText(context, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
                        }
                    }
                )

                // Title text
                Text(
                    text = "Confirm identity with photo of workplace ID",
                    modifier = Modifier
                        .padding(bottom = 8.dp)
                        .fillMaxWidth()
                        // Tapping the title currently does nothing
                        .clickable { }
                )

                // visible is the constant true, so the ID section is always shown.
                AnimatedVisibility(visible = true) {

                    ProofOfId(context = context, viewModel = viewModel)

                }

            }

        }

    }
}
