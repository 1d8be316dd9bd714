/*
 * Identifies a field by a uuid and carries its title plus mapper, source and flags, which are set
 * through chained calls that return this. The title can come from a resource id and is resolved on
 * first use.
 */
package de.garvovel.detail.context;

import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.ui.UIField;

public class CID {
	
	public final String uuid;
	public final int    titleID;
		
	private String title;
	private String mapper;
	private String source;
	
	private boolean disabled;
	private boolean required;
	private boolean hidden;
	
	
	/**
	 * Gets a new uuid and no title, so name returns null.
	 */
	public CID() {
		this( 0 );
	}
	
	public CID( String uuid, String title ) {
		this.uuid    = uuid;
		this.title   = title;
		this.titleID = 0;
	}
	
	public CID( int titleID ) {
		this.uuid    = MSMFactory.uuid();
		this.titleID = titleID;
	}
	public CID( String title ) {
		this.uuid    = MSMFactory.uuid();
		this.titleID = 0;
		this.title   = title;
	}

	public static CID createWithUUID( String uuid ) {
		return new CID( uuid, null );
	}
	
	/**
	 * Looks the resource up once and caches it; with titleID zero and no title the result is null.
	 */
	public String name() {
		if( this.title == null && this.titleID != 0 ) {
			this.title = Util.string( this.titleID );
		}
		return this.title;
	}
	public String mapper() {
		return this.mapper;
	}
	public CID mapper( String mapper ) {
		this.mapper = mapper;
		return this;
	}
	public String source() {
		return this.source;
	}
	public CID source( String source ) {
		this.source = source;
		return this;
	}
	
	public boolean disabled() {
		return this.disabled;
	}
	/**
	 * The disabled and hidden flags can only be set, never cleared.
	 */
	public CID disable() {
		this.disabled = true;
		
		return this;
	}
	
	public boolean required() {
		return this.required;
	}
	public CID required( boolean required ) {
		this.required = required;
		return this;
	}
	
	public boolean hidden() {
		return this.hidden;
	}
	public CID hide() {
		this.hidden = true;
		return this;
	}
	
	/**
	 * Matches the uuid against the field's id; a null field never matches.
	 */
	public boolean is( CField field ) {
		return field != null && this.uuid.equals( field.id() );
	}
	public boolean is( UIField field ) {
		return field != null && this.uuid.equals( field.id() );
	}
	public boolean is( String uuid ) {
		return this.uuid.equals( uuid );
	}
	
}
