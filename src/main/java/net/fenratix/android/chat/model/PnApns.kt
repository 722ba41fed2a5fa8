/*
 * Data holder for a push payload: nullable aps and pn_exceptions, non-null ms_payload.
 */
package net.fenratix.android.chat.model

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class PnApns(val aps: Aps?, val ms_payload: MsPayload, val pn_exceptions: List<String>?)
