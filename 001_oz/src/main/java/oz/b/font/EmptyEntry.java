package oz.b.font;

/**
 * Takes no bytes; OffsetFixup subtracts its index to make offsets table-relative.
 */
public final class EmptyEntry extends Stage {
	// empty entry marking the start of a table; offsets are computed relative to it
}
