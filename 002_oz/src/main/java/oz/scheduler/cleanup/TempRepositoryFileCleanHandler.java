package oz.scheduler.cleanup;

public class TempRepositoryFileCleanHandler {
}
