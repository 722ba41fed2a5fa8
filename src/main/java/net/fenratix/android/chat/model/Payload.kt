/*
 * Top-level envelope holding ms_payload plus optional pn_apns and pn_gcm sections; pn_debug
 * defaults to false.
 */
package net.fenratix.android.chat.model

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Payload (val ms_payload: MsPayload,
               val pn_apns: PnApns?,
               val pn_gcm: PnGcm?,
               val pn_debug : Boolean = false)
