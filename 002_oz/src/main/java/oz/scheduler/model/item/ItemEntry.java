package oz.scheduler.model.item;

public class ItemEntry {
}
