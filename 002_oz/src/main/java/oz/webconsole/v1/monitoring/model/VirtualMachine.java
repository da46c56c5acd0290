package oz.webconsole.v1.monitoring.model;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

/**
 * Reads this JVM through its management beans.
 */
public final class VirtualMachine {

    private static final String DIAGNOSTIC_COMMAND = "com.sun.management:type=DiagnosticCommand";

    private VirtualMachine() {
    }

    /**
     * The class histogram of the heap, from the GC.class_histogram diagnostic command.
     */
    public static HeapHistogram createHeapHistogram() throws Exception {
        Object text = ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(DIAGNOSTIC_COMMAND),
                "gcClassHistogram", new Object[] { null }, new String[] { String[].class.getName() });
        return new HeapHistogram((String) text);
    }
}
