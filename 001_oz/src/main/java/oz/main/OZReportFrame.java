package oz.main;

public class OZReportFrame extends javax.swing.JFrame
{
}
