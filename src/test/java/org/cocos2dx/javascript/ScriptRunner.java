package org.cocos2dx.javascript;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The script's stand-in, started by the README's start command (not part of the default test run):
 * starts AppActivity, then makes each call of the file named by -Dcalls (one a line, tab-separated:
 * Class.method of org.cocos2dx.javascript, then its String/int/boolean arguments) as
 * jsb.reflection does, printing what it returns and every callback that reaches JSAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        print(ShadowJSAdapter.settle());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.tsv")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.replace('\t', ' '));
            try {
                System.out.println("= " + call(line.split("\t", -1)));
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            print(ShadowJSAdapter.settle());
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
                String a = parts[i + 1];
                args[i] = types[i] == int.class ? Integer.valueOf(a)
                        : types[i] == boolean.class ? Boolean.valueOf(a)
                        : types[i] == String.class ? a : null;
                if (args[i] == null) {
                    break;
                }
            }
            if (argc > 0 && args[argc - 1] == null) {
                continue;
            }
            Object ret = m.invoke(null, args);
            return m.getReturnType() == void.class ? "(void)"
                    : ret instanceof byte[] ? new String((byte[]) ret, StandardCharsets.UTF_8) : String.valueOf(ret);
        }
        throw new NoSuchMethodException(parts[0] + " with " + argc + " String/int/boolean arguments");
    }

    private static void print(Iterable<String[]> callbacks) {
        for (String[] c : callbacks) {
            System.out.println("  <- JSAdapter " + c[0] + " " + c[1]);
        }
    }
}
