/*
 * Static helpers that let a UI test drive the active detail screen and check its state, throwing
 * TException for any missing element, mismatch or timeout. Lookups chain from the active activity
 * to its detail fragment, then to the UI scenario, then to a field by CID. Actions that touch
 * widgets go through run, which hands a TRunnable to TRunner for the main looper and blocks the
 * test thread until it finishes. The await methods poll up to 50 times at 100 ms (about 5 s), and
 * most call checkTesting between polls so an abort ends the wait. Because TRunner blocks until the
 * main looper answers, these helpers must not be called from the main thread.
 */
package de.garvovel.msm2.gui.detail.test.context;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.widget.dialog.Alert;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.BaseWindow;
import de.garvovel.base.gui.widget.dialog.DialogAction;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.util.Loggable;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CGroup;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CType;
import de.garvovel.detail.context.field.CSelect;
import de.garvovel.detail.control.UINavigationController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UIFragment;
import de.garvovel.detail.ui.UIGroup;
import de.garvovel.detail.ui.UINavigation;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UIGalleryBox;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.detail.ui.field.UIImageViewSet;
import de.garvovel.detail.ui.field.UIMultiselect;
import de.garvovel.detail.ui.field.UIRadioSelect;
import de.garvovel.detail.ui.field.UISpinnerSelect;
import de.garvovel.detail.ui.field.UISwitch;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.detail.test.TController;
import de.garvovel.msm2.gui.detail.test.TException;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMSection;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

public abstract class TContext extends Loggable {

  /**
   * Total pause for each run call; run splits it into 100 ms before the task is posted and 100 ms
   * after it returns.
   */
  private static final long DELAY_DEFAULT = 200L;

  private static final long DELAY_SHORT = 200L;

  /**
   * Reads the image count directly on the calling thread, without going through run.
   */
  public static void assertGalleryImageCount(CID cid, int expected_value) throws TException {
    UIImageViewSet provider = getImageViewSet(cid);
    int image_count = provider.getImageCount();
    if (image_count != expected_value) {
      throw new TException("gallery [" + cid.name() + "] does not contain the expected amount of images, expected " + expected_value + " but got " + image_count);
    }
  }

  /**
   * Compares the field context's hasValue flag, read on the calling thread, with the expected
   * flag.
   */
  public static void assertHasValue(CID cid, boolean expected_value) throws TException {
    UIField field = getField(cid);
    boolean value = field.getContext().hasValue();
    if (value != expected_value) {
      throw new TException("value_set mismatch for [" + cid.name() + "], expected [" + expected_value + "] but got [" + value + "]");
    }
  }

  /**
   * Throws whenever Util.changed reports that the field's current text and the expected text
   * differ.
   */
  public static void assertTextValue(CID cid, String expected_value) throws TException {
    String value = getText(cid);
    if (Util.changed(value, expected_value)) {
      throw new TException("text value mismatch for [" + cid.name() + "], expected [" + expected_value + "] but got [" + value + "]");
    }
  }

  public static void assertEnabled(CID cid, boolean expected_value) throws TException {
    // The check runs on the main looper, so a TException thrown inside is caught by TRunner and
    // rethrown from this call.
    run(() -> {
      boolean enabled = UIField.AccessUtil.enabled(getField(cid));
      if (enabled != expected_value) {
        throw new TException("expected field [" + cid.name() + "] enabled = '" + expected_value + "', instead it's '" + enabled + "'");
      }
    }, DELAY_DEFAULT);
  }

  public static void assertVisible(CID cid, boolean expected_value) throws TException {
    run(() -> {
      boolean visible = UIField.AccessUtil.visible(getField(cid));
      if (visible != expected_value) {
        throw new TException("expected field [" + cid.name() + "] visible = '" + expected_value + "', instead it's '" + visible + "'");
      }
    }, DELAY_DEFAULT);
  }

