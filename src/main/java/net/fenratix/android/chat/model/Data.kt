/*
 * Wrapper that holds one MsPayload under the field name ms_payload.
 */
package net.fenratix.android.chat.model

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Data(
    val ms_payload: MsPayload
)
