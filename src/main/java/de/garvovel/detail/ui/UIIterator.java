/*
 * Static helpers for walking the fields registered with a UIGroup. iterateCurrentGroup finds the
 * active MSMActivity's detail fragment, takes its scenario's current group and passes it to
 * iterateGroup, which calls the receiver for each field in registration order and stops at the
 * first one it accepts. findField does an id lookup over the same list. Each returns null when
 * nothing matches or the activity, fragment, scenario, group or id is missing.
 */
package de.garvovel.detail.ui;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;

public class UIIterator {

    public static interface Receiver {
      /**
       * Returning true ends the walk and makes the iterating method return that field.
       */
      public boolean            onField   (final UIField field, final String source, final String mapper);
    }

    public static UIField         iterateCurrentGroup(final Receiver receiver) {
      // get active detail fragment
      final BaseActivity activity = ActivityStack.INSTANCE.getActive();
      if (activity instanceof MSMActivity) {
        final UIFragment detailFragment = ((MSMActivity) activity).getActiveDetailFragment();
        if (detailFragment != null && detailFragment.getScenario() != null) {
          // get active scenario
          final UIScenario scenario = detailFragment.getScenario();
          final UIGroup    current  = scenario.getCurrentGroup();
          return iterateGroup(current, receiver);
        }
      }
      // no active detail fragment or scenario
      return null;
    }

    public static UIField         iterateGroup(final UIGroup group, final Receiver receiver) {
      if (group != null) {
        for (final UIField field : group.fields) {
          if (receiver.onField(field, field.source(), field.mapper())) {
            return field;
          }
        }
      }
      return null;
    }

    public static UIField         findField(final UIGroup group, final String id) {
      if (group != null && id != null) {
        for (final UIField field : group.fields) {
          if (field.id().equals(id)) {
            return field;
          }
        }
      }
      return null;
    }

  }