  /**
   * Only GALLERY_LIST and GALLERY_BOX fields can supply an image set; any other type, or a gallery
   * that returns null, ends in TException.
   */
  public static UIImageViewSet getImageViewSet(CID cid) throws TException {
    UIField field = getField(cid);
    UIImageViewSet provider;
    if (field.type() == UIType.GALLERY_LIST) {
      provider = ((UIGalleryList) field).getImageViewSet();
    } else if (field.type() == UIType.GALLERY_BOX) {
      provider = ((UIGalleryBox) field).getImageViewSet();
    } else {
      provider = null;
    }
    if (provider == null) {
      throw new TException("field [" + cid.name() + "] does not provide an image view set");
    }
    return provider;
  }

  /**
   * Multiselect fields toggle the named option, radio selects enable it, and any other SELECT
   * field is treated as a spinner whose popup is then awaited and clicked in a second run. A field
   * of none of these kinds passes through without a change or an error.
   */
  public static void setSelectOption(CID cid, String val) throws TException {
    // A one-element array is used because the lambda can only capture effectively final locals; it
    // carries the spinner's option out of the first run.
    MSMSelectOption[] select_option = new MSMSelectOption[]{null};
    run(() -> {
      UIField field = getField(cid);
      if (field.type() == UIType.MULTISELECT) {
        UIMultiselect m_field = (UIMultiselect) field;
        if (!m_field.getContext().hasOption(val)) {
          throw new TException("multiselect option [" + val + "] not available");
        }
        m_field.toggleSelection(val);
      } else if (field.type().cType == CType.SELECT) {
        //noinspection ConstantConditions
        MSMSelectOption option = ((CSelect) field.getContext()).getOption(val);
        if (option == null) {
          throw new TException("select option [" + val + "] not available");
        }
        if (field.type() == UIType.RADIO_SELECT) {
          ((UIRadioSelect) field).enableSelection(val);
        } else {
          // spinner selects open a popup; the option is picked there afterwards
          ((UISpinnerSelect) field).performClick();
          // Storing the option marks the spinner path, so the popup is awaited only after this run
          // has returned and the click has been handled.
          select_option[0] = option;
        }
      }
    }, DELAY_DEFAULT);
    // Stays null for multiselect and radio fields, which need no popup step.
    if (select_option[0] != null) {
      SelectPopup popup = awaitActiveSelectPopup();
      run(() -> popup.performClick(select_option[0]), DELAY_DEFAULT);
    }
  }

  /**
   * Clicks the switch, which flips its current state; the overload below sets a fixed state
   * instead.
   */
  public static void toggleSwitch(CID cid) throws TException {
    run(() -> getField(cid, UISwitch.class).performClick());
  }

  public static void toggleSwitch(CID cid, boolean selected) throws TException {
    run(() -> getField(cid, UISwitch.class).setSelected(selected));
  }

  public static void pressButton(CID cid) throws TException {
    run(() -> getField(cid, UIButton.class).performClick());
  }

  public static String getText(CID cid) throws TException {
    return getTextField(cid).getValue();
  }

  /**
   * Sets the value and focuses the field in two separate run calls, so the whole step pauses for
   * two default delays, about 400 ms.
   */
  public static void setText(CID cid, String value) throws TException {
    run(() -> getTextField(cid).setValue(value));
    run(() -> getField(cid).focus());
  }

  /**
   * Each poll asks the active activity's window list for a SelectPopup on the main thread; 5000 /
   * 100 gives 50 polls of 100 ms. If no activity is active, that poll is skipped.
   */
  public static SelectPopup awaitActiveSelectPopup() throws TException {
    BaseActivity activity;
    SelectPopup popup;
    int iterations = 5000 / 100;
    while (iterations-- > 0) {
      activity = ActivityStack.INSTANCE.getActive();
      if (activity != null) {
        popup = onMain(activity.windows, windows -> windows.getActive(SelectPopup.class));
        if (popup != null) {
          return popup;
        }
      }
      checkTesting();
      Util.sleep(100L);
    }
    throw new TException("timeout while waiting for popup");
  }

  /**
   * Waits for the dialog by title, then runs the action on the main looper; a false result from
   * performAction becomes a TException.
   */
  public static void performDialogAction(String title, DialogAction action) throws TException {
    BaseDialog dialog = awaitDialog(title);
    run(() -> {
      if (!dialog.performAction(action)) {
        throw new TException("unable to perform action [" + action + "] on dialog [" + title + "]");
      }
    });
  }

