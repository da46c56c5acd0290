package oz.framework.repositoryex;

public interface IOZRepositoryCategory {
}
