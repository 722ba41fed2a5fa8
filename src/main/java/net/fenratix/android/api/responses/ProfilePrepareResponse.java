/*
 * A Response that adds a single profile token string to the common success and error fields.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class ProfilePrepareResponse extends Response {
	private String profileToken;

	public String getProfileToken() {
		return profileToken;
	}
}