  /**
   * Same polling scheme as awaitActiveSelectPopup, but for any window class; the match is cast to
   * the requested type before it is returned.
   */
  public static <T extends BaseWindow> T awaitWindow(Class<T> window_class) throws TException {
    BaseActivity activity;
    BaseWindow window;
    int iterations = 5000 / 100;
    while (iterations-- > 0) {
      activity = ActivityStack.INSTANCE.getActive();
      if (activity != null) {
        window = onMain(activity.windows, windows -> windows.getActive(window_class));
        if (window != null) {
          return window_class.cast(window);
        }
      }
      checkTesting();
      Util.sleep(100L);
    }
    throw new TException("timeout while waiting for window [" + window_class.getSimpleName() + "]");
  }

  /**
   * Alert.findActive is called with the title on the main thread; the dialog is returned on the
   * first non-null answer.
   */
  public static BaseDialog awaitDialog(String title) throws TException {
    BaseDialog dialog;
    int iterations = 5000 / 100;
    while (iterations-- > 0) {
      dialog = onMain(title, Alert::findActive);
      if (dialog != null) {
        return dialog;
      }
      checkTesting();
      Util.sleep(100L);
    }
    throw new TException("timeout while waiting for dialog [" + title + "]");
  }

  public static void performNavigationAction(UINavigation.Action action) throws TException {
    run(() -> getNavigation().performAction(action));
  }

  public static UINavigation getNavigation() throws TException {
    UINavigation navigation = getFragment().getNavigation();
    if (navigation == null) {
      throw new TException("navigation not available");
    }
    return navigation;
  }

  public static IText getTextField(CID cid) throws TException {
    UIField field = getField(cid);
    if (!(field instanceof IText)) {
      throw new TException("expected field [" + cid.name() + "] of type [IText], instead found [" + field.type() + "]");
    }
    return (IText) field;
  }

  /**
   * A null cid is rejected before the scenario lookup is made.
   */
  public static UIField getField(CID cid) throws TException {
    if (cid == null) {
      throw new TException("invalid cid");
    }
    UIField field = getScenario().getField(cid);
    if (field == null) {
      throw new TException("no field for cid [" + cid.name() + "]");
    }
    return field;
  }

  /**
   * Type-checked variant of getField; a field of the wrong class is reported together with its
   * UIType.
   */
  public static <T extends UIField> T getField(CID cid, Class<T> field_class) throws TException {
    UIField field = getField(cid);
    if (!field_class.isInstance(field)) {
      throw new TException("expected field [" + cid.name() + "] of type [" + field_class.getSimpleName() + "], instead found [" + field.type() + "]");
    }
    return field_class.cast(field);
  }

  /**
   * Walks groups, then sections, then fields of the scenario data and builds a CID from the ID of
   * the first field whose name matches. If two fields share a name, the one found first in that
   * order wins.
   */
  public static CID findCID(String name) throws TException {
    if (Util.isEmpty(name)) {
      throw new TException("invalid field name");
    }
    UIScenario scenario = getScenario();
    for (MSMGroup group : scenario.context.data.groups) {
      for (MSMSection section : group.sections) {
        for (MSMField field : section.fields) {
          if (name.equals(field.getName())) {
            return CID.createWithUUID(field.getID());
          }
        }
      }
    }
    throw new TException("no field for name [" + name + "]");
  }

  public static void switchGroup(String group_name) throws TException {
    // getGroupIndex returns -1 for an unknown name, which is reported before any navigation is
    // attempted.
    int index = getScenario().getGroupIndex(group_name);
    if (index == -1) {
      throw new TException("group [" + group_name + "] does not exist within current scenario");
    }
    run(() -> {
      // Changes the page on the main looper; a false result from the navigation controller is
      // turned into a TException.
      if (!UINavigationController.INSTANCE.changePageWithoutDialog(index)) {
        throw new TException("unable to change page to index: " + index);
      }
    });
  }

