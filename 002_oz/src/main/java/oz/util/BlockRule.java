/*
 * Pairs a case-insensitive regex with a message; matches succeeds when the pattern occurs anywhere
 * in the script.
 */
package oz.util;

import java.util.regex.Pattern;

class BlockRule {
        final Pattern pattern;
        final String message;

        BlockRule(String regex, String message) {
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            this.message = message;
        }

        boolean matches(String script) {
            return pattern.matcher(script).find();
        }
    }
