package oz.script.builtin;

/**
 * Evaluates formula expressions of a document against a source context.
 */
public class ExpressionEvaluator {
}
