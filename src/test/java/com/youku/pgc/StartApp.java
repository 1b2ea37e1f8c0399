package com.youku.pgc;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * The README's start command: Robolectric has run Application.onCreate from the manifest, the
 * server replacement runs on 127.0.0.1 (LocalServerTestRunner), and this opens the manifest's
 * launcher activity as Android would (or -Dstart.activity with -Dstart.extras="key=value,key=int:3"
 * and -Dstart.data=uri), creates and starts the services that the app started (Robolectric only
 * records startService), lets them work for a while, then prints what the screen shows: the views
 * on screen that have an id or a text. A screen that it started next is opened and printed too.
 */
@RunWith(LocalServerTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(app, name));
        }
        for (String extra : System.getProperty("start.extras", "").split(",(?=[\\w.]+=)")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                String value = extra.substring(eq + 1);
                if (value.startsWith("int:")) {
                    intent.putExtra(extra.substring(0, eq), Integer.parseInt(value.substring(4)));
                } else {
                    intent.putExtra(extra.substring(0, eq), value);
                }
            }
        }
        if (!System.getProperty("start.data", "").isEmpty()) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        StringBuilder out = new StringBuilder("\n(server " + LocalServerTestRunner.server().getUrl() + ")\n");
        Activity activity = open(intent, out);
        List<ServiceController<? extends Service>> services = startServices();
        print(activity, out);
        // Android would open the screen started next: it is opened and printed too.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            out.append("== started next: ").append(next.getComponent() != null ? next.getComponent().getClassName() : next).append('\n');
            if (next.getComponent() != null) {
                print(open(next, out), out);
            }
        }
        System.out.println(out);
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    private static Activity open(Intent intent, StringBuilder out) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        out.append("== ").append(type.getName()).append('\n');
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the screen work for 3 s (answers arrive on the main looper), then prints it. */
    private static void print(Activity activity, StringBuilder out) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity.getWindow().getDecorView(), "", out);
    }

    /**
     * Creates and starts, as Android would, each service that the app has started so far (under
     * Robolectric startService only records the intent). Destroy them at the end: their threads
     * run until then.
     */
    public static List<ServiceController<? extends Service>> startServices() throws ClassNotFoundException {
        List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
        return services;
    }

    private static void print(View view, String indent, StringBuilder out) {
        // hidden, or outside the window (a pager's other pages)
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean shown = id != null || (text != null && text.length() > 0);
        if (shown) {
            out.append(indent).append(id != null ? id : "-").append(" (").append(view.getClass().getSimpleName()).append(')');
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), shown ? indent + "  " : indent, out);
            }
        }
    }
}
