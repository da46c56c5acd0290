package oz.viewer.control;

public class PageView {
}
