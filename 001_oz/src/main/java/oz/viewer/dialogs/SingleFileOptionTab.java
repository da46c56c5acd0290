/*
 * Offers one checkbox that maps to the wrap flag of SvgSettings. refreshView locks the box when
 * the common options page has its compress box on, and ticks it when the flag is already set.
 * applySettings writes the box state straight back and always returns true.
 */
package oz.viewer.dialogs;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oz.viewer.resource.ResourceLoader;
import oz.viewer.settings2.SvgSettings;
import oz.viewer.form.ViewerUtil;
import oz.viewer.ui.support.PanelHandler;

public class SingleFileOptionTab extends OptionPanelBase {

	private SvgSettings settings;
	public JCheckBox saveOneFileCheck;
	/**
	 * Widens the panel by 130 pixels for ja_JP, making it 490 wide instead of 360.
	 */
	int labelOffset = 0;

	public SingleFileOptionTab(SvgSettings settings) {
		super(8);
		this.settings = settings;
		if(ResourceLoader.language.equalsIgnoreCase("ja_JP"))
			this.labelOffset=130;
		else
			this.labelOffset=0;
		new PanelHandler(this);
		JPanel jpanel = new JPanel();
		jpanel.setLayout(null);
		jpanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label1")));
		jpanel.setBounds(7, 5, 360+labelOffset,50);
		add(jpanel);


		saveOneFileCheck = new JCheckBox();
		saveOneFileCheck.setText(ViewerUtil.localize("tiff.save.option.save.one.file"));
		saveOneFileCheck.setBounds(30, 22, 200, 20);
		jpanel.add(saveOneFileCheck);
	}

	@Override
	public boolean applySettings() {
		onChange(true);
		if(saveOneFileCheck.isSelected()){
			settings.setWrapEnabled(true);
		}else{
			settings.setWrapEnabled(false);
		}
		return true;
	}


	public void onChange(boolean flag) {
	}


	@Override
	protected String getTabTitle() {
		return ViewerUtil.localize("svg.save.option.tab.title");
	}



	@Override
	protected void refreshView() {

		// Panel 0 of the callback is assumed to be a CommonOptionsPanel; when its compress box is
		// on, the single-file option is disabled.
		boolean allInSinglePage=((CommonOptionsPanel)getCallback().getPage(0)).compressBox.isSelected();
		this.saveOneFileCheck.setEnabled(!allInSinglePage);
		// Only ticks the box and never clears it, so a box left ticked by an earlier refresh stays
		// ticked even when the flag is false.
		if(settings.isWrapEnabled()){
			this.saveOneFileCheck.setSelected(true);
		}
		onChange(false);
	}

}
