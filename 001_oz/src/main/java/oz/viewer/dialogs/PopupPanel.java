package oz.viewer.dialogs;

public class PopupPanel extends javax.swing.JPanel
{
}
