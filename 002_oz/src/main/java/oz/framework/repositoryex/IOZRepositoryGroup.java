package oz.framework.repositoryex;

public interface IOZRepositoryGroup {
}
