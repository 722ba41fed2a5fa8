/*
 * A Resource whose data wraps a single value, so getValue unwraps it in one call.
 */
package net.fenratix.android.api.responses;

public class TargetResource<T> extends Resource<TargetResource.ValueHolder<T>>
{
	/**
	 * Throws NullPointerException when getData() returns null.
	 */
	public T getValue() {
		return getData().getValue();
	}

	static class ValueHolder<T> {
		private T value;

		public T getValue() { return value; }
	}
}
