package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The script's stand-in, started by the README's start command (not part of the default test run):
 * starts AppActivity, then makes each call of the file named by -Dcalls (one a line, tab-separated:
 * Class.method of org.cocos2dx.javascript, then its String/int/boolean arguments) as
 * jsb.reflection does, printing what it returns and every callback that reaches JSAdapter.
 * It plays Android's part too: an "Intent" line (then name=value string extras) hands the running
 * activity a new intent; -Dcert=FILE is the app's signing certificate; the manifest's normal
 * permissions are granted, as at install; started activities and permission requests are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {

    private ShadowActivity.PermissionsRequest lastRequest;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        String cert = System.getProperty("cert", "");
        if (!cert.isEmpty()) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(Files.readAllBytes(Paths.get(cert)))};
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowActivity android = shadowOf(controller.get());
        print(ShadowJSAdapter.settle(), android);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.tsv")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.replace('\t', ' '));
            String[] parts = line.split("\t", -1);
            if (parts[0].equals("Intent")) {
                Intent intent = new Intent();
                for (int i = 1; i < parts.length; i++) {
                    String[] extra = parts[i].split("=", 2);
                    intent.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
                }
                controller.newIntent(intent);
            } else {
                try {
                    System.out.println("= " + call(parts));
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
            print(ShadowJSAdapter.settle(), android);
        }
    }

    private static String call(String[] parts) throws Exception {
        int dot = parts[0].lastIndexOf('.');
        Class<?> cls = Class.forName("org.cocos2dx.javascript." + parts[0].substring(0, dot));
        String name = parts[0].substring(dot + 1);
        int argc = parts.length - 1;
        for (Method m : cls.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()) || types.length != argc) {
                continue;
            }
            Object[] args = new Object[argc];
            for (int i = 0; i < argc; i++) {
                args[i] = arg(types[i], parts[i + 1]);
            }
            if (Arrays.asList(args).contains(null)) {
                continue;
            }
            Object ret = m.invoke(null, args);
            return m.getReturnType() == void.class ? "(void)"
                    : ret instanceof byte[] ? new String((byte[]) ret, StandardCharsets.UTF_8) : String.valueOf(ret);
        }
        throw new NoSuchMethodException(parts[0] + " with " + argc + " String/int/boolean arguments");
    }

    /** A text argument as jsb.reflection passes it, or null for a parameter type it can't pass. */
    private static Object arg(Class<?> type, String text) {
        return type == int.class ? Integer.valueOf(text)
                : type == boolean.class ? Boolean.valueOf(text)
                : type == String.class ? text : null;
    }

    /** The callbacks, then what the app asked Android for: activities to start, permissions. */
    private void print(Iterable<String[]> callbacks, ShadowActivity android) {
        for (String[] c : callbacks) {
            System.out.println("  <- JSAdapter " + c[0] + " " + c[1]);
        }
        for (Intent started; (started = android.getNextStartedActivity()) != null; ) {
            System.out.println("  -> start " + started);
        }
        ShadowActivity.PermissionsRequest request = android.getLastRequestedPermission();
        if (request != null && request != lastRequest) {
            lastRequest = request;
            System.out.println("  -> request " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
        }
    }
}
