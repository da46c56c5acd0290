package oz.udd;

/**
 * The user-defined delegate of a data store: an object of the class the store's ODI element
 * names, made when first asked for.
 */
public class Delegate {

    private final String className;
    private Object implementation;

    public Delegate(String className) {
        this.className = className;
    }

    public synchronized Object getImplementation() {
        if (implementation == null) {
            try {
                implementation = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't make the delegate " + className + ": " + e, e);
            }
        }
        return implementation;
    }
}
