/*
 * Answers type questions by reflection: whether a named class is a subtype of a given type, and
 * whether an object declares methods the event bus would subscribe.
 */
package util;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;

/**
 * Class-name checks.
 */
public class ClassUtils {

    /** True when className names type or one of its subclasses; false when it cannot be loaded. */
    public static boolean isClassNameOf(String className, Class<?> type) {
        try {
            // initialize=false loads the class without running its static initialisers, using the
            // same class loader as type.
            return type.isAssignableFrom(Class.forName(className, false, type.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** True when the object's class or a superclass has an @Subscribe method (the bus refuses others). */
    public static boolean hasSubscribeMethods(Object subscriber) {
        // Walks up the superclass chain, stopping before Object; getDeclaredMethods() also finds
        // private methods. subscriber must not be null.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
