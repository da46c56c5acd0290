package oz.framework.repositoryex;

public interface IOZRepositoryItem {
}
