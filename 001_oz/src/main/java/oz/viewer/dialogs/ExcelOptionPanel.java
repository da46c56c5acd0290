package oz.viewer.dialogs;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.settings2.ExcelSettings;

/**
 * The sheet display tab of Excel saving (gridlines, headings, shrink to fit, zoom ratio). It sits
 * beside ExcelOptionTab, which reaches overrideCheck and fitWidthCheck through the parent tabs.
 */
public class ExcelOptionPanel extends OptionPanelBase
{
	private final ExcelSettings settings;
	JCheckBox gridCheck;
	public JCheckBox fitWidthCheck;
	public JCheckBox overrideCheck;
	JTextField ratioField;

	public ExcelOptionPanel(ExcelSettings settings, boolean showSaveOnly, boolean isPdf, boolean isXlsx)
	{
		super(3);
		this.settings = settings;
		int offset = ResourceLoader.language.equalsIgnoreCase("ja_JP") ? 130 : 0;

		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(null);
		displayPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.labe131")));
		displayPanel.setBounds(7, 0, 365 + offset, 70);
		add(displayPanel);
		gridCheck = new JCheckBox(ViewerUtil.localize("excel.option.dlg.labe132"));
		gridCheck.setBounds(13, 15, 300, 20);
		displayPanel.add(gridCheck);
		fitWidthCheck = new JCheckBox(ViewerUtil.localize("excel.option.dlg.label37"));
		fitWidthCheck.setBounds(13, 40, 300, 20);
		displayPanel.add(fitWidthCheck);

		JPanel textPanel = new JPanel();
		textPanel.setLayout(null);
		textPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.labe133")));
		textPanel.setBounds(7, 75, 365 + offset, 45);
		add(textPanel);
		overrideCheck = new JCheckBox(ViewerUtil.localize("excel.option.dlg.labe134"));
		overrideCheck.setBounds(13, 15, 300, 20);
		textPanel.add(overrideCheck);

		JPanel ratioPanel = new JPanel();
		ratioPanel.setLayout(null);
		ratioPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label35")));
		ratioPanel.setBounds(7, 125, 365 + offset, 45);
		add(ratioPanel);
		JLabel ratioLabel = new JLabel(ViewerUtil.localize("excel.option.dlg.label36"));
		ratioLabel.setBounds(13, 15, 120, 20);
		ratioPanel.add(ratioLabel);
		ratioField = new JTextField();
		ratioField.setBounds(140, 15, 60, 20);
		ratioLabel.setLabelFor(ratioField);
		ratioPanel.add(ratioField);
	}

	@Override
	public boolean applySettings()
	{
		settings.setPrintGridlines(gridCheck.isSelected());
		settings.setPrintHeadings(fitWidthCheck.isSelected());
		settings.setShrinkToFit(overrideCheck.isSelected());
		settings.applyScalePercentage(ratioField.getText());
		return true;
	}

	@Override
	protected String getTabTitle()
	{
		return ViewerUtil.localize("excel.option.dlg.tab.title");
	}

	@Override
	protected void refreshView()
	{
		gridCheck.setSelected(settings.isPrintGridlines());
		fitWidthCheck.setSelected(settings.isPrintHeadings());
		overrideCheck.setSelected(settings.isShrinkToFit());
		ratioField.setText(settings.getScalePercentage() > 0 ? String.valueOf(settings.getScalePercentage()) : "");
	}
}
