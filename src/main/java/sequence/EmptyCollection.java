/*
 * Final subclass that declares nothing beyond what its superclass provides.
 */
package sequence;

public final class EmptyCollection extends og.o {
}
