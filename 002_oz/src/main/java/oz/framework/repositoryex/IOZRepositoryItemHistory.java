package oz.framework.repositoryex;

public interface IOZRepositoryItemHistory {
}
