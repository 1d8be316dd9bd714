/*
 * Parses a selectable reason from JSON in one of two shapes and writes it back in the same shape.
 * An object with "name" reads every flag and its sub-categories from the server's fields.
 * Otherwise the name comes from "grund", and the flags and categories are filled from fixed
 * defaults. getText supplies the spinner label.
 */
package de.garvovel.feature.job_detail.reach;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReachReason extends ODMObject implements SelectEntry {

	/**
	 * Defaults used only for the shape without "name".
	 */
	public interface Default {

		int ID_OTHER_DATE = 1;

		String RESCHEDULE_REASON = "Anderer Termin vereinbart";
		String[] HAND_BACK_REASONS = new String[]{ "Kundendaten falsch", "Leerwohnung/Leerhaus", "Objekt nicht vorhanden", "Zähler gesperrt" };
	}

	public final int     id;
	public final int     autoReturn;

	public final String  name;
	public final boolean project;
	public final boolean newAppointment;
	public final boolean requiresPosition;
	public final boolean requiresComment;
	public final boolean requiresPhoto;
	public final boolean manuallyReturn;

	public final ReachCategory[] categories;

	public ReachReason( JSONObject json ) {
		this.id = json.optInt( "id" );

		// The presence of "name" both sets project and picks the parsing branch.
		if ( ( this.project = json.has( "name" ) ) ) {
			this.name              = json.optString ( "name"               );
			this.autoReturn        = json.optInt    ( "autoRueckgabe"      );
			this.requiresPosition  = json.optBoolean( "positionErmitteln"  );
			this.requiresComment   = json.optBoolean( "bemerkungPflicht"   );
			this.requiresPhoto     = json.optBoolean( "fotoPflicht"        );
			this.manuallyReturn    = json.optBoolean( "manuelleRueckgabe"  );
			this.newAppointment    = json.optBoolean( "neuerTermin"        );
			this.categories        = ReachCategory.parse( json.optJSONArray( "subGruende" ) );
		} else {
			this.name              = json.optString( "grund" );

			// "Zähler gesperrt", like any listed name, gets 1; every other name gets 3.
			if ( Util.contains( Default.HAND_BACK_REASONS, this.name ) ) {
				this.autoReturn = 1;
			} else {
				this.autoReturn = 3;
			}

			this.requiresPosition = false;
			this.requiresComment  = false;
			this.requiresPhoto    = true;
			this.manuallyReturn   = true;
			// Needs an exact match; any other text leaves it false.
			this.newAppointment   = Default.RESCHEDULE_REASON.equals( this.name );
			this.categories       = ReachCategory.Default.VALUES;
		}
	}

	@Override
	public CharSequence getText() {
		return this.name;
	}

	/**
	 * Only true flags and a positive autoReturn are written, and optBoolean and optInt read their
	 * absence as false and 0, so parsing the result gives the same values. Categories with id 0 or
	 * less are dropped. Without "name" only id and "grund" are written, since the constructor
	 * derives the rest from the name.
	 */
	@Override
	public JSONObject toJSON( Config config ) throws JSONException {
		JSONObject json = new JSONObject()
			.put( "id", this.id );

		if ( this.project ) {
			json   .put( "name", this.name );

			if ( this.autoReturn > 0 ) {
				json   .put( "autoRueckgabe", this.autoReturn );
			}

			if ( this.requiresPosition ) {
				json  .put( "positionErmitteln", true );
			}

			if ( this.requiresComment ) {
				json  .put( "bemerkungPflicht" , true );
			}

			if ( this.requiresPhoto ) {
				json  .put( "fotoPflicht"      , true );
			}

			if ( this.manuallyReturn ) {
				json  .put( "manuelleRueckgabe", true );
			}

			if ( this.newAppointment ) {
				json  .put( "neuerTermin", true );
			}

			if ( this.categories != null ) {
				JSONArray sub = new JSONArray();

				for ( ReachCategory category : this.categories ) {
					if ( category.id > 0 ) {
						sub.put( category.toJSON( config ) );
					}
				}

				json  .put( "subGruende", sub );
			}
		} else {
			json   .put( "grund", this.name );
		}

		return json;
	}
}
