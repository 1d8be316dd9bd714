/*
 * Defines named input formats for text fields, each with a display note, a maximum length and an
 * optional error message resource. The UI looks up a format by key with parse and installs the
 * filters from buildInputFilters to reshape typed or pasted text. It then uses isInvalidInput and
 * message to flag text that validate rejects. Filters and messages are built lazily and cached on
 * the constant. Both getFilters and validate select behavior by ordinal, so the declaration order
 * of the constants is part of their logic.
 */
package de.garvovel.detail.context.field;

import android.text.InputFilter;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;

import java.util.ArrayList;

public enum CEditFormat
{
	/**
	 * The arguments are the note shown to the user, the maximum length (0 for none) and the error
	 * text resource (0 for no message).
	 */
	DIN_43863_5("DIN 43863\u20135",14,R.string.format_error_din_43863_5),
	IBAN_DE("IBAN (DE)",22,R.string.format_error_iban_de),
	ENWAS_ZNR_6("ENWAS ZNR\u20136",6,0),
	SIM_89("SIM-89",19,R.string.format_error_sim_89),
	SIM_9("SIM-9",9,R.string.format_error_sim_9),
	KIT_SN_13("KIT SN-13",13,R.string.format_error_kit_sn_13),
	ALPHANUMERIC(Util.string(R.string.format_alphanumeric),0,0);
	
	/**
	 * Only the KIT serial format asks for invalid input to be blocked rather than just flagged.
	 */
	public static boolean preventInvalidInput(CEditFormat format)
	{
		return format==KIT_SN_13;
	}
	public static boolean isInvalidInput(CEditFormat format,String input)
	{
		// A null format, or input that Util.valid rejects, is never reported as invalid; otherwise
		// the format's validate decides.
		return format!=null&&Util.valid(input)&&!format.validate(input);
	}
	public static InputFilter[] buildInputFilters(CEditFormat format,int maxLen)
	{
		// A format's own filters use its built-in maxLen; only ALPHANUMERIC with a positive maxLen
		// uses the caller's value. For example, ALPHANUMERIC with maxLen 20 gets an alphanumeric
		// filter and a 20-character length filter, while IBAN_DE ignores maxLen and stays at 22.
		if(format!=null)
			if(format==ALPHANUMERIC&&maxLen>0)
				return new InputFilter[]{alphanumericOnly(),new InputFilter.LengthFilter(maxLen)};
			else
				return format.getFilters();
		// Without a format, only a positive maxLen adds a filter; otherwise null means no
		// filtering.
		if(maxLen>0)
			return new InputFilter[]{new InputFilter.LengthFilter(maxLen)};
		return null;
	}
	//=========================================================================================================================================================================//
	public final String key;
	public final String note;
	public final int maxLen;
	public final int textID;
	private InputFilter[] filters;
	private String message;
	
	private CEditFormat(String note,int maxLen,int textID)
	{
		// Keys are lower-case constant names, so IBAN_DE gives iban_de; parse matches them
		// ignoring case.
		this.key=name().toLowerCase();
		this.note=note;
		this.maxLen=maxLen;
		this.textID=textID;
	}
	
	private InputFilter[] getFilters()
	{
		if(filters==null)
		{
			ArrayList<InputFilter> buffer=new ArrayList<>(3);
			if(maxLen>0)
				buffer.add(new InputFilter.LengthFilter(maxLen));
			// Ordinals 0 and 1 (DIN and IBAN) upper-case letters. Ordinals 2 and 4 (ENWAS and
			// SIM-9) keep only the last maxLen characters; that filter is inserted first, so a
			// longer paste keeps its tail instead of the length filter keeping its head. Ordinal 6
			// strips non-alphanumerics. SIM-89 and KIT get only the length filter.
			switch(ordinal())
			{
				case 0:
				case 1:
					buffer.add(capitalization());
					break;
				case 2:
				case 4:
					buffer.add(0,filterLastCharacters(maxLen));
					break;
				case 6:
					buffer.add(alphanumericOnly());
				break;
			}
			filters=buffer.toArray(new InputFilter[0]);
		}
		return filters;
	}
	public boolean validate(String value)
	{
		// Ordinal 2 (ENWAS) has no case here and accepts any text.
		switch(ordinal())
		{
			case 0:
				return validate_din_43863_5(value);
			case 1:
				return validate_iban_de(value);
			case 3:
				return validate_sim_89(value);
			case 4:
				return validate_sim_9(value);
			case 5:
				return validate_kit_sn_13(value);
			case 6:
				return isAlphanumeric(value);
		}
		return true;
	}
	public String message()
	{
		// A textID of 0 leaves the message null, so callers must handle formats without an error
		// text.
		if(message==null)
			if(textID!=0)
				message=Util.string(textID);
		return message;
	}
	public CEditType getType()
	{
		switch(this)
		{
			case SIM_89:
			case SIM_9:
			case KIT_SN_13:
				return CEditType.INTEGER;
			default:
				return CEditType.SINGLE_LINE;
		}
	}
	
