/*
 * A band that embeds another layout as a sub-report, named by SUBREPORTNAME and fed by a master
 * band named by MASTER. Properties pass first through the base band's setProperty and getProperty.
 * resolveSubreport binds the named group from the document and clones it when it is shared.
 * layoutBands then lays that layout out under the master band when one is found, otherwise under
 * this band's parent. The find, place and has helpers forward field queries to the bound layout
 * and do nothing while none is bound.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;

public class SubReportShape extends BaseBand {

	public SubReportShape(ShapeContext parent) {
		super(parent);
		setTypeCode(77);
		this.masterName = "";
		this.subreportName = "";
		this.templateName = "";
		this.fileName = "";
		this.fileType = "";
		subreport = null;
		forceNewPage = true;
		fixedMaster = false;
		templateFixed = false;
	}

	/**
	 * The copy shares the source's bound sub-report layout object rather than resolving its own.
	 */
	public SubReportShape(SubReportShape other, ShapeContext parentctx) {
		super(other, parentctx);
		this.masterName = other.masterName;
		this.subreportName = other.subreportName;
		subreport = other.subreport;
		fixedMaster = other.fixedMaster;
		templateName = other.templateName;
		fileName = other.fileName;
		fileType = other.fileType;
		templateFixed = other.templateFixed;
	}

	@Override
	public ShapeComponent copy(ShapeContext parentctx) {
		return new SubReportShape(this, parentctx);
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getMasterName() {
		return masterName;
	}

	/** Name of the band in the owning layout that supplies this sub-report's data (its MASTER). */
	public String getTargetBandName() {
		return masterName;
	}

	public void setSubreportName(String subreportName) {
		this.subreportName = subreportName;
	}

	public String getSubreportName() {
		return subreportName;
	}

	/**
	 * Property names are matched case-sensitively; only the FIXEDMASTER value is compared ignoring
	 * case.
	 */
	@Override
	public boolean setProperty(String name, String value) {
		if (super.setProperty(name, value))
			return true;
		if (name.equals("MASTER"))
			setMasterName(value);
		else if (name.equals("SUBREPORTNAME"))
			setSubreportName(value);
		else if (name.equals("FIXEDMASTER"))
			setFixedMaster(OZ.compareIgnoreCase(value, "true") == 0);
		else if (name.equals("SUBREPORTTEMPLATENAME"))
			setTemplateName(value);
		else
			return false;
		return true;
	}

	public ShapeLayout getSubreport() {
		return subreport;
	}

	void setSubreport(ShapeLayout subreport) {
		this.subreport = subreport;
	}

	public void setFixedMaster(boolean fixed) {
		fixedMaster = fixed;
	}

	public boolean isFixedMaster() {
		return fixedMaster;
	}

	@Override
	public Object getProperty(String name) {
		Object result = super.getProperty(name);
		// OZ.lock is the marker for an unhandled name; any other result from the base class wins,
		// and names unknown here return the marker too.
		if (result != OZ.lock)
			return result;
		else if (name.equals("MASTER"))
			return getMasterName();
		else if (name.equals("SUBREPORTNAME"))
			return getSubreportName();
		else if (name.equals("FIXEDMASTER"))
			return isFixedMaster();
		else if (name.equals("SUBREPORTTEMPLATENAME"))
			return getTemplateName();
		else
			return OZ.lock;
	}

	/**
	 * Returns null when no sub-report has been bound yet.
	 */
	public DataSourceHandle findSubItem(String s, String s1, String s2) {
		if (subreport != null)
			return subreport.findField(s, s1, s2);
		else
			return null;
	}

	public void placeSubItem(String fieldName, String s1, int ii, int jj,
			int cc, int rr) {
		if (subreport != null)
			subreport.updateFields(fieldName, s1, ii, jj, cc, rr, "");
	}

	public boolean hasSubItem(String s, String s1) {
		if (subreport != null)
			return subreport.containsField(s, s1, "");
		else
			return false;
	}

	@Override
	public void resolveSubreport() {
		// A sub-report is bound only when a name is set and the document's report type is 1;
		// otherwise the field keeps its previous value.
		if (subreportName.length() != 0) {
			if (document.getReportType() == 1) {
				subreport = document.findGroup(subreportName);
				if (subreport != null) {
					if (subreport.isShared()) {
						// a shared layout is cloned so this band gets its own instance
						subreport = (ShapeLayout) subreport.copy();
						document.addChild((ShapeComponent) subreport);
						// The fresh copy is added to the document and resolved itself, so nested
						// sub-reports inside it get bound as well.
						subreport.resolveSubreport();
					}
					subreport.bindAggregator(this);
				}
			}
		}
	}

	@Override
	public void layoutBands(ShapeContext ctx, StringMap params) {
		if (subreport != null) {
			BaseBand parent = null;
			if (getParent() != null)
				parent = getParent().findLayoutOwner().findBand(masterName);
			if (parent == null)
				subreport.layoutBands(getParent(), params);
			else {
				String umdField = "";
				ObjectList bands = subreport.getBands();
				for (int ii = 0; ii < bands.length(); ii++) {
					BaseBand band = (BaseBand) bands.elementAt(ii);
					if (band.getTypeCode() == 4) {
						umdField = "";
						if (!OZ.isNullOrEmptyText(umdField)) {
							((DataBandShape) band).setUmdFieldList(umdField);
							((DataBandShape) band).hidden = true;
						}
					}
				}
				// With a master found, the sub-layout is laid out against that band instead of
				// this band's parent.
				subreport.layoutBands(parent, params);
			}
		}
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setFileInfo(String fileName, String fileType) {
		this.fileName = fileName;
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setTemplateFixed(boolean templateFixed) {
		this.templateFixed = templateFixed;
	}

	public boolean isTemplateFixed() {
		return templateFixed;
	}

	protected boolean fixedMaster;
	protected String masterName;
	protected String subreportName;
	ShapeLayout subreport;
	protected String templateName;
	protected boolean templateFixed;
	protected String fileName;
	protected String fileType;
}
