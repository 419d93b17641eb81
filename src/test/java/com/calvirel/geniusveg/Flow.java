package com.calvirel.geniusveg;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvirel.geniusveg.controller.ABase;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.GVUser;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.geodata.GVLeaf;

import com.syrenia.zxing.camera.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Steps of the app as a user meets them: the next screen, a tap, a picker choice, and the
 * services that the screens start.
 */
public final class Flow {

    private Flow() {
    }

    /**
     * The model is a singleton that outlives a test: each test starts with no user loaded, on a
     * device that has its id.
     */
    public static void resetModel() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        GVModel.sharedInstance().setUser(null);
        GVModel.sharedInstance().clearGeoData();
        GVModel.sharedInstance().clearRelatives();
        GVModel.sharedInstance().tempProducts = null;
        try {
            // The camera manager is a singleton too: a new app gets a new one
            Field manager = CameraManager.class.getDeclaredField("cameraManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(Activity activity, int id) {
        assertNotNull("no view " + id, activity.findViewById(id));
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types the barcode on the scanner, sends it and runs the check that it starts. */
    public static void typeBarcode(Activity scan, String barcode) {
        ((EditText) scan.findViewById(R.id.scan_barcode_ET)).setText(barcode);
        click(scan, R.id.scan_barcode_B);
        runServices();
    }

    public static FBase top(Activity activity) {
        return ((ABase) activity).getTopFragment();
    }

    /** Runs every service intent the app started, as the system would, then the broadcasts. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type =
                        (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** In the open single-choice dialog, checks the row with that name and presses OK. */
    public static void choose(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((GVLeaf) adapter.getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A user who went through sign-up, saved as the app saves it. */
    public static GVUser setUpUser(GVAllergy diet) {
        resetModel();
        GVModel.sharedInstance().initUser(app());
        GVUser user = GVModel.sharedInstance().getUser();
        user.setCountry("380");
        user.setProvince("001");
        user.setMunicipality("001272");
        user.setAge("1980");
        user.setSex("F");
        user.setRelatives("02");
        user.setDiet(diet);
        GVModel.sharedInstance().persist(app());
        return user;
    }
}
