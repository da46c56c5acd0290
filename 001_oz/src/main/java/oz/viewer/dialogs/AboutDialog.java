package oz.viewer.dialogs;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import app.core.EscapeDialog;
import oz.viewer.controller.ReportController;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

public class AboutDialog extends EscapeDialog implements ActionListener
{
    public AboutDialog(ReportController owner)
    {
        super(owner.frame);
        // The string returned here is shown as the product line, and the localized default below
        // replaces it when it is empty.
        productInfo = owner.getIconPath();
        iconImage = owner.getIconImage();
        setModal(true);
        setResizable(false);
        setTitle(ViewerUtil.localize("oz.reoprt.viewer.information.text"));
        setSize(510, 300);
        setLayout(null);
        ViewerUtil.centerOnContainer(owner, this);
        iconLabel = new JLabel();
        // An image supplied by the owner takes priority; without one the shared viewer icon is
        // used.
        if(iconImage != null)
        {
            ImageIcon icon = new ImageIcon();
            icon.setImage(iconImage);
            iconLabel.setIcon(icon);
        } else
        {
            iconLabel.setIcon(ViewerUtil.viewerIcon);
        }
        iconLabel.setBounds(30, 30, 32, 32);
        add(iconLabel);
        productInfoLabel = new JLabel();
        if(productInfo.length() != 0)
        {
            productInfoLabel.setText(productInfo);
        } else
        {
            productInfoLabel.setText(ViewerUtil.localize("Forcs(R) OZ Report Viewer"));
        }
        productInfoLabel.setBounds(80, 25, 400, 20);
        add(productInfoLabel);
        copyrightLabel = new JLabel();
        // The end year is read from the current calendar, so the line runs from 1995 to the year
        // the dialog is built.
        copyrightLabel.setText(ViewerUtil.localize("Copyright (C) 1995-" + Calendar.getInstance().get(Calendar.YEAR) + " FORCS Co.,Ltd. All rights reserved."));
        copyrightLabel.setBounds(80, 45, 400, 20);
        add(copyrightLabel);
        licenseArea = new JLabel();
        licenseArea.setBorder(BorderFactory.createLoweredBevelBorder());
        licenseArea.setBounds(80, 75, 400, 105);
        // 1 is SwingConstants.TOP, so the license text starts at the top of the bevelled box
        // instead of being centred vertically.
        licenseArea.setVerticalAlignment(1);
        add(licenseArea);
        productLabel = new JLabel();
        productLabel.setText(ViewerUtil.localize("product.information.text"));
        productLabel.setBounds(80, 180, 100, 20);
        add(productLabel);
        productNameLabel = new JLabel();
        productNameLabel.setBounds(85, 200, 300, 20);
        add(productNameLabel);
        versionLabel = new JLabel();
        versionLabel.setBounds(85, 220, 300, 20);
        add(versionLabel);
        buildLabel = new JLabel();
        buildLabel.setBounds(85, 240, 300, 20);
        add(buildLabel);
        okButton = new JButton();
        okButton.setText(Messages.getMessage("60014"));
        okButton.addActionListener(this);
        okButton.setBounds(380, 240, 100, 20);
        add(okButton);
        // These values and licenseText below reach the labels only through transferData(false).
        productName = owner.getAppHelper().getNameSpace();
        version = owner.getAppHelper().getVersion();
        build = owner.getAppHelper().getProtocol();
        licenseText = Messages.getMessage("61052");
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * With true, the label texts are read back into the public fields; with false, the fields are
     * pushed into the labels.
     */
    public void transferData(boolean toDialog)
    {
        if(toDialog)
        {
            productName = buildLabel.getText();
            version = productNameLabel.getText();
            build = versionLabel.getText();
            licenseText = licenseArea.getText();
        } else
        {
            buildLabel.setText(productName);
            productNameLabel.setText(version);
            versionLabel.setText(build);
            licenseArea.setText(licenseText);
        }
    }

    @Override
    protected boolean isEscapable()
    {
        transferData(false);
        return true;
    }

    /**
     * Only the OK button is registered with this listener, and hiding the modal dialog returns
     * control to the code that showed it.
     */
    public void actionPerformed(ActionEvent event)
    {
        if(okButton == event.getSource())
            setVisible(false);
    }

    public String productName;
    public String version;
    public String build;
    public String licenseText;
    private JLabel iconLabel;
    private JLabel productInfoLabel;
    private JLabel copyrightLabel;
    private JLabel productLabel;
    private JButton okButton;
    private JLabel buildLabel;
    private JLabel versionLabel;
    private JLabel productNameLabel;
    private JLabel licenseArea;
    private Image iconImage;
    private String productInfo;
}
