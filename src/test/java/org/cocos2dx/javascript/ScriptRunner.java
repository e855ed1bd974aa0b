package org.cocos2dx.javascript;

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

    private static void print(Iterable<String[]> callbacks) {
        for (String[] c : callbacks) {
            System.out.println("  <- JSAdapter " + c[0] + " " + c[1]);
        }
    }
}
