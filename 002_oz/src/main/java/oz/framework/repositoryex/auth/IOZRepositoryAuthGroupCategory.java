package oz.framework.repositoryex.auth;

/**
 * A group's rights in a category; the queries and grants are those of RepositoryAuthQuery.
 */
public interface IOZRepositoryAuthGroupCategory {
}
