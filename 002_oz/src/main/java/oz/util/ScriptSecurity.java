package oz.util;

import java.util.Arrays;
import java.util.List;

/**
 * Pre-execution ODI script scanner. Blocks categories of dangerous operations:
 * OS commands, filesystem access, reflection, networking, environment/system access,
 * serialization attacks, JNDI/remote loading, and known exploit patterns.
 * Both single-line (//) and block comments are stripped before inspection.
 */
public class ScriptSecurity {

    /**
     * Rules are checked in this order and the first match supplies the reported message, so where
     * patterns overlap, the earlier entry's message is the one shown. Each regex is compiled once,
     * case-insensitively, when the class loads.
     */
    private static final List<BlockRule> BLOCKED_PATTERNS = Arrays.asList(

        // ---- OS Command Execution ----
        new BlockRule("java.lang.Runtime",
                "Blocked OS command execution via Runtime.exec()"),
        new BlockRule("ProcessBuilder",
                "Blocked process creation via ProcessBuilder"),
        new BlockRule("getRuntime\\s*\\(\\s*\\)",
                "Blocked Runtime instance access"),

        // ---- Filesystem Access ----
        new BlockRule("java.io.File\\b",
                "Blocked filesystem access via File object"),
        new BlockRule("java.io.FileWriter",
                "Blocked file write via FileWriter"),
        new BlockRule("java.io.FileReader",
                "Blocked file read via FileReader"),
        new BlockRule("java.io.FileOutputStream",
                "Blocked file write via FileOutputStream"),
        new BlockRule("java.io.FileInputStream",
                "Blocked file read via FileInputStream"),
        new BlockRule("java.io.RandomAccessFile",
                "Blocked file access via RandomAccessFile"),
        new BlockRule("java.nio.file",
                "Blocked filesystem access via NIO File API"),

        // ---- Reflection (bypass attempts) ----
        new BlockRule("java.lang.reflect",
                "Blocked security bypass via Reflection API"),
        new BlockRule("Class\\.forName",
                "Blocked dynamic class loading via Class.forName()"),
        new BlockRule("getClass\\s*\\(\\s*\\)",
                "Blocked reflection via getClass()"),
        new BlockRule("\\.getMethod\\s*\\(",
                "Blocked reflection via getMethod()"),
        new BlockRule("\\.getDeclaredMethod\\s*\\(",
                "Blocked reflection via getDeclaredMethod()"),
        new BlockRule("\\.invoke\\s*\\(",
                "Blocked reflective invocation via Method.invoke()"),

        // ---- Networking ----
        new BlockRule("java.net\\.",
                "Blocked outbound network access via java.net API"),
        new BlockRule("java.net.URL\\b",
                "Blocked network access via URL object"),
        new BlockRule("java.net.Socket",
                "Blocked network access via Socket"),
        new BlockRule("java.net.HttpURLConnection",
                "Blocked HTTP connection via HttpURLConnection"),
        new BlockRule("javax.net.ssl",
                "Blocked SSL/TLS network access"),

        // ---- Scripting / Eval ----
        new BlockRule("javax.script",
                "Blocked nested script engine execution"),
        new BlockRule("ScriptEngine",
                "Blocked code execution via ScriptEngine"),

        // ---- Environment / System Properties ----
        new BlockRule("System\\.getProperty",
                "Blocked system property read access"),
        new BlockRule("System\\.getenv",
                "Blocked environment variable access"),
        new BlockRule("System\\.exit",
                "Blocked System.exit() call"),
        new BlockRule("System\\.setProperty",
                "Blocked system property modification"),
        new BlockRule("System\\.load",
                "Blocked native library loading via System.load()"),
        new BlockRule("System\\.setSecurityManager",
                "Blocked SecurityManager modification"),

        // ---- ClassLoader Manipulation ----
        new BlockRule("ClassLoader",
                "Blocked class loading via ClassLoader"),
        new BlockRule("getProtectionDomain",
                "Blocked ProtectionDomain access"),
        new BlockRule("getCodeSource",
                "Blocked CodeSource access"),
        new BlockRule("defineClass",
                "Blocked dynamic class definition"),

        // ---- Serialization Attacks ----
        new BlockRule("ObjectInputStream",
                "Blocked deserialization attack vector"),
        new BlockRule("XMLDecoder",
                "Blocked XML deserialization attack vector"),

        // ---- JNDI / Remote Loading ----
        new BlockRule("javax.naming",
                "Blocked remote class loading via JNDI"),
        new BlockRule("InitialContext",
                "Blocked JNDI access via InitialContext"),

        // ---- Thread / Concurrency abuse ----
        new BlockRule("java.lang.Thread",
                "Blocked thread creation/manipulation"),
        new BlockRule("java.util.concurrent",
                "Blocked concurrent execution framework access"),

        // ---- JMX / Management ----
        new BlockRule("javax.management",
                "Blocked JMX management access"),
        new BlockRule("java.lang.management",
                "Blocked JVM management API access"),

        // ---- Unsafe / Internal APIs ----
        new BlockRule("sun\\.misc\\.Unsafe",
                "Blocked direct memory access via Unsafe"),
        new BlockRule("sun\\.reflect",
                "Blocked internal reflection API access"),
        new BlockRule("jdk\\.internal",
                "Blocked JDK internal API access"),

        // ---- Privilege Escalation ----
        new BlockRule("java.security.AccessController",
                "Blocked AccessController privilege escalation"),
        new BlockRule("java.security.Permission",
                "Blocked security permission manipulation"),
        new BlockRule("doPrivileged",
                "Blocked privileged action execution"),

        // ---- Dynamic Code Compilation ----
        new BlockRule("javax.tools",
                "Blocked runtime compilation via ToolProvider"),
        new BlockRule("ToolProvider",
                "Blocked access to Java compiler tools"),

        // ---- GUI / Screen Capture ----
        new BlockRule("java.awt.Desktop",
                "Blocked Desktop API access"),
        new BlockRule("java.awt.Robot",
                "Blocked screen/input capture via Robot")
    );

