package oz.viewer.dialogs;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.print.PrintController;
import oz.viewer.settings2.PrintOptions;

/** Advanced print options: printing all documents at once, written to the print settings on OK. */
public class PrintOptionDialog extends JDialog
{
    private final PrintOptions settings;
    private final JCheckBox multiDocument = new JCheckBox("All documents");
    private boolean optionsEnabled = true;
    private String printerName = "";

    public PrintOptionDialog(PageManager job, PrintDialog owner, PrintOptions settings, ReportController viewer, PrintController session)
    {
        super(owner, true);
        this.settings = settings;
    }

    public void setMultiDocument(boolean value)
    {
        multiDocument.setSelected(value);
    }

    public void setOptionsEnabled(boolean enabled)
    {
        optionsEnabled = enabled;
    }

    public void setPrinterName(String name)
    {
        printerName = name == null ? "" : name;
    }

    public void showDialog()
    {
        getContentPane().removeAll();
        getContentPane().setLayout(new GridLayout(0, 1, 4, 4));
        getContentPane().add(new JLabel(printerName));
        multiDocument.setEnabled(optionsEnabled);
        getContentPane().add(multiDocument);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> { if (settings != null && optionsEnabled) settings.setMultiDocument(multiDocument.isSelected()); dispose(); });
        getContentPane().add(ok);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
