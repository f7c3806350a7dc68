package com.gartera.massager2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.massager2.activities.SearchDevicesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Massager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: Bluetooth, the massager stand-in, the bound
 * service and the launcher activity. Rx timers run on a clock that pass() moves with Android's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final TestScheduler clock = new TestScheduler();
    protected final List<ActivityController<?>> opened = new ArrayList<>();
    protected Massager massager;

    @Before
    public void timers() {
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        RxJavaPlugins.reset();
    }

    /** Bluetooth on, the massager in range, coarse location granted as a user would. */
    protected void switchOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        massager = new Massager("00:11:22:33:44:55");
        massager.putInRange();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the app's service as the system would, then the launcher activity of the manifest. */
    protected MainActivity launch() throws Exception {
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) start(main, launcher);
    }

    /** Starts the activity that the app last asked for. */
    protected <T extends Activity> T next(Class<T> type) {
        return start(type, shadowOf(app).getNextStartedActivity());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        pass(100);
        return controller.get();
    }

    /** Connects the massager from the Home page as a user would. */
    protected MainActivity connect() throws Exception {
        switchOn();
        return connect(launch());
    }

    /** Connects the massager from this main screen's Home page. */
    protected MainActivity connect(MainActivity main) {
        main.findViewById(R.id.btn_addDevice).performClick();
        SearchDevicesActivity search = next(SearchDevicesActivity.class);
        ((RecyclerView) search.findViewById(R.id.rcv)).getChildAt(0).performClick();
        pass(500);
        return main;
    }

    /** Taps the view and lets the screen settle. */
    protected void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        pass(100);
    }

    /** Taps the back arrow of the screen's toolbar. */
    protected void arrow(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).getId() == View.NO_ID) {
                toolbar.getChildAt(i).performClick();
            }
        }
        pass(100);
    }

    /** Lets time pass for the app's timers, its posted work and the screen. */
    protected void pass(long millis) {
        for (long t = 0; t < millis; t += 10) {
            clock.advanceTimeBy(10, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The selected page of the bottom bar, then the texts and pictures that page shows. */
    protected static String screen(MainActivity activity) {
        BottomNavigationView bar = activity.findViewById(R.id.bnv);
        StringBuilder out = new StringBuilder("Page: " + bar.getMenu().findItem(bar.getSelectedItemId()).getTitle() + "\n");
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                shown(page.getView(), out);
            }
        }
        return out.toString();
    }

    private static void shown(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append("  [").append(id > 0 ? view.getResources().getResourceEntryName(id) : "image").append("]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
