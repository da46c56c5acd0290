/*
 * Provides one options tab of a tabbed export/save dialog, holding page-range, content-feature,
 * compression/encryption, link and zip-password controls. The constructor lays out six titled
 * groups with absolute bounds. refreshView goes through loadFromSource to fill the controls from
 * the PageSettings bound by bindOptions; listener methods then keep dependent controls consistent
 * as boxes and radios change. applySettings copies control state into the flag fields, validates
 * the zip password and any custom range, writes everything into the bound settings, and hides the
 * panel. bindOptions must be called before refreshView, and setSource before applySettings
 * whenever the custom range may be chosen.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import app.core.OZ;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.settings2.PageSettings;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.form.ViewerUtil;
import javax.swing.JPasswordField;

/**
 * Registers itself as the action listener of its range radios, option boxes, compress, encrypt and
 * zip boxes, and as the key listener of the range text field, so one instance routes all of its
 * own events.
 */
public class CommonOptionsPanel extends OptionPanelBase implements ActionListener, KeyListener {
    /**
     * Last values read from the content-feature checkboxes; they default to true and change only
     * when transferSettings(true) reads an enabled box, so a disabled box leaves its flag at the
     * previous value.
     */
    boolean imagesFlag = true;
    boolean metadataFlag = true;
    boolean attachmentsFlag = true;
    boolean layersFlag = true;
    boolean fontsFlag = true;
    boolean formsFlag = true;
    boolean thumbnailsFlag = true;
    boolean hyperlinksFlag = true;
    boolean bookmarksFlag = true;
    boolean annotationsFlag = true;
    boolean commentsFlag = true;
    boolean outlinesFlag = true;
    /**
     * Unlike the other flags this one starts false.
     */
    boolean notesFlag;

    /**
     * Twelve of these boxes form the content-feature grid that setAllSelected and setAllEnabled
     * switch as a block; compress and encrypt sit in their own group.
     */
    JCheckBox outlinesBox;
    JCheckBox annotationsBox;
    JCheckBox commentsBox;
    JCheckBox hyperlinksBox;
    JCheckBox thumbnailsBox;
    JCheckBox formsBox;
    JCheckBox fontsBox;
    JCheckBox metadataBox;
    JCheckBox attachmentsBox;
    JCheckBox layersBox;
    JCheckBox imagesBox;
    JCheckBox bookmarksBox;
    JCheckBox compressBox;
    JCheckBox encryptBox;

    /**
     * Free-text page range, enabled only while the custom radio is selected and checked against
     * the page count in applySettings.
     */
    JTextField rangeText;
    JRadioButton selectionRadio;
    JRadioButton pageRadio;
    JRadioButton documentRadio;
    JRadioButton customRadio;
    JCheckBox optionOneBox;
    /**
     * Public mirror of optionOneBox, filled by transferSettings(true) and written to the settings
     * as the option-one flag.
     */
    public boolean optionOneChecked;

    JCheckBox optionTwoBox;
    public boolean optionTwoChecked;

    JCheckBox notesBox;
    JCheckBox linkUrlBox;
    JCheckBox linkTocBox;


    /**
     * Zip option: the two password fields must hold equal text for applySettings to succeed while
     * zipBox is checked.
     */
    JCheckBox zipBox;
    JPasswordField zipPassword;
    JPasswordField zipPasswordConfirm;


    /**
     * When false, the document-range radio stays disabled and a stored document range falls back
     * to the selection range.
     */
    private boolean allowDocumentRange;
    /**
     * When false, loadFromSource forces every content-feature box checked and disabled instead of
     * loading them from the settings.
     */
    private boolean extendedMode;
    /**
     * 1 enables only option one, 2 enables only option two, and any other value disables both.
     */
    private int mode;
    private boolean readOnly;
    /**
     * Currently chosen range kind, 1 to 4 as described at onFormatChanged; it is written to the
     * settings by applySettings.
     */
    int rangeType;
    private boolean locked;
    /**
     * Extra width added to every group panel; 130 for the ja_JP language, so each group is 362 +
     * 130 = 492 wide there.
     */
    int labelOffset = 0;

    /**
     * Read only by applySettings, to get the page count and the pending result's settings when a
     * custom range is validated.
     */
    DocumentView source;
    PageSettings config;


