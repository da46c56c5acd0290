package oz.util;

public class ArrayJoiner {
}
