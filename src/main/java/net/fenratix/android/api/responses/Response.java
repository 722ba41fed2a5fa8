/*
 * Base API result: a success flag plus error and error-description strings, exposed read-only
 * through getters.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class Response {

	private boolean success;
	private String error;
	private String errorDescription;

	public boolean isSuccess() {
		return success;
	}
	public String getError() {
		return error;
	}
	public String getErrorDescription() {
		return errorDescription;
	}

}
