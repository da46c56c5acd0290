package oz.viewer.settings2;

/**
 * Header and footer settings.
 *
 *
 */
public class XlsxSettings extends ExcelSettings {

	/**
	 * Header text.
	 */
	private String headerText;

	/**
	 * Footer text.
	 */
	private String footerText;

	/**
	 * Sheet name.
	 */
	private String sheetName;

	/**
	 * Trailer text.
	 */
	private String trailerText;

	/**
	 * Create header/footer settings.
	 *
	 * @param context Viewer context.
	 */
	public XlsxSettings(ViewerContext context) {
		super(context);
		// The fields are set to empty strings before resetDefaults runs, so callers can call
		// length() on getSheetNameStub() without a null check.
		headerText = "";
		footerText = "";
		sheetName = "";
		trailerText = "";
		resetDefaults();
	}

	/**
	 * Set the header text.
	 *
	 * @param headerText Header text stub.
	 */
	@Override
	public void setHeaderStub(String headerText) {
		this.headerText = headerText;
	} // setHeaderStub

	/**
	 * Get the header text.
	 *
	 * @return header text.
	 */
	@Override
	public String getHeaderStub() {
		return headerText;
	} // getHeaderStub

	/**
	 * Set the footer text.
	 *
	 * @param footerText Footer text stub.
	 */
	@Override
	public void setFooterStub(String footerText) {
		this.footerText = footerText;
	} // setFooterStub

	/**
	 * Get the footer text.
	 *
	 * @return footer text
	 */
	@Override
	public String getFooterStub() {
		return footerText;
	} // getFooterStub

	/**
	 * Set the sheet name.
	 *
	 * @param sheetName sheet name text stub.
	 */
	@Override
	public void setSheetNameStub(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * Get the xlsx open password (xlsx.openpassword); empty when none is set, and then the workbook is
	 * written unencrypted.
	 */
	@Override
	public String getSheetNameStub() {
		return sheetName;
	}

	@Override
	public void setTrailerStub(String trailerStub) {
		this.trailerText = trailerStub;
	}

	@Override
	public String getTrailerStub() {
		return trailerText;
	}

	/**
	 * Make a copy of these header/footer settings.
	 *
	 * @param that Destination header/footer settings.
	 */
	public void copyTo(XlsxSettings that) {
		// The base fields are copied first. This overload takes an XlsxSettings, so a call
		// typed as PageSettings goes to the ExcelSettings override and skips these four texts.
		super.copyTo(that);
		that.headerText = headerText;
		that.footerText = footerText;
		that.sheetName = sheetName;
		that.trailerText = trailerText;
	} // copyTo
} // class XlsxSettings
