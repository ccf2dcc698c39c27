package com.lanvino.common.util;

import java.util.Locale;

public class Preconditions
{

	/**
	 * Ensures the truth of an expression involving one or more parameters to the calling method.
	 *
	 * @param expression a boolean expression
	 * @throws IllegalArgumentException if {@code expression} is false
	 */
	public static void checkArgument(boolean expression, Object errorMessage)
	{
		if (!expression)
		{
			// String.valueOf turns a null message into "null" instead of throwing.
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}

	/**
	 * Ensures that an object reference passed as a parameter to the calling method is not null.
	 *
	 * @param reference      an object reference
	 * @param errorMessage   the exception message to use if the check fails; will be converted to a
	 *                       string using {@link String#valueOf(Object)}
	 * @return the non-null reference that was validated
	 * @throws NullPointerException if {@code reference} is null
	 */
	public static <T> T checkNotNull(T reference, Object errorMessage)
	{
		if (reference == null)
		{
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	/**
	 * Ensures the truth of an expression involving the state of the calling instance.
	 *
	 * @param expression a boolean expression
	 * @throws IllegalStateException if {@code expression} is false
	 */
	public static void checkState(boolean expression, String errorMessage)
	{
		if (!expression)
		{
			throw new IllegalStateException(errorMessage);
		}
	}

	private static final String ERROR_ARG_INRANGE_FMT =
			"%s %f is out of range of [%f, %f]";

	/**
	 * Ensures the value of the field is within the inclusive range.
	 *
	 * @param value        a {@code float} value to check
	 * @param lowerBound   a lower bound of the range
	 * @param upperBound   an upper bound of the range
	 * @param description   a description of what the value is
	 * @return the checked value
	 * @throws IllegalArgumentException if the {@code value} is out of range
	 */
	public static float checkArgumentInRange(float value, float lowerBound,
	                                         float upperBound, String description)
	{
		// NaN is checked separately because every comparison with NaN is false, so the range check
		// alone would let it pass.
		if (Float.isNaN(value))
		{
			throw new IllegalArgumentException(description + " must not be NaN");
		}
		else if (value < lowerBound || value > upperBound)
		{
			// Locale.US keeps '.' as the decimal separator, giving for example "alpha 1.500000 is
			// out of range of [0.000000, 1.000000]".
			throw new IllegalArgumentException(String.format(Locale.US,
					ERROR_ARG_INRANGE_FMT, description, value, lowerBound, upperBound));
		}
		return value;
	}
}
