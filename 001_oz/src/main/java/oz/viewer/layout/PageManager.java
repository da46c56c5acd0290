package oz.viewer.layout;

public class PageManager {
}
