/*
 * Application subclass that publishes itself as a static singleton and drives app-wide startup and
 * shutdown. onAppCreated wires up the language, layout, file and sync services and then creates
 * the DAO manager. onAppStarted and onAppStopped restart and stop the workers and SyncHandler, and
 * onTrimMemory closes the DAO manager under critical memory pressure.
 */
package de.garvovel.msm2.app;

import de.garvovel.base.app.BaseApplication;
import de.garvovel.base.gui.layout.LayoutHandler;
import de.garvovel.base.sys.sync.SyncHandler;
import de.garvovel.detail.ui.UILayout;
import de.garvovel.feature.app.interval.IntervalReceiver;
import de.garvovel.msm2.db.DaoManager;
import de.garvovel.msm2.db.DatabaseHook;
import de.garvovel.msm2.gui.detail.settings.SettingsStack;
import de.garvovel.msm2.gui.layout.AppLayout;
import de.garvovel.msm2.gui.layout.DetailLayout;
import de.garvovel.msm2.gui.layout.DialogLayout;
import de.garvovel.msm2.util.file.MSMFile;

import net.sqlcipher.database.SQLiteDatabase;

public class MSMApplication extends BaseApplication {
  /**
   * This is set in the constructor, so instance() returns null only before the application object
   * exists. MSMPreferences and MSMLanguage rely on it being set.
   */
  private static MSMApplication instance;
  public static MSMApplication instance() { return instance; }
  public MSMApplication() {
    instance = this;
  } //MSMApplication

  private DaoManager daoManager;
  /**
   * Returns null until onAppCreated has run.
   */
  public DaoManager daos() { return daoManager; }

  @Override protected void onAppCreated() {
    startWorkers();
    MSMLanguage.init();
    LayoutHandler.INSTANCE.setDelegate(this::onLayoutChanged);
    MSMFile.init(this);
    SyncHandler.INSTANCE.setScheduler(MSMScheduler.INSTANCE);
    SyncHandler.INSTANCE.start();
    // SQLCipher's native libraries must be loaded before any encrypted database is opened, so this
    // call precedes creating the DaoManager.
    SQLiteDatabase.loadLibs(getApplicationContext());
    daoManager = new DaoManager(getApplicationContext(), new DatabaseHook());
  } //onAppCreated

  @Override public void onAppStarted() {
    startWorkers();
    SyncHandler.INSTANCE.start();
    IntervalReceiver.onApplicationStart();
  } //onAppStarted

  @Override public void onAppStopped() {
    // Workers keep running while the app is exempt from battery optimizations; sync is stopped
    // either way.
    if(!SettingsStack.isIgnoringBatteryOptimizations()) {
      stopWorkers();
    } //if
    SyncHandler.INSTANCE.stop();
  } //onAppStopped

  @Override public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Only the critical level closes the DAO manager, and the null check covers the case where it
    // has not been created yet.
    if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
      if(daoManager != null) {
        daoManager.close();
      } //if
    } //if
  } //onTrimMemory

  /**
   * Registered as the LayoutHandler delegate, so each layout change re-runs every layout class's
   * onSetup in this order.
   */
  private void onLayoutChanged() {
    AppLayout   .onSetup();
    DetailLayout.onSetup();
    DialogLayout.onSetup();
    UILayout    .onSetup();
  } //onLayoutChanged
} //MSMApplication
