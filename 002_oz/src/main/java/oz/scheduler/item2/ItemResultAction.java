package oz.scheduler.item2;

public class ItemResultAction {
}
