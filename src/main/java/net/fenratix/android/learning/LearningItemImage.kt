package net.fenratix.android.learning

import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.utils.ProguardKeep

/**
 * Base of the learning feed items (series and modules): a target with a card image and the URL of
 * the page that opens it, both carried by BaseTarget. The feed shows both kinds through one
 * presenter, which works on this type.
 */
@ProguardKeep
open class LearningItemImage : BaseTarget()
