package oz.webconsole.v1.monitoring.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class histogram of the heap (one row per class: instances and bytes), largest first, read
 * from the text the JVM's GC.class_histogram diagnostic command prints:
 * <pre>
 *  num     #instances         #bytes  class name (module)
 * -------------------------------------------------------
 *    1:         12345        1234567  [B (java.base@17)
 * Total        123456       12345678
 * </pre>
 */
public class HeapHistogram {

    private final List<ClassInfo> classes = new ArrayList<ClassInfo>();
    private long totalHeapBytes = 0;
    private long totalHeapInstances = 0;

    HeapHistogram(String histogramText) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(histogramText));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length >= 4 && fields[0].endsWith(":") && isNumber(fields[1]) && isNumber(fields[2])) {
                ClassInfo info = new ClassInfo(fields[3], Long.parseLong(fields[1]), Long.parseLong(fields[2]));
                classes.add(info);
                totalHeapInstances += info.getInstancesCount();
                totalHeapBytes += info.getBytes();
            }
        }
        Collections.sort(classes, new Comparator<ClassInfo>() {
            @Override
            public int compare(ClassInfo a, ClassInfo b) {
                return Long.compare(b.getBytes(), a.getBytes());
            }
        });
    }

    private static boolean isNumber(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public List<ClassInfo> getHeapHistogram() {
        return Collections.unmodifiableList(classes);
    }

    public long getTotalHeapBytes() {
        return totalHeapBytes;
    }

    public long getTotalHeapInstances() {
        return totalHeapInstances;
    }

    /**
     * One row of the histogram. The name is the Java name ("byte[]" rather than "[B"); the
     * source is the location (jar or folder) the class was loaded from, or null when unknown.
     */
    public static class ClassInfo {
        private final String name;
        private final long instancesCount;
        private final long bytes;
        private final String source;

        ClassInfo(String jvmName, long instancesCount, long bytes) {
            this.name = toJavaName(jvmName);
            this.instancesCount = instancesCount;
            this.bytes = bytes;
            this.source = findSource(jvmName);
        }

        public String getName() {
            return name;
        }

        public long getInstancesCount() {
            return instancesCount;
        }

        public long getBytes() {
            return bytes;
        }

        public String getSource() {
            return source;
        }

        private static String toJavaName(String jvmName) {
            int dims = 0;
            while (dims < jvmName.length() && jvmName.charAt(dims) == '[') {
                dims++;
            }
            if (dims == 0) {
                return jvmName;
            }
            String element = jvmName.substring(dims);
            String base;
            switch (element.charAt(0)) {
                case 'Z': base = "boolean"; break;
                case 'B': base = "byte"; break;
                case 'C': base = "char"; break;
                case 'S': base = "short"; break;
                case 'I': base = "int"; break;
                case 'J': base = "long"; break;
                case 'F': base = "float"; break;
                case 'D': base = "double"; break;
                case 'L': base = element.substring(1, element.endsWith(";") ? element.length() - 1 : element.length()); break;
                default: base = element;
            }
            StringBuilder sb = new StringBuilder(base);
            for (int i = 0; i < dims; i++) {
                sb.append("[]");
            }
            return sb.toString();
        }

        private static String findSource(String jvmName) {
            if (jvmName.startsWith("[")) {
                return null;
            }
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class<?> c = Class.forName(jvmName, false, loader != null ? loader : HeapHistogram.class.getClassLoader());
                CodeSource codeSource = c.getProtectionDomain().getCodeSource();
                if (codeSource != null) {
                    URL location = codeSource.getLocation();
                    if (location != null) {
                        return location.toString();
                    }
                }
            } catch (Throwable t) {
                // not loadable from here: source unknown
            }
            return null;
        }
    }
}
