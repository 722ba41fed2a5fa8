/*
 * A Resource carrying CategoryResponse data; it adds no members of its own.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class CategoryResponseList <T extends GenericCategory<T>> extends Resource<CategoryResponse> {
}
