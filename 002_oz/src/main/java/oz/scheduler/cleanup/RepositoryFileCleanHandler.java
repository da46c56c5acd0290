package oz.scheduler.cleanup;

public class RepositoryFileCleanHandler {
}
