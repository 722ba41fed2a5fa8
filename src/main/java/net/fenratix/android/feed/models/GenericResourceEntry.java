/*
 * Wraps one entry of a GenericEntry subtype as its resource, readable through getResource.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GenericResourceEntry<T extends GenericEntry>{

  private T resource;

  public T getResource() {
    return resource;
  }
}
