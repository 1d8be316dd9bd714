/*
 * Runs the initial value-reference update for fields that have sources and allow it. The fields
 * are ordered so that each is updated after the fields it references.
 */
package de.garvovel.detail.context;

import de.garvovel.detail.context.ref.CFieldReference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CInitializer {
	
	/**
	 * Returns 1 when l references r, so l comes later; fields without references sort before those
	 * with them.
	 */
	private static class ReferenceComparator implements Comparator<CField> {
		
		@Override
		public int compare( CField l, CField r ) {
			if( l.sources == null || l.sources.fields == null ) {
				return ( r.sources == null || r.sources.fields == null ) ? 0 : -1;
			}
			if( r.sources == null || r.sources.fields == null ) {
				return 1;
			}
			
			if( contains( l.sources.fields, r.id() ) ) {
				return 1;
			}
			if( contains( r.sources.fields, l.id() ) ) {
				return -1;
			}
			
			return 0;
		}

		private static boolean contains( List<CFieldReference> fields, String id ) {
			for( CFieldReference field : fields ) {
				if( field.id.equals( id ) ) {
					return true;
				}
			}
			
			return false;
		}
		
	}
	

	
	private static final ReferenceComparator INSTANCE = new ReferenceComparator();
	
	/**
	 * Repeatedly takes the first remaining field that compares at most zero against every other.
	 * If a cycle leaves no such field, index 0 is taken, so the loop always ends. Example: A
	 * references B, so A is not free but B is, and B goes first.
	 */
	private static void order( List<CField> fields ) {
		List<CField> remaining = new ArrayList<>( fields );
		fields.clear();
		while( !remaining.isEmpty() ) {
			int next = 0;
			for( int i = 0; i < remaining.size(); i++ ) {
				boolean free = true;
				for( int j = 0; j < remaining.size() && free; j++ ) {
					free = i == j || INSTANCE.compare( remaining.get( i ), remaining.get( j ) ) <= 0;
				}
				if( free ) {
					next = i;
					break;
				}
			}
			fields.add( remaining.remove( next ) );
		}
	}
	
	
	protected static void initialize( List<CField> fields ) {
		List<CField> sorted = new ArrayList<>( fields.size() );
		
		for( CField field : fields ) {
			if( field.sources != null && field.field.canInitializeValueRef() ) {
				sorted.add( field );
			}
		}
		
		order( sorted );
		
		for( CField field : sorted ) {
			field.sources.update();
		}
	}
}
