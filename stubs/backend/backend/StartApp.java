// Starts the app as a user does, on this machine: the local backend replacement, then the app under
// Robolectric (the host that stands in for a device): the manifest's Application, the launcher
// StartActivity and its endpoint map, then MainTabActivity with its four tabs. Each screen reached is
// saved as target/screens/<name>.png and its visible texts are printed. The host gives the platform a
// position and its geocoder's answer there (locate), as a device's location service would. Not part of the app.
// Run: mvn -B test-compile exec:exec@start  (optional data file: -Dbackend.data=<file>)
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.StartActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device is at (latitude, longitude) in the city named locality: the platform's last known (GPS)
     * location, and its geocoder names that city there. Needs @Config(shadows = HostGeocoder.class).
     */
    public static void locate(String locality, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setLocality(locality);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        HostGeocoder.places.clear();
        HostGeocoder.places.add(place);
    }

    /** The platform's geocoder on this host: the places given by locate, found by their coordinates. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static final List<Address> places = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            for (Address a : places) {
                if (found.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 0.05
                        && Math.abs(a.getLongitude() - longitude) < 0.05) {
                    found.add(a);
                }
            }
            return found;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = HostGeocoder.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            Backend.start(null);
            locate("上海市", 31.23, 121.47);
            try {
                Application app = RuntimeEnvironment.getApplication();
                Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
                Host.waitFor(() -> com.rl01.lib.http.HttpUrlStore.get("getUserInfo") != null);
                show("start", start);
                Host.pass(1600);
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null
                        && !MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
                }
                if (next == null) {
                    throw new AssertionError("StartActivity did not open the tabs");
                }
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    Robolectric.buildService(com.cyravan.chetuanapp.service.BackgroundService.class, service)
                            .create().startCommand(0, 1);
                }
                MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
                for (int i = 0; i < 4; i++) {
                    Activity shown = Host.tab(tabs, i);
                    Thread.sleep(1000);
                    // A pull-to-refresh list starts its load from the main loop once shown: wait for its reply.
                    Host.waitFor(() -> !refreshing(shown.getWindow().getDecorView()));
                    show("tab" + i + "-" + shown.getClass().getSimpleName(), tabs);
                }
                Intent login = shadowOf(tabs).getNextStartedActivity();
                if (login != null) {
                    System.out.println("== the \"My\" tab without login opened " + login.getComponent().getShortClassName());
                }
            } finally {
                Backend.stop();
            }
        }

        /** Whether a pull-to-refresh view in the tree is still loading. */
        private static boolean refreshing(View v) {
            if (v instanceof PullToRefreshBase) {
                return ((PullToRefreshBase<?>) v).isHeaderShown() || ((PullToRefreshBase<?>) v).isFooterShown();
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    if (refreshing(((ViewGroup) v).getChildAt(i))) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static void show(String name, Activity activity) throws Exception {
            File png = new File("target/screens/" + name + ".png");
            Host.screenshot(activity, png);
            System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + ", " + png + ")");
            System.out.println(Host.texts(activity));
        }
    }
}
