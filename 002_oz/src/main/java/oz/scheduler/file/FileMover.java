package oz.scheduler.file;

public class FileMover {
}
