/*
 * Abstract application base that stores itself as a static singleton when constructed and owns
 * three WorkManagers, one each for FILE, REST and TASK work. The start, stop and cancel calls
 * reach every manager in array order. onCreate is final: it runs the subclass hook onAppCreated
 * and then sets up LayoutHandler. ActivityStack calls onAppStarted and onAppStopped as the number
 * of started activities leaves and returns to zero.
 */
package de.garvovel.base.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDexApplication;

import de.garvovel.base.gui.layout.LayoutHandler;
import de.garvovel.base.sys.work.WorkManager;
import de.garvovel.base.sys.work.WorkType;

public abstract class BaseApplication extends MultiDexApplication {

  /**
   * Assigned in the constructor, so instance() returns null until the application object exists.
   */
  private static BaseApplication instance;
  /**
   * getWorker finds entries here by their type field.
   */
  private final WorkManager[] managers = new WorkManager[]{
      new WorkManager(WorkType.FILE),
      new WorkManager(WorkType.REST),
      new WorkManager(WorkType.TASK)};

  public static BaseApplication instance() {
    return instance;
  }

  public BaseApplication() {
    instance = this;
  }

  public boolean hasPermission(String permission) {
    return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permission);
  }

  /**
   * A null or empty array counts as all granted; the loop returns false at the first permission
   * not granted.
   */
  public boolean hasPermissions(String[] permissions) {
    if (permissions != null)
      for (String permission : permissions)
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
          return false;
    return true;
  }

  /**
   * onAppCreated runs before LayoutHandler.setup, so the hook cannot rely on anything that call
   * prepares.
   */
  @Override
  public final void onCreate() {
    super.onCreate();

    this.onAppCreated();

    LayoutHandler.INSTANCE.setup(this);
  }

  /**
   * The thrown NameNotFoundException is the "not installed" answer.
   */
  public boolean isPackageInstalled(String packageName) {
    try {
      getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Does nothing when the package has no launch intent; any exception from starting it is
   * swallowed.
   */
  public void startPackageIntent(String packageName) {
    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent != null)
      try {
        instance().startActivity(intent);
      } catch (Exception e) {
        // ignore
      }
  }

  public Drawable getCompatDrawable(int resId) {
    return ResourcesCompat.getDrawable(getResources(), resId, null);
  }

  public <T> T getService(Class<T> cls) {
    return ContextCompat.getSystemService(this, cls);
  }

  public void startWorkers() {
    for (WorkManager manager : managers)
      manager.start();
  }

  public void stopWorkers() {
    for (WorkManager manager : managers)
      manager.stop();
  }

  public void cancelWorkers() {
    for (WorkManager manager : managers)
      manager.cancel();
  }

  /**
   * Returns the first manager whose type matches, or null.
   */
  public WorkManager getWorker(WorkType type) {
    for (WorkManager manager : managers)
      if (manager.type == type)
        return manager;
    return null;
  }

  public abstract void onAppStarted();

  public abstract void onAppStopped();

  protected abstract void onAppCreated();
}
