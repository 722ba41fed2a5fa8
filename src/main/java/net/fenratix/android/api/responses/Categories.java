/*
 * Generic holder for a single list of categories of type T.
 */
package net.fenratix.android.api.responses;

import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class Categories<T> {
  private List<T> categories;
}