    /**
     * Builds and places every control but loads no values; refreshView must run afterwards to
     * reflect the bound settings.
     */
    public CommonOptionsPanel(boolean allowDocumentRange, boolean extendedMode, int mode, boolean readOnly, boolean locked) {
        super(0);

        this.allowDocumentRange = allowDocumentRange;
        this.extendedMode = extendedMode;
        this.mode = mode;
        this.readOnly = readOnly;
        this.locked = locked;

        this.source = null;

        if (ResourceLoader.language.equalsIgnoreCase("ja_JP")) {
            labelOffset = 130;
        } else {
            labelOffset = 0;
        }

        // Group 1 holds the two option boxes; both report to actionPerformed, which narrows the
        // range controls while either is checked.
        JPanel group1 = new JPanel();
        group1.setLayout(null);
        group1.setBorder(BorderFactory.createTitledBorder(
                ViewerUtil.raisedBorder, ViewerUtil.localize("base.option.dlg.label1")));
        group1.setBounds(7, 5, 362 + labelOffset, 65);
        add(group1);

        JLabel label1 = new JLabel();
        label1.setText(ViewerUtil.localize("base.option.dlg.label2"));
        label1.setBounds(23, 17, 355, 20);
        group1.add(label1);

        // Option one is placed at x 33 and option two at x 180 in the same row, the same
        // two-column pattern used by the compress/encrypt and link groups.
        this.optionOneBox = new JCheckBox();
        this.optionOneBox.setText(ViewerUtil.localize("base.option.dlg.label3"));
        this.optionOneBox.addActionListener(this);
        this.optionOneBox.setBounds(33, 37, 150, 20);
        group1.add(this.optionOneBox);

        this.optionTwoBox = new JCheckBox();
        this.optionTwoBox.setText(ViewerUtil.localize("base.option.dlg.label4"));
        this.optionTwoBox.addActionListener(this);
        this.optionTwoBox.setBounds(180, 37, 150, 20);
        group1.add(this.optionTwoBox);

        JPanel group2 = new JPanel();
        group2.setLayout(null);
        group2.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("base.option.dlg.label5")));
        group2.setBounds(7, 70, 362 + labelOffset, 50);
        add(group2);

        // The notes box has no listener; its state is read only by transferSettings.
        this.notesBox = new JCheckBox();
        this.notesBox.setText(ViewerUtil.localize("base.option.dlg.label6"));
        this.notesBox.setBounds(33, 20, 200, 20);
        group2.add(this.notesBox);

        // Compress and encrypt exclude each other through onCompressChanged and onEncryptChanged,
        // so both can be on only if set programmatically.
        JPanel saveModeGroup = new JPanel();
        saveModeGroup.setLayout(null);
        saveModeGroup.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("base.option.dlg.label7")));
        saveModeGroup.setBounds(7, 120, 362 + labelOffset, 50);
        add(saveModeGroup);

        this.compressBox = new JCheckBox();
        this.compressBox.setText(ViewerUtil.localize("base.option.dlg.label8"));
        this.compressBox.addActionListener(this);
        this.compressBox.setBounds(33, 20, 150, 20);
        saveModeGroup.add(this.compressBox);

        this.encryptBox = new JCheckBox();
        this.encryptBox.setText(ViewerUtil.localize("base.option.dlg.label9"));
        this.encryptBox.addActionListener(this);
        this.encryptBox.setBounds(180, 20, 150, 20);
        saveModeGroup.add(this.encryptBox);

        // Groups are stacked top to bottom at y 5, 70, 120, 170, 330, 492 and 542, each starting
        // where the one above ends.
        JPanel group3 = new JPanel();
        group3.setLayout(null);
        group3.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("base.option.dlg.label10")));
        group3.setBounds(7, 170, 362 + labelOffset, 160);
        add(group3);

        // The button group lets only one of the four range radios be selected at a time; each
        // radio also fires onFormatChanged to update rangeType.
        ButtonGroup rangeGroup = new ButtonGroup();

        this.selectionRadio = new JRadioButton();
        this.selectionRadio.setText(ViewerUtil.localize("base.option.dlg.label11"));
        this.selectionRadio.addActionListener(this);
        this.selectionRadio.setBounds(33, 20, 150, 20);
        rangeGroup.add(this.selectionRadio);
        group3.add(this.selectionRadio);

        this.pageRadio = new JRadioButton();
        this.pageRadio.setText(ViewerUtil.localize("base.option.dlg.label12"));
        this.pageRadio.addActionListener(this);
        this.pageRadio.setBounds(33, 44, 150, 20);
        rangeGroup.add(this.pageRadio);
        group3.add(this.pageRadio);

        this.documentRadio = new JRadioButton();
        this.documentRadio.setText(ViewerUtil.localize("base.option.dlg.label13"));
        this.documentRadio.addActionListener(this);
        this.documentRadio.setBounds(33, 68, 150, 20);
        rangeGroup.add(this.documentRadio);
        group3.add(this.documentRadio);

        this.customRadio = new JRadioButton();
        this.customRadio.setText(ViewerUtil.localize("1031"));
        this.customRadio.addActionListener(this);
        this.customRadio.setBounds(33, 92, 100, 20);
        rangeGroup.add(this.customRadio);
        group3.add(this.customRadio);

        // The text field sits to the right of the custom radio in the same row (y 92), starting at
        // x 140.
        rangeText = new JTextField();
        rangeText.setBounds(140, 92, 125, 20);
        rangeText.addKeyListener(this);
        rangeGroup.add(this.customRadio);
        group3.add(rangeText);

        JLabel label2 = new JLabel();
        label2.setText(ViewerUtil.localize("export.range.detail.text1"));
        label2.setBounds(37, 118, 325, 13);
        group3.add(label2);

        JLabel label3 = new JLabel();
        label3.setText(ViewerUtil.localize("export.range.detail.text2"));
        label3.setBounds(37, 132, 325, 13);
        group3.add(label3);

        // The content-feature grid has three columns at x 8, 128 and 221 and four rows at y 48,
        // 74, 100 and 126; none of its boxes has a listener.
        JPanel group4 = new JPanel();
        group4.setLayout(null);
        group4.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder,
                ViewerUtil.localize("base.option.dlg.label15")));
        group4.setBounds(7, 330, 362 + labelOffset, 162);
        add(group4);

        JLabel label4 = new JLabel();
        label4.setText(ViewerUtil.localize("base.option.dlg.label16"));
        label4.setBounds(33, 22, 330, 20);
        group4.add(label4);

        // Box states are only read back through transferSettings(true) or set in bulk, so adding a
        // new feature box means extending transferSettings, setAllSelected, setAllEnabled,
        // loadFromSource and applySettings together.
        this.hyperlinksBox = new JCheckBox();
        this.hyperlinksBox.setText(ViewerUtil.localize("base.option.dlg.label17"));
        this.hyperlinksBox.setBounds(8, 48, 100, 20);
        group4.add(this.hyperlinksBox);

        this.thumbnailsBox = new JCheckBox();
        this.thumbnailsBox.setText(ViewerUtil.localize("base.option.dlg.label18"));
        this.thumbnailsBox.setBounds(128, 48, 93, 20);
        group4.add(this.thumbnailsBox);

        this.imagesBox = new JCheckBox();
        this.imagesBox.setText(ViewerUtil.localize("base.option.dlg.label19"));
        this.imagesBox.setBounds(221, 48, 100, 20);
        group4.add(this.imagesBox);

        this.metadataBox = new JCheckBox();
        this.metadataBox.setText(ViewerUtil.localize("base.option.dlg.label20"));
        this.metadataBox.setBounds(8, 74, 121, 20);
        group4.add(this.metadataBox);

        this.attachmentsBox = new JCheckBox();
        this.attachmentsBox.setText(ViewerUtil.localize("base.option.dlg.label27"));
        this.attachmentsBox.setBounds(128, 74, 93, 20);
        group4.add(this.attachmentsBox);

        this.layersBox = new JCheckBox();
        this.layersBox.setText(ViewerUtil.localize("base.option.dlg.label28"));
        this.layersBox.setBounds(221, 74, 137, 20);
        group4.add(this.layersBox);

        this.bookmarksBox = new JCheckBox();
        this.bookmarksBox.setText(ViewerUtil.localize("base.option.dlg.label21"));
        this.bookmarksBox.setBounds(8, 100, 100, 20);
        group4.add(this.bookmarksBox);

        this.fontsBox = new JCheckBox();
        this.fontsBox.setText(ViewerUtil.localize("base.option.dlg.label22"));
        this.fontsBox.setBounds(128, 100, 93, 20);
        group4.add(this.fontsBox);

        this.annotationsBox = new JCheckBox();
        this.annotationsBox.setText(ViewerUtil.localize("base.option.dlg.label23"));
        this.annotationsBox.setBounds(221, 100, 100, 20);
        group4.add(this.annotationsBox);

        this.formsBox = new JCheckBox();
        this.formsBox.setText(ViewerUtil.localize("base.option.dlg.label24"));
        this.formsBox.setBounds(8, 126, 100, 20);
        group4.add(this.formsBox);

        this.outlinesBox = new JCheckBox();
        this.outlinesBox.setText(ViewerUtil.localize("base.option.dlg.label25"));
        this.outlinesBox.setBounds(128, 126, 93, 20);
        group4.add(this.outlinesBox);

        this.commentsBox = new JCheckBox();
        this.commentsBox.setText(ViewerUtil.localize("base.option.dlg.label26"));
        this.commentsBox.setBounds(221, 126, 100, 20);
        group4.add(this.commentsBox);

        // Link options are enabled or disabled by updateLinkOptions according to the export
        // format.
        JPanel group5 = new JPanel();
        group5.setLayout(null);
        group5.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder,
                ViewerUtil.localize("base.save.option.link.info.save")));
        group5.setBounds(7, 492, 362 + labelOffset, 50);
        add(group5);

        this.linkUrlBox = new JCheckBox();
        this.linkUrlBox.setText(ViewerUtil.localize("base.save.option.link.url"));
        this.linkUrlBox.setBounds(33, 20, 150, 20);
        group5.add(this.linkUrlBox);

        this.linkTocBox = new JCheckBox();
        this.linkTocBox.setText(ViewerUtil.localize("base.save.option.link.toc"));
        this.linkTocBox.setBounds(180, 20, 150, 20);
        group5.add(this.linkTocBox);

        // Zip group: checking zipBox enables the two password fields through onZipChanged.
        JPanel group6 = new JPanel();
        group6.setLayout(null);
        group6.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder,
                ViewerUtil.localize("base.save.option.zip")));
        group6.setBounds(7, 542, 362 + labelOffset, 97);
        add(group6);

        zipBox = new JCheckBox();
        zipBox.setText(ViewerUtil.localize("base.save.option.zip.check"));
        zipBox.addActionListener(this);
        zipBox.setBounds(13, 20, 150, 20);
        group6.add(zipBox);

        zipPassword = new JPasswordField();
        zipPassword.setBounds(185, 42, 160, 20);
        group6.add(zipPassword);

        JLabel label5 = new JLabel();
        label5.setText(ViewerUtil.localize("password.label.text2"));
        // Binding the label to the field lets assistive technology announce the label for the
        // password field.
        label5.setLabelFor(zipPassword);
        label5.setBounds(36, 42, 150, 20);
        group6.add(label5);

        zipPasswordConfirm = new JPasswordField();
        zipPasswordConfirm.setBounds(185, 67, 160, 20);
        group6.add(zipPasswordConfirm);

        JLabel label6 = new JLabel();
        label6.setText(ViewerUtil.localize("password.confirm.label2"));
        label6.setLabelFor(zipPasswordConfirm);
        label6.setBounds(36, 67, 150, 20);
        group6.add(label6);
    }


    @Override
    public boolean applySettings() {
        boolean ok = true;
        String range = "";
        String pwd = "";
        String confirm = "";

        // Flags must be refreshed from the boxes before they are copied into the settings below.
        this.transferSettings(true);

        range = this.rangeText.getText();
        boolean selected = this.zipBox.isSelected();

        // The check needs exact equality; two empty fields pass, while "abc" against "abd" gives a
        // nonzero compareTo and fails.
        if (selected) {
            pwd = String.valueOf(zipPassword.getPassword());
            confirm = String.valueOf(zipPasswordConfirm.getPassword());
            if (pwd.compareTo(confirm) != 0) {
                ErrorReporter.reportCodeFlag(1020090000, 1020040001, false);
                return false;
            }
        }

        // Only the custom range is validated, against the current document's page count; when the
        // pending result's settings disable range checking, any text is accepted.
        if (this.customRadio.isSelected()) {
            int maxPages = this.source.getRenderer().getDocument(false).getPageCount();
            if (!this.source.peekPendingResult().getSettings().isRangeCheckDisabled()) {
                if (!PageSettings.isValidPageRange(range, maxPages)) {
                    ErrorReporter.reportCode(1020090000, 1020090016);
                    return false;
                }
            }
        }

        // With no bound settings nothing is written, yet the panel still hides and reports
        // success.
        if (this.config != null) {
            this.config.setPageRange(range);
            this.config.setPageRangeType(this.rangeType);
            this.config.setImagesFlag(this.imagesFlag);
            this.config.setMetadataFlag(this.metadataFlag);
            this.config.setAttachmentsFlag(this.attachmentsFlag);
            this.config.setLayersFlag(this.layersFlag);
            this.config.setFontsFlag(this.fontsFlag);
            this.config.setFormsFlag(this.formsFlag);
            this.config.setThumbnailsFlag(this.thumbnailsFlag);
            this.config.setHyperlinksFlag(this.hyperlinksFlag);
            this.config.setBookmarksFlag(this.bookmarksFlag);
            this.config.setAnnotationsFlag(this.annotationsFlag);
            this.config.setCommentsFlag(this.commentsFlag);
            this.config.setOutlinesFlag(this.outlinesFlag);
            this.config.setOptionOneChecked(this.optionOneChecked);
            this.config.setOptionTwoChecked(this.optionTwoChecked);
            this.config.setNotesFlag(this.notesFlag);
            // These four values are read straight from the boxes rather than through flag fields,
            // so they are stored whether or not the box is enabled.
            this.config.setCompress(this.compressBox.isSelected());
            this.config.setEncrypt(this.encryptBox.isSelected());
            this.config.setLinkUrl(this.linkUrlBox.isSelected());
            this.config.setLinkToc(this.linkTocBox.isSelected());

            // When zip is off, pwd is still empty, so any stored zip password is replaced by the
            // empty string.
            this.config.setZipEnabled(selected);
            this.config.setZipPassword(pwd);
        }

        // Hiding the panel marks a successful apply.
        this.setVisible(false);
        return ok;
    }


    /**
     * With write true, copies each enabled box into its flag and skips disabled ones; with write
     * false, pushes every flag back into its box regardless of enabled state. For example, in
     * non-extended mode the feature boxes are disabled, so writing keeps the flags at their
     * earlier values.
     */
    public void transferSettings(boolean write) {
        if (write) {
            if (this.imagesBox.isEnabled()) {
                this.imagesFlag = this.imagesBox.isSelected();
            }
            if (this.metadataBox.isEnabled()) {
                this.metadataFlag = this.metadataBox.isSelected();
            }
            if (this.attachmentsBox.isEnabled()) {
                this.attachmentsFlag = this.attachmentsBox.isSelected();
            }
            if (this.layersBox.isEnabled()) {
                this.layersFlag = this.layersBox.isSelected();
            }
            if (this.fontsBox.isEnabled()) {
                this.fontsFlag = this.fontsBox.isSelected();
            }
            if (this.formsBox.isEnabled()) {
                this.formsFlag = this.formsBox.isSelected();
            }
            if (this.thumbnailsBox.isEnabled()) {
                this.thumbnailsFlag = this.thumbnailsBox.isSelected();
            }
            if (this.hyperlinksBox.isEnabled()) {
                this.hyperlinksFlag = this.hyperlinksBox.isSelected();
            }
            if (this.bookmarksBox.isEnabled()) {
                this.bookmarksFlag = this.bookmarksBox.isSelected();
            }
            if (this.annotationsBox.isEnabled()) {
                this.annotationsFlag = this.annotationsBox.isSelected();
            }
            if (this.commentsBox.isEnabled()) {
                this.commentsFlag = this.commentsBox.isSelected();
            }
            if (this.outlinesBox.isEnabled()) {
                this.outlinesFlag = this.outlinesBox.isSelected();
            }
            if (this.optionOneBox.isEnabled()) {
                this.optionOneChecked = this.optionOneBox.isSelected();
            }
            if (this.optionTwoBox.isEnabled()) {
                this.optionTwoChecked = this.optionTwoBox.isSelected();
            }
            if (this.notesBox.isEnabled()) {
                this.notesFlag = this.notesBox.isSelected();
            }
        } else {
            this.imagesBox.setSelected(this.imagesFlag);
            this.metadataBox.setSelected(this.metadataFlag);
            this.attachmentsBox.setSelected(this.attachmentsFlag);
            this.layersBox.setSelected(this.layersFlag);
            this.fontsBox.setSelected(this.fontsFlag);
            this.formsBox.setSelected(this.formsFlag);
            this.thumbnailsBox.setSelected(this.thumbnailsFlag);
            this.hyperlinksBox.setSelected(this.hyperlinksFlag);
            this.bookmarksBox.setSelected(this.bookmarksFlag);
            this.annotationsBox.setSelected(this.annotationsFlag);
            this.commentsBox.setSelected(this.commentsFlag);
            this.outlinesBox.setSelected(this.outlinesFlag);
            this.optionOneBox.setSelected(this.optionOneChecked);
            this.optionTwoBox.setSelected(this.optionTwoChecked);
            this.notesBox.setSelected(this.notesFlag);
        }
    }


    @Override
    protected String getTabTitle() {
        return ViewerUtil.localize("base.option.dlg.tab.title");
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.pageRadio == e.getSource()) {
            onFormatChanged();
        } else if (this.selectionRadio == e.getSource()) {
            onFormatChanged();
        } else if (this.customRadio == e.getSource()) {
            onFormatChanged();
        } else if (this.documentRadio == e.getSource()) {
            onFormatChanged();
        } else if (this.optionOneBox == e.getSource()) {
            selectFirstRange();
        } else if (this.optionTwoBox == e.getSource()) {
            onOptionTwoChanged();
        } else if (this.compressBox == e.getSource()) {
            onCompressChanged();
        } else if (this.encryptBox == e.getSource()) {
            onEncryptChanged();
        } else if (this.zipBox == e.getSource()) {
            onZipChanged();
        }
    }

    // rangeType: 1 selection, 2 page, 3 document, 4 custom range
    void onFormatChanged() {
        // rangeType changes only while settings are bound; the last branch also covers the case
        // where no radio is selected, giving 1.
        if (this.config != null) {
            if (this.customRadio.isSelected()) {
                this.rangeText.setEnabled(true);
                this.rangeType = 4;
            } else if (this.documentRadio.isSelected()) {
                this.rangeText.setEnabled(false);
                this.rangeType = 3;
            } else if (this.pageRadio.isSelected()) {
                this.rangeText.setEnabled(false);
                this.rangeType = 2;
            } else {
                this.rangeText.setEnabled(false);
                this.rangeType = 1;
            }
        }
    }


    @Override
    protected void refreshView() {
        this.loadFromSource();
    }


    /**
     * Later steps override earlier ones, so the order matters: mode gating, range restore, feature
     * boxes, link and compress/encrypt state, then the read-only, option and lock overrides, and
     * finally the zip fields.
     */
    void loadFromSource() {
        this.selectionRadio.setSelected(false);
        this.pageRadio.setSelected(false);
        this.documentRadio.setSelected(false);
        this.customRadio.setSelected(false);
        this.rangeText.setEnabled(false);

        // Mode picks which of the two option boxes the user may change; the other is disabled here
        // and may be disabled again by later overrides.
        if (this.mode == 1) {
            this.optionOneBox.setEnabled(true);
            this.optionTwoBox.setEnabled(false);
        } else if (this.mode == 2) {
            this.optionOneBox.setEnabled(false);
            this.optionTwoBox.setEnabled(true);
        } else {
            this.optionTwoBox.setEnabled(false);
            this.optionOneBox.setEnabled(false);
        }

        if (!this.allowDocumentRange) {
            this.documentRadio.setEnabled(false);
        }

        if (this.config != null) {
            // A stored type outside 1 to 4 selects no radio and keeps that value in rangeType.
            this.rangeType = this.config.getPageRangeType();
            if (this.rangeType == 1) {
                this.selectionRadio.setSelected(true);
            } else if (this.rangeType == 2) {
                this.pageRadio.setSelected(true);
            } else if (this.rangeType == 3) {
                // A stored document range is downgraded to the selection range when document
                // ranges are not allowed, and rangeType follows so that applySettings writes 1.
                if (!this.allowDocumentRange) {
                    this.selectionRadio.setSelected(true);
                    this.rangeType = 1;
                } else {
                    this.documentRadio.setSelected(true);
                }
            } else if (this.rangeType == 4) {
                this.customRadio.setSelected(true);
                this.rangeText.setEnabled(true);

                // The text field keeps whatever it held before when the stored range is null or
                // empty.
                if (!OZ.isNullOrEmpty(this.config.getPageRange())) {
                    this.rangeText.setText(this.config.getPageRange());
                    this.customRadio.setSelected(true);
                }
            }
        }

        // Non-extended mode shows every feature checked and locked; because transferSettings skips
        // disabled boxes, the flag fields then keep their current values.
        if (!this.extendedMode) {
            this.setAllSelected(true);
            this.setAllEnabled(false);
        } else {
            this.outlinesBox.setSelected(this.config.getOutlinesFlag());
            this.annotationsBox.setSelected(this.config.getAnnotationsFlag());
            this.commentsBox.setSelected(this.config.getCommentsFlag());
            this.hyperlinksBox.setSelected(this.config.getHyperlinksFlag());
            this.bookmarksBox.setSelected(this.config.getBookmarksFlag());
            this.thumbnailsBox.setSelected(this.config.getThumbnailsFlag());
            this.formsBox.setSelected(this.config.getFormsFlag());
            this.fontsBox.setSelected(this.config.getFontsFlag());
            this.metadataBox.setSelected(this.config.getMetadataFlag());
            this.attachmentsBox.setSelected(this.config.getAttachmentsFlag());
            this.layersBox.setSelected(this.config.getLayersFlag());
            this.imagesBox.setSelected(this.config.getImagesFlag());
        }

        // Only the option allowed by mode is restored from the settings; the other keeps its
        // previous checked state.
        if (this.mode == 1) {
            this.optionOneBox.setSelected(this.config.isOptionOneChecked());
        } else if (this.mode == 2) {
            this.optionTwoBox.setSelected(this.config.isOptionTwoChecked());
        }

        this.notesBox.setSelected(this.config.getNotesFlag());

        updateLinkOptions();

        // When compression is supported, formats matching the listed names only lose the compress
        // box; the encrypt box is left in its current state in that branch.
        if (this.config.isCompressSupported()) {
            // compress and encrypt are not offered for ozd and image formats
            if (0 < config.getExportFormat().indexOf("ozd")
                    || 0 < config.getExportFormat().indexOf("jpg")
                    || 0 < config.getExportFormat().indexOf("png")
                    || 0 < config.getExportFormat().indexOf("gif")) {
                this.compressBox.setEnabled(false);
            } else {
                boolean compressed = false;
                // Locked settings force encrypt and compress off and disabled; otherwise encrypt
                // follows the settings, and compress follows them only when encrypt is off,
                // keeping the two exclusive on load.
                if (this.locked) {
                    this.encryptBox.setEnabled(false);
                    this.encryptBox.setSelected(false);
                } else {
                    this.encryptBox.setEnabled(true);
                    this.encryptBox.setSelected(this.config.isEncrypt());
                }
                if (!this.locked) {
                    if (this.config.isEncrypt()) {
                        this.compressBox.setSelected(false);
                    } else {
                        compressed = this.config.isCompress();
                        this.compressBox.setSelected(compressed);
                    }
                }
                if (this.locked) {
                    this.compressBox.setEnabled(false);
                    this.compressBox.setSelected(false);
                } else {
                    this.compressBox.setEnabled(true);
                }

                // A loaded compressed state (with an unfixed range) disables range and feature
                // controls, matching what onCompressChanged does when the box is checked by hand.
                if (compressed && !config.isRangeFixed()) {
                    this.enableRangeControls(!compressed);
                    this.setAllEnabled(!compressed);
                    this.getCallback().installEscapeKey();
                }

            }
        } else {
            this.compressBox.setEnabled(false);
            this.encryptBox.setEnabled(false);
        }

        // Read-only clears and disables both options and both compress/encrypt boxes, overriding
        // any enabling above.
        if (this.readOnly) {
            this.optionOneBox.setEnabled(false);
            this.optionTwoBox.setEnabled(false);
            this.compressBox.setEnabled(false);
            this.compressBox.setSelected(false);
            this.encryptBox.setEnabled(false);
            this.encryptBox.setSelected(false);
        }

        // Either option being checked narrows the range choice, the same as the option handlers do
        // on click.
        if (this.optionTwoBox.isSelected() || this.optionOneBox.isSelected()) {
            enableRangeControls(false);
        }

        if (this.config.isOptionsLocked()) {
            this.optionTwoBox.setEnabled(false);
            this.optionOneBox.setEnabled(false);
        }

        // When zip is on, the stored password fills both fields so an unchanged apply passes the
        // equality check; the fields' enabled state is changed only in the off branch.
        boolean zipEnabled = config.isZipEnabled();
        if (zipEnabled) {
            this.zipBox.setSelected(true);
            this.zipPassword.setText(config.getZipPassword());
            this.zipPasswordConfirm.setText(config.getZipPassword());
        } else {
            this.zipBox.setSelected(false);
            this.zipPassword.setEnabled(zipEnabled);
            this.zipPasswordConfirm.setEnabled(zipEnabled);
        }
    }


    /**
     * Covers exactly the twelve content-feature boxes; notes, link, option, compress and encrypt
     * boxes are untouched.
     */
    void setAllSelected(boolean selected) {
        this.outlinesBox.setSelected(selected);
        this.annotationsBox.setSelected(selected);
        this.commentsBox.setSelected(selected);
        this.hyperlinksBox.setSelected(selected);
        this.bookmarksBox.setSelected(selected);
        this.thumbnailsBox.setSelected(selected);
        this.formsBox.setSelected(selected);
        this.fontsBox.setSelected(selected);
        this.metadataBox.setSelected(selected);
        this.attachmentsBox.setSelected(selected);
        this.layersBox.setSelected(selected);
        this.imagesBox.setSelected(selected);
    }


    /**
     * Same twelve boxes as setAllSelected, switching only enabled state.
     */
    void setAllEnabled(boolean enabled) {
        this.outlinesBox.setEnabled(enabled);
        this.annotationsBox.setEnabled(enabled);
        this.commentsBox.setEnabled(enabled);
        this.hyperlinksBox.setEnabled(enabled);
        this.bookmarksBox.setEnabled(enabled);
        this.thumbnailsBox.setEnabled(enabled);
        this.formsBox.setEnabled(enabled);
        this.fontsBox.setEnabled(enabled);
        this.metadataBox.setEnabled(enabled);
        this.attachmentsBox.setEnabled(enabled);
        this.layersBox.setEnabled(enabled);
        this.imagesBox.setEnabled(enabled);
    }


    /**
     * Checking or unchecking option one always resets the range to the selection (rangeType 1),
     * then disables the range controls while option one is checked and re-enables them when it is
     * cleared.
     */
    void selectFirstRange() {
        this.rangeType = 1;

        this.selectionRadio.setSelected(true);
        this.pageRadio.setSelected(false);
        this.documentRadio.setSelected(false);
        this.customRadio.setSelected(false);

        boolean rangeEnabled = !this.optionOneBox.isSelected();
        enableRangeControls(rangeEnabled);
    }


    /**
     * Option two only toggles the range controls and leaves the chosen range as it is.
     */
    void onOptionTwoChanged() {
        boolean rangeEnabled = !this.optionTwoBox.isSelected();
        enableRangeControls(rangeEnabled);
    }


    /**
     * Checking compress clears encrypt; because setSelected does not fire an ActionEvent,
     * onEncryptChanged does not run as a result. Unless the range is fixed, range and (in extended
     * mode) feature controls are disabled while compressed, and the dialog either installs the
     * escape key or resets its primary and secondary pages.
     */
    void onCompressChanged() {
        boolean enabled = this.compressBox.isSelected();

        if (enabled) {
            this.encryptBox.setSelected(false);
        }

        if (!this.config.isRangeFixed()) {
            this.enableRangeControls(!enabled);
            if (this.extendedMode) {
                this.setAllEnabled(!enabled);
            }
            this.updateLinkOptions();

            TabbedPageDialog dlg = this.getCallback();
            if (enabled) {
                dlg.installEscapeKey();
            } else {
                dlg.setSecondaryPage(null);
                dlg.setPrimaryPage(null);
            }
        }

        // Runs whether or not the range is fixed, keeping the secondary tab's password field in
        // step with the compress box.
        syncSecondaryPanel(enabled);
    }

    /**
     * Disabling turns off all four radios and the text field. Enabling turns on the radios, but
     * the document radio only when allowed, and the text field only when the custom radio is
     * selected. For example, enabled true with allowDocumentRange false leaves the document radio
     * disabled.
     */
    void enableRangeControls(boolean enabled) {
        this.selectionRadio.setEnabled(enabled);
        this.pageRadio.setEnabled(enabled);
        this.documentRadio.setEnabled(enabled && this.allowDocumentRange);
        if (!enabled || (enabled && this.allowDocumentRange)) {
            this.documentRadio.setEnabled(enabled);
        }
        this.customRadio.setEnabled(enabled);
        if (!enabled || this.customRadio.isSelected()) {
            this.rangeText.setEnabled(enabled);
        }
    }


    /**
     * Only when the dialog has at least two pages and page index 1 is a ZipTab with a password
     * field; that field is disabled while passwordEnabled is true and enabled otherwise.
     */
    void syncSecondaryPanel(boolean passwordEnabled) {
        TabbedPageDialog dlg = this.getCallback();

        if (dlg.getPageCount() > 1) {
            OptionPanelBase secondaryPage = dlg.getPage(1);
            if (secondaryPage instanceof ZipTab) {
                if (((ZipTab) secondaryPage).passwordField != null) {
                    ((ZipTab) secondaryPage).passwordField.setEnabled(!passwordEnabled);
                }
            }
        }
    }


    /**
     * Checking encrypt clears compress without triggering onCompressChanged. The range, feature
     * and link updates run only when the range is not fixed and the dialog reports isCancelled,
     * and the controls are enabled exactly when encrypt is checked.
     */
    void onEncryptChanged() {
        boolean enabled = encryptBox.isSelected();
        if (enabled) {
            this.compressBox.setSelected(false);
        }

        TabbedPageDialog dlg = this.getCallback();
        if (!this.config.isRangeFixed() && dlg.isCancelled()) {
            this.enableRangeControls(enabled);
            if (this.extendedMode) {
                this.setAllEnabled(enabled);
            }
            this.updateLinkOptions();

            if (enabled) {
                dlg.setSecondaryPage(null);
                dlg.setPrimaryPage(null);
            }
        }
    }


    @Override
    public void keyPressed(KeyEvent e) {
    }


    @Override
    public void keyTyped(KeyEvent e) {
    }


    @Override
    public void keyReleased(KeyEvent e) {
    }


    /**
     * Both password fields follow the zip box; their contents are kept when they are disabled.
     */
    void onZipChanged() {
        boolean enabled = this.zipBox.isSelected();
        this.zipPassword.setEnabled(enabled);
        this.zipPasswordConfirm.setEnabled(enabled);
    }



    /**
     * Needed before applySettings whenever the custom range is selected, since that path reads the
     * renderer's document and the pending result through this field.
     */
    public void setSource(DocumentView source) {
        this.source = source;
    }


    /** The export options this tab edits: applySettings writes into them, the view is loaded from them. */
    public void bindOptions(PageSettings config) {
        this.config = config;
    }


    /**
     * Returns the same instance passed to bindOptions, or null if none was bound.
     */
    public PageSettings getSettings() {
        return this.config;
    }


    /**
     * Link options are offered only when the format exactly equals one of eight entries of
     * FORMAT_EXTENSIONS (indexes 0, 2, 3, 6, 8, 14, 15 and 23); otherwise both boxes are disabled
     * and keep whatever checked state they had.
     */
    private void updateLinkOptions() {
        if (this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(0)) || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(23))
                || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(3))
                || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(8))
                || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(2))
                || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(15))
                || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(14))
                || this.config.getExportFormat().equals(ExportOptions.FORMAT_EXTENSIONS.get(6))) {

            // The URL link option is always enabled for these formats and restored from the
            // settings.
            this.linkUrlBox.setSelected(this.config.isLinkUrl());
            this.linkUrlBox.setEnabled(true);

            // A match here means the name occurs after the first character of the format string;
            // in that case the TOC box is disabled without changing its checked state.
            if (0 < config.getExportFormat().indexOf("xls")
                    || 0 < config.getExportFormat().indexOf("xlsx")
                    || 0 < config.getExportFormat().indexOf("mht")
                    || 0 < config.getExportFormat().indexOf("svg")) {
                this.linkTocBox.setEnabled(false);
            } else {
                this.linkTocBox.setSelected(this.config.isLinkToc());
                this.linkTocBox.setEnabled(true);
            }
        } else {
            this.linkUrlBox.setEnabled(false);
            this.linkTocBox.setEnabled(false);
        }
    }

}
