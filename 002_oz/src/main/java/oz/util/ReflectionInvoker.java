/*
 * Calls a public method on an object by name, ignoring case, in three variants that differ only in
 * error handling: invokeMethod and invokeMethodSilently return null on any Throwable, while
 * invokeMethodThrowing lets it escape. A null result from the first two can mean either failure or
 * a method that returned null or void.
 */
package oz.util;

import java.lang.reflect.Method;

/**
 * Reflection-based method invocation by case-insensitive method name.
 */
public class ReflectionInvoker {

    /**
     * Invokes a named method via reflection, catching Throwable to prevent propagation.
     */
    public static Object invokeMethod(Object obj, Object args[], String operation) {
        Object result = null;
        try {
            Method method = null;
            // getMethods lists public methods, inherited ones included, in no set order, and the
            // loop keeps the first whose name matches, so with overloads the chosen method may not
            // fit the arguments.
            Method list[] = obj.getClass().getMethods();
            for (Method m : list) {
                if (m.getName().equalsIgnoreCase(operation)) {
                    method = m;
                    break;
                }
            }
            result = method.invoke(obj, args);
        } catch (Throwable f) {
            return null;
        }
        return result;
    }

    /**
     * Invokes a named method via reflection, letting exceptions propagate.
     */
    public static Object invokeMethodThrowing(Object obj, Object args[], String operation) throws Throwable {
        Object result = null;
        Method method = null;
        Method list[] = obj.getClass().getMethods();
        for (Method m : list) {
            if (m.getName().equalsIgnoreCase(operation)) {
                method = m;
                break;
            }
        }
        // With no matching name, method stays null and this throws NullPointerException; an
        // exception thrown inside the target arrives wrapped in InvocationTargetException.
        result = method.invoke(obj, args);
        return result;
    }

    /**
     * Invokes a named method via reflection, swallowing exceptions silently.
     */
    public static Object invokeMethodSilently(Object obj, Object args[], String operation) {
        Object result = null;
        try {
            Method method = null;
            Method list[] = obj.getClass().getMethods();
            for (Method m : list) {
                if (m.getName().equalsIgnoreCase(operation)) {
                    method = m;
                    break;
                }
            }
            result = method.invoke(obj, args);
        } catch (Throwable f) {
            return null;
        }
        return result;
    }
}
