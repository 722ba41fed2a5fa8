/*
 * Declares four detail levels in order FULL, REDUCED, MINIMAL, NONE.
 */
package app.config;

public enum DetailLevel {

	FULL,

	REDUCED,

	MINIMAL,

	NONE

}
