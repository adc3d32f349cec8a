/*
 * Snapshots, once per JVM in a static initializer, the static fields of the app's own compiled
 * classes; restore writes those snapshots back. The initializer walks the lcgj class directory,
 * loads each class without initializing it, and notes every non-final static plus final map and
 * collection fields. restore reassigns the plain values and refills the containers in place.
 * AppDriver's constructor calls restore, so the first AppDriver triggers the snapshot and every
 * later one resets to it.
 */
package com.ralrolio.lcgj;

import com.ralrolio.lcgj.database.DatabaseHelper;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The app's static fields as a new process has them. Robolectric gives each test a new Application, but the statics
 * of the app's own classes outlive a test in the same JVM (LoginState's session, AppConfig's switches and city, the
 * SMS countdowns, cached lists and contexts). The first AppDriver of a JVM notes their starting values, before any
 * test has run the app; each later one puts them back. The classes that the Application's onCreate sets up keep what
 * the test's own Application gave them.
 */
final class NewProcess {
    /**
     * Matched by exact class name, so nested classes of these, such as a name ending in $1, are
     * still noted.
     */
    private static final List<String> SET_BY_APPLICATION = Arrays.asList(LCGJApplication.class.getName(),
            ZYHApplication.class.getName(), FileStorage.class.getName(), DatabaseHelper.class.getName());
    private static final String APP = "com/ralrolio/lcgj/";

    /** Each static field with its starting value; for a map, list or array, a copy of its starting contents. */
    private static final Map<Field, Object> START = new LinkedHashMap<>();
    /**
     * Copies of container contents, poured back into whatever object the field holds at restore
     * time; arrays are copied only for non-final fields.
     */
    private static final Map<Field, Object> CONTENTS = new LinkedHashMap<>();

    static {
        try {
            for (Class<?> type : appClasses()) {
                for (Field f : type.getDeclaredFields()) {
                    try {
                        if (kept(f)) {
                            note(f);
                        }
                    } catch (LinkageError notLoaded) {
                        // a class whose loading fails here would fail in the app as well, and no test runs it
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private NewProcess() {
    }

    /** The statics back as the JVM's first test found them. */
    @SuppressWarnings("unchecked")
    static void restore() {
        try {
            for (Map.Entry<Field, Object> e : START.entrySet()) {
                Field f = e.getKey();
                Object start = e.getValue();
                // A non-null start value of exactly the declaring class is replaced by a fresh
                // instance from its no-argument constructor, dropping whatever the old instance
                // gathered; without such a constructor, NoSuchMethodException fails the test.
                if (start != null && start.getClass() == f.getDeclaringClass()) {
                    // an eager singleton: a new one, as the class's loading makes it
                    Constructor<?> make = f.getDeclaringClass().getDeclaredConstructor();
                    make.setAccessible(true);
                    start = make.newInstance();
                }
                // Fields that started null go back to null, which also discards an instance
                // created later, for example lazily.
                f.set(null, start);
            }
            for (Map.Entry<Field, Object> e : CONTENTS.entrySet()) {
                // For a non-final field this is the start object just restored; for a final one it
                // is the only object the field ever holds.
                Object now = e.getKey().get(null);
                Object start = e.getValue();
                if (now instanceof Map) {
                    ((Map<?, ?>) now).clear();
                    ((Map<Object, Object>) now).putAll((Map<?, ?>) start);
                } else if (now instanceof Collection) {
                    ((Collection<?>) now).clear();
                    ((Collection<Object>) now).addAll((Collection<?>) start);
                } else {
                    // The current array must be at least as long as the saved copy, or arraycopy
                    // throws IndexOutOfBoundsException.
                    System.arraycopy(start, 0, now, 0, Array.getLength(start));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A static that a run can change: not final, or a final map or list. */
    private static boolean kept(Field f) {
        int m = f.getModifiers();
        // Example: a static int and a static final List are kept, while a static final String and
        // compiler-made synthetic fields are not.
        return Modifier.isStatic(m) && !f.isSynthetic() && (!Modifier.isFinal(m)
                || Map.class.isAssignableFrom(f.getType()) || Collection.class.isAssignableFrom(f.getType()));
    }

    private static void note(Field f) throws IllegalAccessException {
        boolean constant = Modifier.isFinal(f.getModifiers());
        f.setAccessible(true);
        // Reading the value runs the class's static initializer if it has not run yet, so the
        // values noted are those right after initialization.
        Object value = f.get(null);
        if (!constant) {
            START.put(f, value);
        }
        if (value instanceof Map) {
            // Maps are copied into a LinkedHashMap and collections into an ArrayList, so putAll
            // and addAll in restore replay the original iteration order.
            CONTENTS.put(f, new LinkedHashMap<>((Map<?, ?>) value));
        } else if (value instanceof Collection) {
            CONTENTS.put(f, new ArrayList<>((Collection<?>) value));
        } else if (value != null && value.getClass().isArray() && !constant) {
            Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            System.arraycopy(value, 0, copy, 0, Array.getLength(value));
            CONTENTS.put(f, copy);
        }
    }

    /** The app's compiled classes with such statics (R and those the Application sets up excepted). */
    private static List<Class<?>> appClasses() throws Exception {
        ClassLoader loader = NewProcess.class.getClassLoader();
        // LoginState's class file anchors the search: two getParent calls go from its b directory
        // up to the lcgj package directory, the root of the walk.
        URL here = loader.getResource(APP + "b/LoginState.class");
        Path root = new File(here.toURI()).toPath().getParent().getParent();
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = p.getFileName().toString();
                if (!name.endsWith(".class") || name.equals("R.class") || name.startsWith("R$")) {
                    continue;
                }
                // Example: a file at view/Foo$1.class under the root becomes
                // com.ralrolio.lcgj.view.Foo$1.
                String className = (APP + root.relativize(p)).replace(File.separatorChar, '/')
                        .replace(".class", "").replace('/', '.');
                if (SET_BY_APPLICATION.contains(className)) {
                    continue;
                }
                try {
                    // Loads with initialize false, so only classes that have a kept field are
                    // initialized later, when note reads them.
                    Class<?> type = Class.forName(className, false, loader);
                    if (Arrays.stream(type.getDeclaredFields()).anyMatch(NewProcess::kept)) {
                        out.add(type);
                    }
                } catch (LinkageError notLinked) {
                    // a class that does not load on its own is not run by any test either
                }
            }
        }
        return out;
    }
}
