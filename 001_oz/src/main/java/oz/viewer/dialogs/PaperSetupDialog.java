package oz.viewer.dialogs;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oz.viewer.settings2.PrintOptions;

/** Paper of a print: shows the selected paper and lets the paper size text of the settings be set. */
public class PaperSetupDialog extends JDialog
{
    private PrintOptions settings;
    private int paperId = -1;
    private final JTextField sizeField = new JTextField();

    public PaperSetupDialog(PrintDialog owner)
    {
        super(owner, true);
    }

    public void setSettings(PrintOptions settings)
    {
        this.settings = settings;
        sizeField.setText(settings == null ? "" : settings.getSize());
    }

    public void setPaper(int paperId)
    {
        this.paperId = paperId;
    }

    public void showDialog()
    {
        getContentPane().removeAll();
        getContentPane().setLayout(new GridLayout(0, 2, 4, 4));
        getContentPane().add(new JLabel("Paper"));
        getContentPane().add(new JLabel(String.valueOf(paperId)));
        getContentPane().add(new JLabel("Size"));
        getContentPane().add(sizeField);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> { if (settings != null) settings.setSize(sizeField.getText()); dispose(); });
        cancel.addActionListener(e -> dispose());
        getContentPane().add(ok);
        getContentPane().add(cancel);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
