/*
 * A ResponseReply whose payload type is always CategoryResponse.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class CategoryReply<T extends GenericCategory<T>> extends ResponseReply<CategoryResponse> {
}
