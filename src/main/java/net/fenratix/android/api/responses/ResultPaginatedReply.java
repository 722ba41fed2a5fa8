/*
 * PaginatedReply that adds the current page's results as a list of T. Java serialization of a
 * reply also needs the list and each T to be Serializable.
 */
package net.fenratix.android.api.responses;

import java.io.Serializable;
import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ResultPaginatedReply<T> extends PaginatedReply implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<T> results;

  public List<T> getResults() {
    return results;
  }

  public void setResults(List<T> results) {
    this.results = results;
  }
}
