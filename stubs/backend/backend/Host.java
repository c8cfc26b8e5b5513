// Stands in for the device that runs the app: under Robolectric it waits for the app's work on the
// main looper, saves what a screen shows as a PNG and reads its visible texts. Not part of the app.
package backend;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

public final class Host {

    private Host() {
    }

    private static final Map<TabActivity, Map<String, Activity>> TABS = new WeakHashMap<>();

    /**
     * Switches the tab and returns its activity. Robolectric's TabHost only records the tabs, so the
     * host starts each tab's activity (once, as a child of the tab activity) and shows its window in
     * the tab content, as the platform's LocalActivityManager does.
     */
    public static Activity tab(TabActivity tabs, int index) {
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        host.setCurrentTab(index);
        ShadowTabHost shadow = Shadow.extract(host);
        if (host.getTabWidget().getChildCount() == 0) {
            java.util.List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadow, "tabSpecs");
            for (TabHost.TabSpec s : specs) {
                View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(s)).getIndicatorAsView();
                if (indicator.getParent() != null) {
                    ((ViewGroup) indicator.getParent()).removeView(indicator);
                }
                host.getTabWidget().addView(indicator, new android.widget.LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        host.getTabWidget().setCurrentTab(host.getCurrentTab());
        String tag = host.getCurrentTabTag();
        Map<String, Activity> children = TABS.computeIfAbsent(tabs, t -> new HashMap<>());
        Activity child = children.get(tag);
        if (child == null) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getCurrentTabSpec());
            Intent intent = spec.getContentAsIntent();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
            org.robolectric.android.controller.ActivityController<? extends Activity> c =
                    Robolectric.buildActivity(type, intent).create();
            child = c.get();
            ReflectionHelpers.setField(Activity.class, child, "mParent", tabs);
            ((org.robolectric.shadows.ShadowActivity) Shadow.extract(child)).setParent(tabs);
            c.start().postCreate(null).resume();
            children.put(tag, child);
        }
        ViewGroup content = host.getTabContentView();
        View window = child.getWindow().getDecorView();
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(View.GONE);
        }
        if (window.getParent() == null) {
            content.addView(window);
        }
        window.setVisibility(View.VISIBLE);
        return child;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after a minute (the first screen of a run loads and instruments the platform classes). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the given time pass on the main looper (delayed posts run). */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The texts of the shown TextViews (buttons included), one a line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Saves what the activity shows, at the size of the host's screen, as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
