package oz.viewer.control;

public class PageView extends javax.swing.JPanel
{
}
