package oz.framework.repositoryex;

public interface IOZRepository {
}
