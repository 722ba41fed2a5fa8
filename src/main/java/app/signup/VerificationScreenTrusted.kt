/*
 * Shows the step after signup where the user must confirm their workplace email. It lets the user
 * send that email again, or tap a link to reveal an upload section for proof of identity. Local
 * remembered states drive the UI: isText switches between the upload section and a "Resend email"
 * button, and an activity-result callback fills bitmap and scroll. SignupViewModel supplies the
 * email through profileData and receives every submission. The top bar's back action casts the
 * composition's context to Activity, so this screen must be hosted directly in an Activity.
 */
package app.signup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import component.ProofOfIdentityUpload
import compose.LayoutBuilder
import net.fenratix.android.launch.verification.SignupViewModel
import java.io.File

@Composable
fun VerificationScreenTrusted(navigationController: NavHostController, viewModel: SignupViewModel) {
    val context = LocalContext.current
    // Flipped by taps on the link text; true shows ProofOfIdentityUpload and false shows the
    // resend button, because the two AnimatedVisibility blocks below use opposite conditions.
    val isText: MutableState<Boolean> = remember { mutableStateOf(false) }
    // Starts empty; its current value is handed to setAdditionalInformation whenever "Send again"
    // is tapped.
    val overlayedTextValue: MutableState<String> = remember { mutableStateOf("") }

    // Subscribes this composable to profileData so it recomposes on each new value; the returned
    // State is dropped and the code reads profileData.value directly instead.
    viewModel.profileData.collectAsState()

    val bitmap: MutableState<Bitmap?> = remember { mutableStateOf(null) }
    val scroll = remember { mutableStateOf(false) }

    // Takes the image handed back by the opened screen, unless it was left with "onBack"
    rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.data?.extras?.get("onBack") != true) {
            scroll.value = true
            // The extra is read untyped: decodeFile gets its toString() as a path, and the cast
            // below requires it to be a File, otherwise a ClassCastException is thrown.
            val image = result.data?.extras?.get("image")
            bitmap.value = BitmapFactory.decodeFile(image.toString(), null)
            viewModel.setProofPhoto(image as File)
        }
    }

    // onBackPressed needs an Activity, so the cast throws if LocalContext provides a wrapped
    // context instead.
    LayoutBuilder()
        .topBarLogoWithoutMenu { (context as Activity).onBackPressed() }
        .build {
            Box(modifier = Modifier.fillMaxSize().background(color = Color.White)) {
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Column(modifier = Modifier.fillMaxWidth().background(color = MaterialTheme.colorScheme.primary)) {
                        Text(text = "Please check your ${viewModel.profileData.value.workplaceEmail} email and click the link to confirm your account.\n\n", modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp), color = Color.White)
                        // Tapping runs the steps in a fixed order: resend the email (only if the
                        // address is non-empty), then store the additional text, refresh the
                        // cached user, and submit documents.
                        Text(text = "Send again", color = Color.White, textDecoration = TextDecoration.Underline, modifier = Modifier.clickable {
                            val email = viewModel.profileData.value.workplaceEmail
                            if (email.isNotEmpty()) {
                                viewModel.submitEmail(context, email)
                            }
                            viewModel.setAdditionalInformation(overlayedTextValue.value)
                            viewModel.updateCachedUser()
                            viewModel.submitDocuments()
                        }.padding(bottom = 8.dp).align(Alignment.End).padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp))
                    }

                    val annotatedLinkString: AnnotatedString = buildAnnotatedString {

                        append("or, ")

                        withStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary
                            )
                        ) {
                            append("upload proof of identity")
                            // start and end are absolute offsets into the whole built string, not
                            // offsets within this styled span. "or, " fills indices 0 to 3, so the
                            // tag covers offsets 3 up to but not including 26.
                            addStringAnnotation(
                                tag = "clickable",
                                annotation = "upload proof of identity",
                                start = 3,
                                end = 26
                            )
                        }
                        append(" to help us verify you.")
                    }
                    // onClick receives the character offset of the tap, which is then checked
                    // against the "clickable" annotation range.
                    ClickableText(text = annotatedLinkString,
                        modifier = Modifier.padding(16.dp).fillMaxWidth().clickable { isText.value = !isText.value },
                        onClick = { offset ->

                            // Only taps on the annotated part toggle the upload section
                            if (annotatedLinkString.getStringAnnotations(tag = "clickable", start = offset,
                                    end = offset
                                ).isNotEmpty()
                            ) {
                                isText.value = !isText.value
                            }
                        }
                    )

                    AnimatedVisibility(visible = isText.value) {
                        ProofOfIdentityUpload(context, viewModel)
                    }
                    AnimatedVisibility(visible = !isText.value) {
                        // Unlike "Send again", this button submits the workplace email without
                        // first checking that it is non-empty.
                        Button(onClick = { viewModel.submitEmail(context, viewModel.profileData.value.workplaceEmail) }, modifier = Modifier.padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp).fillMaxWidth()) {
                            Text(text = "Resend email")
                        }
                    }
                }
            }
        }
}
