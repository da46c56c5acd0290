package oz.util;

public class OZServerSystem {
}
