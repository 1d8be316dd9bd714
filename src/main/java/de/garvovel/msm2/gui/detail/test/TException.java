/*
 * Message-only checked exception; TController treats it as no test context being available.
 */
package de.garvovel.msm2.gui.detail.test;

public class TException extends Exception
{
	public TException (final String message)
	{
		super(message);
	}
}
