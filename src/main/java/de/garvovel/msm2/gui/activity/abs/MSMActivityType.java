/*
 * Lists every screen type, each bound to the activity class that implements it, as required by
 * BaseActivity.Type. MSMActivity.isLockable reads lockable() to decide whether locking applies to
 * the current screen.
 */
package de.garvovel.msm2.gui.activity.abs;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.feature.app.barcode.BarcodeActivity;
import de.garvovel.feature.app.barcode.BarcodeActivity2;
import de.garvovel.feature.job.belvofen.BelvofenActivity;
import de.garvovel.feature.job.q4_device.Q4TestActivity;
import de.garvovel.feature.job.voice.VoiceActivity;
import de.garvovel.msm2.gui.activity.ImageActivity;
import de.garvovel.msm2.gui.activity.LoginActivity;
import de.garvovel.msm2.gui.activity.MenuActivity;
import de.garvovel.msm2.gui.activity.PinActivity;
import de.garvovel.msm2.gui.activity.UnlockActivity;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailActivity;
import de.garvovel.msm2.gui.detail.job.JobActivity;
import de.garvovel.msm2.gui.detail.test.TActivity;
import de.garvovel.msm2.gui.detail.test.TCamera;

public enum MSMActivityType implements BaseActivity.Type {

    LOGIN(LoginActivity.class),
    PIN(PinActivity.class),
    UNLOCK(UnlockActivity.class),
    MENU(MenuActivity.class),
    JOB_DETAIL(JobDetailActivity.class),
    JOB(JobActivity.class),
    BELVOFEN_4(BelvofenActivity.class),
    BARCODE(BarcodeActivity.class),
    BARCODE_2(BarcodeActivity2.class),
    IMAGE(ImageActivity.class),
    VOICE(VoiceActivity.class),
    TEST_CAMERA(TCamera.class),
    TEST(TActivity.class),
    TEST_Q4(Q4TestActivity.class);

    /**
     * The activity class for this type, fixed per constant and returned by cls().
     */
    private final Class<? extends BaseActivity> cls;

    MSMActivityType(Class<? extends BaseActivity> cls) {
        this.cls = cls;
    }

    /**
     * LOGIN, PIN, TEST, BELVOFEN_4, BARCODE and BARCODE_2 never lock; every other type, UNLOCK
     * and any new constant included, is lockable unless added here.
     */
    public boolean lockable() {
        return (this != LOGIN) && (this != PIN) && (this != TEST) && (this != BELVOFEN_4) && (this != BARCODE && this != BARCODE_2);
    }

    @Override
    public Class<? extends BaseActivity> cls() {
        return cls;
    }
}
