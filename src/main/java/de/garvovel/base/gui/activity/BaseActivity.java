/*
 * Abstract FragmentActivity that each screen extends. It takes a process-unique id and forwards
 * every lifecycle callback to its EventList, which passes them to ActivityStack and to registered
 * Controllers. onCreate builds the window and the root layout in a fixed order, and subclasses
 * shape it through getType, prefersEdgeToEdge, the hook methods and the colour getters. With
 * edge-to-edge on, the first system-bar insets are kept and handed to queued InsetRequest
 * receivers.
 */
package de.garvovel.base.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.activity.result.InsetRequest;
import de.garvovel.base.gui.activity.result.PermissionResult;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.LayoutHandler;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.msm2.gui.layout.type.RES;

public abstract class BaseActivity extends FragmentActivity implements Parent {

  /**
   * Pre-incremented, so ids start at 1 and 0 remains free as the wildcard in
   * ActivityEvent.Request.
   */
  private static long sid;

  public final long id = ++sid;
  /**
   * EventList registers its result launcher in its constructor, so creating it here does so while
   * the activity is being constructed.
   */
  public final EventList events = new EventList(this);
  public final WindowList windows = new WindowList(this);

  private Insets systemBars;
  private ViewGroup layout;

  public final boolean isEdgeToEdgeEnabled() {
    return UI.isEdgeToEdgeEnforced() || prefersEdgeToEdge();
  }

  /**
   * Without edge-to-edge the receiver is never called; otherwise it runs now if insets are known,
   * or waits in the EventList.
   */
  public void requestInsets(InsetRequest.Receiver receiver) {
    if (isEdgeToEdgeEnabled())
      if (systemBars != null)
        receiver.onInsets(systemBars);
      else
        events.requestInsets(receiver);
  }

  public Insets getSystemBarInsets() {
    return systemBars;
  }

  @Override
  public ViewGroup layout() {
    return layout;
  }

  @Override
  public void addView(View view) {
    // Requires onCreate to have assigned layout.
    if (view != null)
      layout.addView(view);
  }

  @Override
  public void removeView(View view) {
    if (view != null)
      layout.removeView(view);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request code is not used; EventList gives the result to the oldest pending permission
    // request.
    events.onResult(new PermissionResult(requestCode, grantResults));
  }

  @Override
  public void onResume() {
    super.onResume();
    windows.resume();
    events.onEvent(ActivityEvent.ON_RESUME);
  }

  @Override
  public void onPause() {
    super.onPause();
    windows.pause();
    events.onEvent(ActivityEvent.ON_PAUSE);
  }

  /**
   * Subclasses veto back presses through allowBackPress; ON_BACK_PRESSED is reported after the
   * default handling has run.
   */
  @Override
  public final void onBackPressed() {
    if (allowBackPress()) {
      super.onBackPressed();
      events.onEvent(ActivityEvent.ON_BACK_PRESSED);
    }
  }

  public abstract Type getType();

  protected final void register(Controller c) {
    events.register(c);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {

    LayoutHandler.INSTANCE.setup(this);

    super.onCreate(savedInstanceState);

    setupWindowFeatures();

    setupLanguage();

    layout = createContentView();

    events.onEvent(ActivityEvent.ON_CREATE);

    onCreate();

    setContentView(getContentView());

    onPostCreate();
  }

  @Override
  protected void onStart() {
    super.onStart();
    events.onEvent(ActivityEvent.ON_START);
  }

  @Override
  protected void onStop() {
    super.onStop();
    events.onEvent(ActivityEvent.ON_STOP);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    events.onEvent(ActivityEvent.ON_DESTROY);
  }

  protected ViewGroup createContentView() {
    BaseFrameLayout v = new BaseFrameLayout(this);
    UI.background(v, getBackgroundColor());
    return v;
  }

  protected ViewGroup getContentView() {
    return layout;
  }

  protected UIR getStatusBarColor() {
    return RES.ACCENT;
  }

  protected UIR getBackgroundColor() {
    return RES.ACTIVITY_BACKGROUND;
  }

  protected UIR getNavigationBarColor() {
    return RES.NAVIGATION_ACCENT;
  }

  /**
   * Skips all setup when there is no window.
   */
  protected void setupWindowFeatures() {

    final Window w = getWindow();

    if (w == null)
      return;

    w.requestFeature(Window.FEATURE_NO_TITLE);
    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    w.setStatusBarColor(getStatusBarColor().color());

    w.setNavigationBarColor(getNavigationBarColor().color());

    if (!isEdgeToEdgeEnabled())
      return;

    WindowCompat.setDecorFitsSystemWindows(w, false);

    // Only the first insets are used; once systemBars is set, later ones are ignored. The insets
    // are returned unconsumed so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(w.getDecorView(), (v, windowInsets) -> {
      if (systemBars == null)
        onApplyWindowInsets(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()));
      return windowInsets;
    });
  }

  protected void onApplyWindowInsets(Insets systemBars) {
    this.systemBars = systemBars;
    events.onInsets(systemBars);
  }

  protected void onCreate() {
  }

  protected void onPostCreate() {
  }

  protected void setupLanguage() {
  }

  public abstract boolean prefersEdgeToEdge();

  @Override
  public BaseActivity activity() {
    return this;
  }

  protected boolean allowBackPress() {
    return true;
  }

  public interface Type {

    default Intent intent(int flags) {
      // The application is the intent's context, and the caller's flags replace any flags already
      // on the intent.
      return new Intent(BaseApplication.instance(), cls()).setFlags(flags);
    }

    Class<? extends BaseActivity> cls();
    String name();
  }
}
