package oz.viewer.dialogs;

public class ReportPanel extends javax.swing.JPanel
{
}
