package oz.scheduler.item2;

public class ItemListAction {
}
