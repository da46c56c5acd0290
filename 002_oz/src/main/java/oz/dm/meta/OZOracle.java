package oz.dm.meta;

/**
 * Empty marker type with no members.
 */
public class OZOracle {
}
