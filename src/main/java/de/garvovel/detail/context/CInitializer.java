package de.garvovel.detail.context;

import de.garvovel.detail.context.ref.CFieldReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CInitializer {
	
	private static class ReferenceComparator implements Comparator<CField> {
		
		@Override
		public int compare( CField l, CField r ) {
			if( l.sources == null || l.sources.fields == null ) {
				return -1;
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
	 * Updates sources only for fields that have a handler and allow value initialization. A
	 * referenced field goes first: if B's sources list A's id, A is updated before B. Fields
	 * without a source list sort to the front.
	 */
	protected static void initialize( List<CField> fields ) {
		List<CField> sorted = new ArrayList<>( fields.size() );
		
		for( CField field : fields ) {
			if( field.sources != null && field.field.canInitializeValueRef() ) {
				sorted.add( field );
			}
		}
		
		Collections.sort( sorted, INSTANCE );
		
		for( CField field : sorted ) {
			field.sources.update();
		}
	}
}
