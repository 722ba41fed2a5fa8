/*
 * A paginated response holding a list of results of type T; unlike its parent, it also lets
 * callers replace that list.
 */
package net.fenratix.android.api.responses;

import java.io.Serializable;
import java.util.List;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ResultList<T> extends PaginatedResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<T> results;

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
