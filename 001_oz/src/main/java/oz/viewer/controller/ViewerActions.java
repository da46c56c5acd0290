package oz.viewer.controller;

public class ViewerActions {
}