    /**
     * Validates an ODI script. Throws SecurityException if it contains any blocked operation.
     * Comments are stripped and unicode/hex escapes are decoded before inspection.
     */
    public static void validateScript(String script) throws SecurityException {
        // Null or blank input, as judged by StringUtil.isBlank, passes without any check.
        if (StringUtil.isBlank(script)) {
            return;
        }
        // Comments go first so that blocked names appearing only in comments cause no block; the
        // escape decoding that follows then works on code and literals alone.
        String normalized = stripComments(script);
        normalized = decodeUnicodeEscapes(normalized);
        // Hex decoding runs on the output of unicode decoding, so a unicode escape that decodes to
        // a backslash, an x and two hex digits is decoded a second time here.
        normalized = decodeHexEscapes(normalized);
        // Collapse string concatenation to catch dynamic class construction (e.g. "Runtime"+"Imp"+"l")
        normalized = normalized.replaceAll("\"\\s*\\+\\s*\"", "");
        // The merge above removes only a quote, plus, quote run, so "Run" + "time" becomes
        // "Runtime" and is matched as one word; a plus beside a variable is left as it is.
        for (BlockRule rule : BLOCKED_PATTERNS) {
            if (rule.matches(normalized)) {
                String msg = String.format("ODI script security violation blocked: %s (pattern: %s)",
                        rule.message, rule.pattern.pattern());
                // The violation is written to standard error before the throw, so it is recorded
                // even if a caller catches the exception.
                System.err.println(msg);
                throw new SecurityException(msg);
            }
        }
    }

    private static String stripComments(String script) {
        // Remove block comments (/* ... */), handles multiline
        String stripped = script.replaceAll("/\\*[\\s\\S]*?\\*/", " ");
        // Remove single-line comments (// ...) outside string and char literals
        stripped = stripped.replaceAll("(\"[^\"\\\\\n]*+(?:\\\\.[^\"\\\\\n]*+)*+\"|'[^'\\\\\n]*+(?:\\\\.[^'\\\\\n]*+)*+')|//[^\n]*", "$1");
        return stripped;
    }

    private static String decodeUnicodeEscapes(String script) {
        StringBuilder sb = new StringBuilder(script.length());
        int i = 0;
        while (i < script.length()) {
            if (i + 5 < script.length() && script.charAt(i) == '\\' && script.charAt(i + 1) == 'u') {
                try {
                    int codePoint = Integer.parseInt(script.substring(i + 2, i + 6), 16);
                    sb.append((char) codePoint);
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // Not a valid escape, keep as-is
                }
            }
            sb.append(script.charAt(i));
            i++;
        }
        return sb.toString();
    }

    /**
     * Same scan for a backslash, an x and two hex digits, e.g. \x41 becomes A; the i + 3 < length
     * bound guarantees all four characters exist, and a malformed escape such as \xZZ is copied
     * unchanged one character at a time.
     */
    private static String decodeHexEscapes(String script) {
        StringBuilder sb = new StringBuilder(script.length());
        int i = 0;
        while (i < script.length()) {
            if (i + 3 < script.length() && script.charAt(i) == '\\' && script.charAt(i + 1) == 'x') {
                try {
                    int codePoint = Integer.parseInt(script.substring(i + 2, i + 4), 16);
                    sb.append((char) codePoint);
                    i += 4;
                    continue;
                } catch (NumberFormatException e) {
                    // Not a valid escape, keep as-is
                }
            }
            sb.append(script.charAt(i));
            i++;
        }
        return sb.toString();
    }
}
