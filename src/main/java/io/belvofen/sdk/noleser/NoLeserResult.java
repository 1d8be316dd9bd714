package io.belvofen.sdk.noleser;

import io.belvofen.sdk.LeserResultFactory;

/**
 * Result of a single noleser calculation.
 */
public final class NoLeserResult extends io.belvofen.sdk.LeserResult {
	/**
	 * Wraps an existing native result object.
	 *
	 * @param cPtr
	 *            a handle to the native object.
	 */
	private NoLeserResult(long cPtr)
	{
		super(cPtr);
	}

	NoLeserResult()
	{
		this(new_NoLeserResult());
		// Only objects created here own their native memory; wrappers built from an existing
		// handle leave this flag unset.
		swigCMemOwn = true;
	}

	private static native long new_NoLeserResult();

	static class NoLeserResultCreator
			implements LeserResultFactory.LeserResultFactoryInterface {
		@Override
		public NoLeserResult newJavaLeserResult(long cPtr)
		{
			return new NoLeserResult(cPtr);
		}
	}
}
