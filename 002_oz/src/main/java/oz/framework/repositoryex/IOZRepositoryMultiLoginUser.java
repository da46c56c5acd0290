package oz.framework.repositoryex;

public interface IOZRepositoryMultiLoginUser {
}
