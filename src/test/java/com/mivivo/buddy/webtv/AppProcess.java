package com.mivivo.buddy.webtv;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Stream;

/**
 * Each run (a test, the start) begins as a new process of the app would: Robolectric keeps one class loader, so the
 * app's statics would stay as an earlier run left them. Before Robolectric creates the Application, this puts every
 * static of the app's classes (src/main/java and the libraries' stand-ins, stubs/com) back to its first value, with
 * the content of the collections, arrays and app objects they hold, and the default time zone back to the device's.
 * The first values are taken once, before any app code runs, by initialising every app class as the process would on
 * first use. Registered for Robolectric in META-INF/services.
 */
public class AppProcess implements TestEnvironmentLifecyclePlugin {

    private static final String[] SOURCES = {"src/main/java", "stubs/com"};

    private static Map<Field, Object> firstValues;
    private static Map<Object, Object> firstContents;
    private static TimeZone firstZone;

    @Override
    public void onSetupApplicationState() {
        if (firstValues == null) {
            // The app reads the middleware's address when its classes load: the stand-in server takes this port each run.
            if (System.getProperty("webtv.server") == null) {
                System.setProperty("webtv.server", "http://127.0.0.1:" + freePort());
            }
            // Android's runtime names itself in http.agent; the app reads its system and brand from it.
            if (System.getProperty("http.agent") == null) {
                System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP4A)");
            }
            firstZone = TimeZone.getDefault();
            record();
        } else {
            restore();
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void record() {
        firstValues = new LinkedHashMap<>();
        firstContents = new IdentityHashMap<>();
        Set<String> app = appClassNames();
        // Robolectric makes the main thread's looper and loads its native graphics a step later; some app classes make a
        // Handler or a Paint when they load.
        org.robolectric.shadows.ShadowPausedLooper.resetLoopers();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            DefaultNativeRuntimeLoader.injectAndLoad();
        }
        for (String name : app) {
            Class<?> type;
            try {
                type = Class.forName(name, true, AppProcess.class.getClassLoader());
            } catch (ReflectiveOperationException | LinkageError e) {
                System.err.println("AppProcess: " + name + " not initialised: " + e);
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive() && Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = get(field, null);
                firstValues.put(field, value);
                if (value != null && !firstContents.containsKey(value)) {
                    Object content = contentOf(value, app);
                    if (content != null) {
                        firstContents.put(value, content);
                    }
                }
            }
        }
    }

    /** A new process of the app in the same run (AppHost's restart and boot): the statics and the time zone as at first. */
    static void newProcess() {
        new AppProcess().restore();
    }

    private void restore() {
        TimeZone.setDefault(firstZone);
        for (Map.Entry<Field, Object> entry : firstValues.entrySet()) {
            Field field = entry.getKey();
            if (!Modifier.isFinal(field.getModifiers()) && get(field, null) != entry.getValue()) {
                set(field, null, entry.getValue());
            }
        }
        for (Map.Entry<Object, Object> entry : firstContents.entrySet()) {
            putBack(entry.getKey(), entry.getValue());
        }
    }

    /** What an object held in a static holds at first: a collection's or map's elements, an array's, an app object's fields. */
    @SuppressWarnings("unchecked")
    private static Object contentOf(Object value, Set<String> app) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<Object>) value);
        } else if (value instanceof Map) {
            return new LinkedHashMap<>((Map<Object, Object>) value);
        } else if (value.getClass().isArray()) {
            Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            System.arraycopy(value, 0, copy, 0, Array.getLength(value));
            return copy;
        }
        if (!app.contains(value.getClass().getName())) {
            return null;
        }
        Map<Field, Object> fields = new LinkedHashMap<>();
        for (Class<?> type = value.getClass(); type != null && app.contains(type.getName()); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.put(field, get(field, value));
                }
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static void putBack(Object value, Object content) {
        if (value instanceof Collection) {
            Collection<Object> collection = (Collection<Object>) value;
            if (!new ArrayList<>(collection).equals(content)) {
                collection.clear();
                collection.addAll((List<Object>) content);
            }
        } else if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            if (!map.equals(content)) {
                map.clear();
                map.putAll((Map<Object, Object>) content);
            }
        } else if (value.getClass().isArray()) {
            System.arraycopy(content, 0, value, 0, Array.getLength(value));
        } else {
            for (Map.Entry<Field, Object> field : ((Map<Field, Object>) content).entrySet()) {
                set(field.getKey(), value, field.getValue());
            }
        }
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object owner, Object value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every class compiled from the app's sources, nested ones included. */
    private static Set<String> appClassNames() {
        Set<String> sources = new HashSet<>();
        for (String root : SOURCES) {
            Path base = Paths.get(root.startsWith("stubs/") ? "stubs" : root);
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                files.filter(file -> file.toString().endsWith(".java"))
                        .forEach(file -> sources.add(base.relativize(file).toString().replace(".java", "").replace('/', '.')));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Set<String> names = new java.util.TreeSet<>();
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                String name = classes.relativize(file).toString().replace(".class", "").replace('/', '.');
                if (sources.contains(name.split("\\$")[0])) {
                    names.add(name);
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
