/*
 * Exposes the camera label, the two-page zoom pager and both pager page composables as fixed
 * properties of one object.
 */
package compose

import androidx.compose.runtime.Composable

object CameraPagerSingletons {
  val cameraLabelLambda: @Composable () -> Unit = CameraLabelContent
  val zoomLambda: @Composable () -> Unit = CameraZoomContent
  val pagerChildOneLambda: @Composable () -> Unit = CameraPagerContentThree
  val pagerChildTwoLambda: @Composable () -> Unit = CameraPagerContentFour
}
