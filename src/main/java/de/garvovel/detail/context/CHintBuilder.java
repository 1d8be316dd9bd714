/*
 * Assembles the styled warning text that lists fields whose status is not VALID. A caller calls
 * start with a mode to write the header paragraph, calls append for each field, then calls build.
 * build adds the closing paragraph, applies underline and color spans, and resets the builder.
 * Span records are recycled through one static pool shared by all builders: clear returns them and
 * addSpan takes from it.
 */
package de.garvovel.detail.context;

import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;

import java.util.ArrayList;
import java.util.List;

public class CHintBuilder {

	private static class Span {
		
		private enum Type {
			
			UNDERLINE,
			COLOR
		}
		
		
		private Type type;
		private int  from;
		private int  to;
		

		private CharacterStyle create() {
			if( this.type == Type.UNDERLINE ) {
				return new UnderlineSpan();
			}
			else {
				return new ForegroundColorSpan( RES.VALIDATE_HINT.color() ); 
			}
		}
	}
	
	public enum Mode {
		
		INCOMPLETE_MAIN,
		INCOMPLETE_SUB,
		INCOMPLETE_PAGE,
		
		OBLIGATORY_MAIN,
		OBLIGATORY_SUB,
		OBLIGATORY_PAGE,
		
		TEST_VALIDATION
	}
	
	public static final String WARN_INPUT_MISSING  = Util.string( R.string.warn_input_missing );
	public static final String WARN_OUT_OF_RANGE   = Util.string( R.string.warn_out_of_range );
	public static final String WARN_INVALID_FORMAT = Util.string( R.string.warn_invalid_format );
	
	public static final CHintBuilder INSTANCE = new CHintBuilder();
	
	
	private static final List<Span> SPANS = new ArrayList<>();
	
	public static boolean isIncomplete( Mode mode ) {
		return mode == Mode.INCOMPLETE_MAIN ||
			   mode == Mode.INCOMPLETE_SUB  ||
			   mode == Mode.INCOMPLETE_PAGE ||
			   mode == Mode.TEST_VALIDATION;
	}
	
	public static boolean isIncompleteObligatory( CField field ) {
		return field.isObligatory() && isIncomplete( field );
	}
	
	/**
	 * Hidden fields count as complete because getStatus reports VALID for them.
	 */
	private static boolean isIncomplete( CField field ) {
		return field.getStatus() != CField.Status.VALID;
	}
	
	
	private Mode mode;
	
	private final StringBuilder builder    = new StringBuilder();
	private final List<Span>    spans      = new ArrayList<>();
	

	public void start( Mode mode ) {
		clear();
		
		this.mode = mode;
		
		switch( mode ) {
			case INCOMPLETE_MAIN:
			case INCOMPLETE_SUB:
			case INCOMPLETE_PAGE:
			case TEST_VALIDATION:
				append( R.string.page_content_incomplete );
				
				break;
				
			case OBLIGATORY_MAIN:
				append( R.string.job_obligatory_main_text );
				break;
				
			case OBLIGATORY_SUB:
				append( R.string.job_obligatory_sub_text );
				break;
				
			case OBLIGATORY_PAGE:
				append( R.string.job_obligatory_page_change );
				break;
		}
	}
	
	/**
	 * In incomplete modes every non-VALID field is listed; in obligatory modes only obligatory
	 * ones are.
	 */
	public void append( CField field ) {
		if( isIncomplete( field ) ) {
			if( isIncomplete( this.mode ) || field.isObligatory() ) {
				appendIncomplete( field );
			}
		}
	}
	/**
	 * Only the three INCOMPLETE modes get a closing sentence; TEST_VALIDATION ends after its
	 * entries. Spans are applied before clear hands the Span records back to the pool, and each
	 * gets a freshly created style, so later reuse leaves the returned text untouched.
	 */
	public CharSequence build() {
		if( this.mode == Mode.INCOMPLETE_MAIN ) {
			append( R.string.enforce_summary );
		}
		else if( this.mode == Mode.INCOMPLETE_SUB ) {
			append( R.string.enforce_action );
		}
		else if( this.mode == Mode.INCOMPLETE_PAGE ) {
			append( R.string.enforce_page );
		}
		
		final SpannableString str = new SpannableString( this.builder );
		for( Span span : this.spans ) {
			str.setSpan( span.create(), span.from, span.to, 0 );
		}
		
		clear();
		return str;
	}
	
	/**
	 * Requires a non-empty builder, since start writes the header first. For title Name and hint
	 * Required it appends a blank line, an optional (group title) line, then "Name: Required",
	 * with "Name:" underlined and "Required" colored.
	 */
	private void appendIncomplete( CField field ) {
		String title = field.name();
		String hint  = field.getValidateHint();
		
		if( this.builder.charAt( this.builder.length() - 1 ) != '\n' ) {
			this.builder.append( '\n' );
		}
		this.builder.append( '\n' );
		
		if( Util.isEmpty( title ) ) {
			title = '[' + field.uiType.name() + ']';
		}
		
		// Without a hint a trailing colon would dangle, so it is removed.
		if( Util.isEmpty( hint ) && title.endsWith( ":" ) ) {
			title = title.substring( 0, title.length() - 1 );
		}
		
		// Page modes omit the group line.
		if( mode != Mode.INCOMPLETE_PAGE && mode != Mode.OBLIGATORY_PAGE ) {
			final String groupTitle = field.group().title();
			if( Util.valid( groupTitle ) ) {
				this.builder.append( '(' ).append( groupTitle ).append( ")\n" );
			}
		}

		final int titleFrom = this.builder.length();
		this.builder.append( title );
		
		if( Util.valid( hint ) && !title.endsWith( ":" ) ) {
			this.builder.append( ':' );
		}
		
		addSpan( Span.Type.UNDERLINE, titleFrom, this.builder.length() );
		if( Util.valid( hint ) ) {
			this.builder.append( ' ' );
			
			final int hintFrom = this.builder.length();
			this.builder.append( hint );
			
			addSpan( Span.Type.COLOR, hintFrom, this.builder.length() );
		}
	}
	
	/**
	 * Separates each paragraph from the previous text by a blank line; the first paragraph goes in
	 * unprefixed.
	 */
	private void append( int resID ) {
		if( this.builder.length() > 0 ) {
			this.builder.append( '\n' ).append( '\n' );
		}
		this.builder.append( Util.string( resID ) );
	}
	
	private void clear() {
		this.builder.setLength( 0 );
		
		SPANS.addAll( this.spans );
		this.spans.clear();
		
		this.mode = null;
	}
	
	private void addSpan( Span.Type type, int from, int to ) {
		final List<Span> spans = SPANS;
		
		final Span span;
		if( spans.isEmpty() ) {
			span = new Span();
		}
		else {
			span = spans.remove( spans.size() - 1 );
		}
		
		span.type = type;
		span.from = from;
		span.to   = to;
		
		this.spans.add( span );
	}
}