	public static CEditFormat parse(String key)
	{
		// Unknown or null keys give null, which the static helpers treat as no format.
		if(key!=null)
			for(CEditFormat format:CEditFormat.values())
				if(format.key.equalsIgnoreCase(key))
					return format;
		return null;
	}
	//=========================================================================================================================================================================//
	private static boolean validate_din_43863_5(String source)
	{
		// For example, 1ABC0123456789 passes: it has 14 characters, with letters at indices 1 to
		// 3.
		if(source!=null&&source.length()==14)
		{
			for(int i=0;i<source.length();i++)
			{
				//Letters at positions 1 to 3, digits everywhere else
				if(i>=1&&i<=3)
				{
					if(!Util.isLetter(source.charAt(i)))
						return false;
				}
				else
					if(!Util.isDigit(source.charAt(i)))
						return false;
			}
			return true;
		}
		return false;
	}
	/*
		MOD 97 check: the first four characters are moved to the end, the digits are read
		as one number (reduced modulo 97 whenever it grows too large) and the remainder must be 1.
	 */
	private static final long IBAN_MAX=999999999L;
	private static final long IBAN_MODULUS=97L;
	private static boolean validate_iban_de(String source)
	{
		// Shared static scratch array, sized for the 22 characters of a German IBAN.
		char[] buffer=IBAN_BUFFER;
		if(source!=null&&source.length()>=20)
		{
			char c1=source.charAt(0);
			char c2=source.charAt(1);
			int len=source.length();
			//Prefix and length is required
			if(c1=='D'&&c2=='E'&&len==22)
			{
				//The remaining 20 characters must be digits
				for(int i=2;i<len;i++)
					if(!Util.isDigit(source.charAt(i)))
						return false;
				// Fills the buffer with characters 4 to 21, followed by the country code and the
				// check digits.
				for(int i=0;i<len-4;i++)
					buffer[i]=source.charAt(i+4);
				buffer[len-4]=source.charAt(0);
				buffer[len-3]=source.charAt(1);
				buffer[len-2]=source.charAt(2);
				buffer[len-1]=source.charAt(3);
				long result=0;
				for(int i=0;i<len;i++)
				{
					// Character.getNumericValue gives 13 for D and 14 for E, so those letters
					// append two decimal digits (factor 100) while each digit appends one.
					int value=Character.getNumericValue(buffer[i]);
					result=result*(value>9?100:10)+value;
					if(result>IBAN_MAX)
						result%=IBAN_MODULUS;
				}
				return result%IBAN_MODULUS==1;
			}
		}
		return false;
	}
	/*
		SIM card number: 19 digits starting with the major industry identifier 89.
	 */
	private static boolean validate_sim_89(String source)
	{
		// The length comes from the SIM_89 constant, so changing its maxLen changes this check
		// too.
		if(source!=null&&source.length()==SIM_89.maxLen&&source.charAt(0)=='8'&&source.charAt(1)=='9')
			return containsDigitsOnly(source);
		return false;
	}
	/*
		Short SIM number: exactly 9 digits.
	 */
	private static boolean validate_sim_9(String source)
	{
		if(source!=null&&source.length()==SIM_9.maxLen)
			return containsDigitsOnly(source);
		return false;
	}
	/*
		KIT serial number: 8 to 13 digits, the first digit is always a 1.
	 */
	private static boolean validate_kit_sn_13(String source)
	{
		// Accepts 8 to 13 characters even though the constant's maxLen is 13, so shorter serials
		// pass.
		if(source!=null&&source.length()>=8&&source.length()<=13)
		{
			if(source.charAt(0)!='1')
				return false;
			return containsDigitsOnly(source);
		}
		return false;
	}
	
	//InputFilter Implementations
	//=========================================================================================================================================================================//
	private static InputFilter filterLastCharacters(int len)
	{
		return (source,start,end,dest,dstart,dend)->
				{
					// Looks at the whole source, not at start to end. Longer text, such as a
					// 20-digit paste into SIM-9, keeps only its last 9 characters; returning null
					// accepts the input unchanged.
					if(source!=null&&source.length()>len)
						return source.subSequence(source.length()-len,source.length());
					return null;
				};
	}
	private static InputFilter capitalization()
	{
		return (source,start,end,dest,dstart,dend)->
				{
					// Returns an upper-cased copy only when a lower-case letter is present, and
					// otherwise null to accept the input as is.
					if(source!=null&&containsLowerCaseLetters(source))
					{
						StringBuilder buffer=new StringBuilder(source.length());
						for(int i=0;i<source.length();i++)
						{
							char value=source.charAt(i);
							if(Character.isLowerCase(value))
								buffer.append(Character.toUpperCase(value));
							else
								buffer.append(value);
						}
						return buffer;
					}
					return null;
				};
	}
	private static InputFilter alphanumericOnly()
	{
		return (source,start,end,dest,dstart,dend)->
				{
					// Drops every character outside ASCII letters and digits, so umlauts and
					// spaces are removed.
					if(source!=null&&!isAlphanumeric(source))
					{
						StringBuilder buffer=new StringBuilder(source.length());
						for(int i=0;i<source.length();i++)
						{
							char value=source.charAt(i);
							if(isAlphanumeric(value))
								buffer.append(value);
						}
						return buffer;
					}
					return null;
				};
	}
	
	//Utils
	//=========================================================================================================================================================================//
	private static final char[] IBAN_BUFFER=new char[22];
	
	private static boolean containsLowerCaseLetters(CharSequence value)
	{
		for(int i=0;i<value.length();i++)
			if(Character.isLowerCase(value.charAt(i)))
				return true;
		return false;
	}
	private static boolean isAlphanumeric(CharSequence value)
	{
		for(int i=0;i<value.length();i++)
			if(!isAlphanumeric(value.charAt(i)))
				return false;
		return true;
	}
	private static boolean isAlphanumeric(char c)
	{
		// Only the ASCII ranges count, so accented or other non-ASCII letters are rejected.
		return (c>='0'&&c<='9')||(c>='a'&&c<='z')||(c>='A'&&c<='Z');
	}
	private static boolean containsDigitsOnly(String value)
	{
		// Text that Util.valid rejects does not count as digits-only.
		if(Util.valid(value))
		{
			for(int i=0;i<value.length();i++)
				if(!Util.isDigit(value.charAt(i)))
					return false;
			return true;
		}
		return false;
	}
}