  /**
   * Records the current scenario id first, then polls the active fragment until its scenario has
   * the target id. If the id changes to any other value, it fails at once as an unexpected
   * navigation. When the target equals the starting id, it returns on the first poll.
   * getActiveActivity throws immediately if no MSMActivity is active, and this loop does not call
   * checkTesting.
   */
  public static void awaitScenario(String scenario_id) throws TException {
    UIFragment fragment;
    UIScenario scenario;
    String original_id = getScenario().id();
    int iterations = 5000 / 100;
    while (iterations-- > 0) {
      fragment = getActiveActivity(MSMActivity.class).getActiveDetailFragment();
      if (fragment != null) {
        scenario = fragment.getScenario();
        if (scenario != null) {
          if (Util.equals(scenario.id(), scenario_id)) {
            return;
          } else if (Util.changed(scenario.id(), original_id)) {
            throw new TException("unexpected scenario navigation");
          }
        }
      }
      Util.sleep(100L);
    }
    throw new TException("timeout while waiting for scenario");
  }

  /**
   * A UIGroup without a context is reported separately from a missing UIGroup.
   */
  public static CGroup getCurrentGroupContext() throws TException {
    UIGroup group = getCurrentGroup();
    CGroup context = group.context;
    if (context == null) {
      throw new TException("current group not available (context)");
    }
    return context;
  }

  public static CScenario getContext() throws TException {
    return getFragment().getContext();
  }

  public static UIScenario getScenario() throws TException {
    UIScenario scenario = getFragment().getScenario();
    if (scenario == null) {
      throw new TException("ui scenario not available");
    }
    return scenario;
  }

  public static UIGroup getCurrentGroup() throws TException {
    UIGroup group = getScenario().getCurrentGroup();
    if (group == null) {
      throw new TException("current group not available (UI)");
    }
    return group;
  }

  public static long getProjectID() throws TException {
    return getFragment().contextStack.getProjectID();
  }

  /**
   * Every scenario, group and field lookup starts here, so a missing MSMActivity or detail
   * fragment fails all of them.
   */
  public static UIFragment getFragment() throws TException {
    UIFragment fragment = getActiveActivity(MSMActivity.class).getActiveDetailFragment();
    if (fragment == null) {
      throw new TException("ui fragment not available");
    }
    return fragment;
  }

  /**
   * Distinguishes between no active activity and an active activity of the wrong class, naming
   * both classes in the message.
   */
  public static <T extends BaseActivity> T getActiveActivity(Class<T> activity_class) throws TException {
    BaseActivity activity = ActivityStack.INSTANCE.getActive();
    if (activity == null) {
      throw new TException("base activity not available");
    } else if (!activity_class.isInstance(activity)) {
      throw new TException("expected activity of type [" + activity_class.getSimpleName() + "], instead found: [" + activity.getClass().getSimpleName() + "]");
    }
    return activity_class.cast(activity);
  }

  /**
   * Called from every TRunner wait and most poll loops, so stopping TController aborts any wait
   * still in progress.
   */
  public static void checkTesting() throws TException {
    if (!TController.INSTANCE.running()) {
      throw new TException("test aborted");
    }
  }

  /**
   * The window list answers only on the main thread, so the wait loops look windows up there
   * through TRunner and wait for the answer.
   */
  private static <A, T> T onMain(A argument, java.util.function.Function<A, T> lookup) throws TException {
    // The lambda cannot assign a local, so the result goes into a list; start blocks until the
    // lookup has run, so the list holds one element when it is read.
    java.util.List<T> result = new java.util.ArrayList<>(1);
    TRunner.INSTANCE.start(() -> result.add(lookup.apply(argument)), 0L);
    return result.get(0);
  }

  public static void run(TRunnable runnable) throws TException {
    run(runnable, DELAY_DEFAULT);
  }

  // half of the delay before running on the main looper, the other half afterwards
  public static void run(TRunnable runnable, long delay) throws TException {
    // start returns only after the task has finished on the main looper. For the 200 ms default,
    // the task is posted with a 100 ms delay and is followed by a 100 ms sleep.
    TRunner.INSTANCE.start(runnable, delay / 2L);
    Util.sleep(delay / 2L);
  }

}
