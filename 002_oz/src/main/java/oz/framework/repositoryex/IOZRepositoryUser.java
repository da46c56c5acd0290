package oz.framework.repositoryex;

public interface IOZRepositoryUser {
}
