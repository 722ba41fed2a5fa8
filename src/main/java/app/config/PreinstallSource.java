/*
 * Two preinstall source constants, each carrying a string that getValue and toString both return.
 */
package app.config;

public enum PreinstallSource {
	campaign("preinstall_campaign"),
	partner("preinstall_partner");

	private final String value;

	PreinstallSource(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
