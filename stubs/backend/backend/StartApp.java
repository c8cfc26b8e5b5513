// Starts the app as a user does, on this machine: the local backend replacement, then the app under
// Robolectric (the host that stands in for a device): the manifest's Application, the launcher
// StartActivity and its endpoint map, then MainTabActivity with its four tabs. Each screen reached is
// saved as target/screens/<name>.png and its visible texts are printed. Not part of the app.
// Run: mvn -B test-compile exec:exec@start  (optional data file: -Dbackend.data=<file>)
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void start() throws Exception {
            Backend.start(null);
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
                    Host.waitFor(() -> true);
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

        private static void show(String name, Activity activity) throws Exception {
            File png = new File("target/screens/" + name + ".png");
            Host.screenshot(activity, png);
            System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + ", " + png + ")");
            System.out.println(Host.texts(activity));
        }
    }
}
