package oz.dm.meta;

/**
 * An ENDSQLSTRING of an OZDBMS store: SQL run on the store's connection when the store is freed,
 * before the connection goes back to its pool.
 */
public class OZPostQuery extends OZPreQuery {

    public OZPostQuery() {
    }
}
