package oz.framework.repositoryex;

public interface ExternalLogin {
}
