/*
 * Supplies the English text for a viewer's user interface as a Java resource bundle: menu labels,
 * tooltips, dialog captions, progress and error messages, and a few image file names, each looked
 * up by a string key. Callers reach it through ResourceBundle.getBundle with the base name
 * resource.Message. Because the class name has no locale suffix, it acts as the base bundle that
 * locale-specific variants fall back to. The inherited ListResourceBundle machinery calls
 * getContents on the first lookup, copies the key/value pairs into its own map, and answers every
 * later getString or getObject from that map. Keys come in two styles, dotted names and numeric
 * codes, and both share one flat namespace, so a key must be unique across both styles.
 */
package resource;

import java.util.ListResourceBundle;

/**
 * Adds no state or behavior beyond the table; key lookup, key enumeration and chaining to parent
 * bundles all come from ListResourceBundle. ResourceBundle.getBundle creates the instance
 * reflectively, which relies on the public no-argument constructor the class gets by default.
 */
public class Message extends ListResourceBundle {
	/**
	 * Returns the shared static table itself rather than a fresh array, so writing into a returned
	 * row changes what every later caller of this method sees. The lookup map that
	 * ListResourceBundle has already built keeps its own references and is not altered. Each row
	 * must be a two-element array holding a String key and a non-null value. Otherwise the
	 * library's map building fails on the first lookup, with a ClassCastException for a non-String
	 * key or a NullPointerException for a null key or value.
	 */
	@Override
	public Object[][] getContents() {
		// Because the field is static, every instance of this bundle hands out the same array.
		// Final fixes only the reference; the rows inside stay writable.
		return contents;

	}

	/**
	 * Row order does not matter for lookup except where a key repeats. The library puts rows into
	 * its map in order, so a later row with the same key replaces an earlier one. Keys such as
	 * save.path.label, 1338, 1339 and 1336 each appear twice with identical text, so the result is
	 * the same whichever row wins. Escapes are resolved at compile time: \n gives a line break in
	 * values such as 21 and 57602, and the doubled backslash in 44924 gives a single backslash.
	 * The pieces of 61052 are joined into one constant at compile time. Swing renders a label
	 * string that starts with <HTML> as HTML. An empty value, as under 61159, is returned as-is by
	 * getString, whereas an absent key raises MissingResourceException once the parent bundles are
	 * exhausted.
	 */
	static final Object[][] contents = {
			{ "file.List.label", "Save as type" }, { "export.List.label", "Destination" },
			{ "save.path.label", "Save to" }, { "file.menu.label", "File(F)" }, { "open.label", "Open(O)" },
			{ "save.label", "Save(S)" }, { "print.label", "Print(P)" }, { "close.label", "Close(C)" },
			{ "allClose.label", "Close all(F)" }, { "exit.label", "Exit(X)" }, { "view.menu.label", "View" },
			{ "edit.menu.label", "Tools(T)" }, { "hand.mode.label", "Hand Tool" },
			{ "edit.mode.label", "Edit Tool" }, { "textselect.mode.label", "Text Select tool" },
			{ "comment.mode.label", "Comment Tool" }, { "tree.label", "Show tree" },
			{ "thumbnail.label", "Show thumbnail" }, { "page.label", "Page setup" },
			{ "realSize.label", "Show realsize" }, { "screen.label", "Show fit to frame" },
			{ "width.label", "Show fit to width" }, { "contents.label", "Show fit to contents" },
			{ "pirntWidth.label", "Show print size" }, { "hand.popup.page.display.label", "Page display" },
			{ "singlePage.label", "Single page" }, { "singlePageContinuous.label", "Single page continuous" },
			{ "continuous.label", "Continuous" }, { "help.menu.label", "Help(H)" }, { "help.label", "Help" },
			{ "info.label", "About(A)..." },

			// TOOLTIP //

			{ "open.tooltip", "Open" }, { "save.tooltip", "Save" }, { "tohori.tooltip", "Inverse Paper" },
			{ "tovert.tooltip", "Inverse Paper" }, { "single_fittoframe.tooltip", "Single Page Fit Screen" },
			{ "continuous_fittowidth.tooltip", "Single Page Continuous Fit Width" },
			{ "print.tooltip", "Print the report" }, { "searchParam.tooltip", "Refresh" }, { "ozd.tooltip", "Save OZD" },
			{ "pdf.tooltip", "Save PDF" }, { "xls.tooltip", "Save XLS" }, { "nxl.tooltip", "Save NXL" },
			{ "cell.tooltip", "Save CELL" }, { "doc.tooltip", "Save DOC" }, { "ppt.tooltip", "Save PPT" },
			{ "html.tooltip", "Save HTML" }, { "csv.tooltip", "Save CSV" }, { "txt.tooltip", "Save TXT" },
			{ "jpg.tooltip", "Save JPG" }, { "png.tooltip", "Save PNG" }, { "gif.tooltip", "Save GIF" },
			{ "tif.tooltip", "Save TIF" }, { "svg.tooltip", "Save SVG" }, { "hml.tooltip", "Save HML" },
			{ "hml97.tooltip", "Save HML97" }, { "mail.tooltip", "Send MAIL" }, { "mht.tooltip", "Save MHT" },
			{ "info.tooltip", "About" }, { "help.tooltip", "Help" }, { "exit.tooltip", "Exit" },
			{ "etc.tooltip", "Etc" }, { "close.tooltip", "Close the report" },
			{ "closeall.tooltip", "Close all the report" }, { "small.tooltip", "Zoom out" },
			{ "big.tooltip", "Zoom in" }, { "normal.tooltip", "Zoom reset" }, { "pagesetup.tooltip", "Page setup" },
			{ "fullUp.tooltip", "Move to the first page horizontally" },
			{ "up.tooltip", "Move to the previous page horizontally" },
			{ "down.tooltip", "Move to the next page horizontally" },
			{ "fullDown.tooltip", "Move to the last page horizontally" },
			{ "fullLeft.tooltip", "Move to the first page vertically" },
			{ "left.tooltip", "Move to the first page vertically" },
			{ "right.tooltip", "Move to the previous page vertically" },
			{ "fullRight.tooltip", "Move to the last page vertically" }, { "tree.tooltip", "Show report tree" },
			{ "page.tooltip", "Page coordinate window" }, { "refresh.tooltip", "Report refresh" },
			{ "parameter.tooltip", "Input parameter" }, { "memo.tooltip", "Add memo" },
			{ "line.tooltip", "Add line" }, { "arrow.tooltip", "Add arrow" }, { "rect.tooltip", "Add rectangle" },
			{ "circle.tooltip", "Add circle" }, { "checkmark.tooltip", "Add checkmark" }, { "data.tooltip", "Save data" },
			{ "find.tooltip", "Search..." }, { "copyinputxml.tooltip", "Copy input data (xml)" },
			// 레포트 데이터 json 저장
			{ "copyinputjson.tooltip", "Copy input data (json)" },
			// 전자장표 통장인쇄
			{ "bankBookPrint.tooltip", "Bankbook print" },

			{ "ID_REPORT_CLOSE", "Close the report" },

			{ "firstpage.tooltip", "ove to the previous most page" }, { "previouspage.tooltip", "Move to the previous page" },
			{ "nextpage.tooltip", "Move to the next page vertically" },
			{ "lastpage.tooltip", "Move to the next most page" },

			{ "hand.mode.tooltip", "Hand tool" }, { "edit.mode.tooltip", "Edit tool" },
			{ "textselect.mode.tooltip", "Text Select tool" }, { "pen.tooltip", "pen" },
			{ "hpen.tooltip", "highlight pen" }, { "eraserpen.tooltip", "eraser" }, { "clear.tooltip", "clear all" },
			{ "pen.size.tooltip", "pen thick" }, { "pen.color.tooltip", "pen color" },
			{ "input.mode.tooltip", "input mode" }, { "comment.mode.tooltip", "comment mode" },

			{ "export.msg.confirm", " is exist. \n replace?" }, { "export.msg.confirm.title", "confirm saveas" },

			// Start Basic message section
			{ "128", "Report Viewer" }, { "32901", "Data has been copied to clipboard." },

			{ "61081", "Year" }, { "61082", "Quarter" }, { "61083", "Month" }, { "61084", "Day" },

			// Printing Progress Dialog
			{ "61069", "Data inquiry start time:" }, { "61070", "Data inquiry end time:" },
			{ "61071", "Binding start time:" }, { "61072", "Binding end time:" },
			{ "61075", "Template creation start time:" }, { "61076", "Template end time:" },
			{ "61077", "Export start time:" }, { "61078", "Export end time:" },

			{ "61023", "Successfully created cache in the local machine." },
			{ "61024", "Reading cached report form from local." }, { "61025", "Creating report template." },
			{ "61026", "Reading cached." }, { "61027", "Preparing server connection." },
			{ "61028", "Successfully connected with the server." }, { "61029", "Reading report form from remote server." },
			{ "61030", "Reading the data from server." }, { "61031", "Report template creation information" },
			{ "61032", "Generating the report." }, { "61033", "Ready" }, { "61034", "Opening OZD file." },
			{ "61035", "Binding the report." },

			// Error
			{ "61036", "Message" }, { "26", "Cannot open file. Invalid encryption module." },

			// Error Message

			{ "61125", "Parameter" }, { "61126", "Invalid RGB value." }, { "61127", "Invalid Zoom value." },
			{ "62021", "Invalid Quality value." }, { "61128", "Invalid number of the child reports." },
			{ "61129", "Invalid refresh period value." }, { "61130", "Invalid page range." },
			{ "61131", "Invalid copy number." }, { "61132", "Invalid copies per page for handout printing." },
			{ "61133", "Invalid print spool number." }, { "61134", "Invalid width value in window frame." },
			{ "61135", "Invalid height value in window frame." }, { "61136", "Invalid Window X coordinate." },
			{ "61137", "Invalid Window Y coordinate." }, { "61138", "Invalid icon size parameter." },
			{ "61139", "Parameter has Non-numeric value." }, { "61140", "Invalid page margin setup." },

			{ "61038", "Failed to load libraries. \n The program may not work properly." },

			// Resource messages

			{ "61121", "Message code is not exist in the resource." }, { "61114", ",./?_" },

			// For New OZ Report Viewer Dialog

			{ "60012", "Notice" }, { "60013", "There is no date to show." },
			// For ReportConnectionDialog
			{ "61002", "Complete connection option check. " }, { "61005", "Creating report template.  " },
			{ "61006", "Receiving report form. " }, { "61007", "Receiving data module." },
			{ "61008", "Starting report binding." }, { "61009", "Received report form." },
			{ "61010", "Received data module. " }, { "61013", "Starting connection option check. " },

			// For ReportViewerDialog
			{ "61042", "OZ Report Viewer is processing." },
			// For Header of FileListTable

			{ "61159", "" }, { "61160", "" }, { "61161", "" }, { "61162", "" },

			// Tooltip1

			{ "32831", "Open" }, { "32784", "Move to the first page vertically" },
			{ "32785", "Move to the previous page vertically" }, { "32786", "Move to the next page vertically" },
			{ "32787", "Move to the last page vertically" }, { "32788", "Zoom reset" }, { "32789", "Zoom in" },
			{ "32790", "Zoom out" }, { "32791", "Page coordinate window" },
			{ "32792", "Move to the first page horizontally" }, { "32793", "Move to the previous page horizontally" },
			{ "32794", "Move to the next page horizontally" }, { "32795", "Move to the last page horizontally" },
			{ "32796", "Save" }, { "32798", "Save data" }, { "57602", "Close the current report\nClose" },
			{ "57607", "Print the current report\nPrint" }, { "57664", "About" }, { "57665", "Exit" },
			{ "32", "Bankbook print" },
			// Tooltip ID for toggleButton
			{ "32776", "Show report tree" }, { "32777", "Show report thumbnail" }, { "32888", "Page setup" },
			{ "32880", "Report refresh" }, { "32802", "Input parameter" }, { "32803", "Add memo" },
			{ "32804", "Add line" }, { "32805", "Add arrow" }, { "32806", "Add rectangle" },
			{ "32807", "Add circle" }, { "32808", "Add checkmark" }, { "32886", "Search" },
			// FOR TWO STATE BUTTON
			{ "62037", "Show console..." }, { "59152", "Move to the first page" },
			{ "59151", "Move to the previous page" }, { "59153", "Move to the next page" },
			{ "59154", "Move to the last page" }, { "31", "Inverse Paper" },

			// For Report Tab CONTEXT MENU

			{ "32833", "Close the report" }, { "32832", "Print the report" },

			// Print successfully finished
			{ "61111", "The print is successfully finished." },
			// print range invalid
			{ "92000", "Invalid print ragne" }, { "92001", "There is no print range." },
			{ "92002", "Invalid line range" }, { "92003", "There is no line range." },

			{ "61115", "Disk File" }, { "61117", "Mail" }, { "61152", "OZ Mail" }, { "61016", "User defined" },
			{ "61018", "Default print paper" },
			// Selected printer does not exist
			{ "61157", "Selected printer does not exist. Do you use default print?" },

			// PageSize is large so we cannot make a single image
			{ "61158", "The maximum size exceeds the manageable size." },

			// For IO Print

			{ "248", "n_rt1.gif" }, { "249", "n_rt2.gif" }, { "251", "n_lt1.gif" }, { "252", "n_lt2.gif" },
			{ "253", "n_tm1.gif" }, { "254", "n_tm2.gif" }, { "255", "n_u1.gif" }, { "256", "n_u2.gif" },
			{ "257", "n_lm1.gif" }, { "258", "n_lm2.gif" }, { "259", "n_l1.gif" }, { "260", "n_l2.gif" },
			{ "261", "n_r1.gif" }, { "262", "n_r2.gif" }, { "263", "n_rm1.gif" }, { "264", "n_rm2.gif" },
			{ "265", "n_lb1.gif" }, { "266", "n_lb2.gif" }, { "267", "n_rb1.gif" }, { "268", "n_rb2.gif" },
			{ "269", "n_bm1.gif" }, { "270", "n_bm2.gif" }, { "271", "n_d1.gif" }, { "272", "n_d2.gif" },

			{ "61181", "ANSI" }, { "61182", "Unicode" },

			{ "61183", "The server_baseline_datetime parameter value is in invalid format." },

			{ "5",
					"<HTML>Enter line ranges and/or line numbers separated by commas. For example, 1-3,5,12</HTML>" },
			{ "4",
					"<HTML>Enter line ranges and/or line numbers separated by blanks.  For example, 1,3 5 12</HTML>" },

			{ "60016", "Format" },

			{ "61052", "<HTML>"
					+ "<BR>Warnning: This computer program is protected by copyright law and<BR>international treaties."
					+ "<BR>Unauthorized reproduction or distribution of this program, or any" + "<BR>portion of it,"
					+ " may result in severe civil and criminal penalties,"
					+ "<BR>and will be prosecuted to the maximum extent possible under law.</HTML>" },

			{ "33", "By Report" },

			// following keys exist in OZProcessController

			{ "61074", "Printing end time:" }, { "61073", "Printing start time:" },

			{ "44924", "Select or input zoom size\\Zoom selection" },

			// following keys exist in ZoomFactor
			{ "61066", "All" },

			// following keys exist in Log Manager
			{ "61063", "Information" }, { "61064", "Debug" }, { "61065", "Error" },

			// for reportViwerBeanImp
			{ "61145", "Fail to create work folder." }, { "61146", "Application" }, { "61156", "Set the Sender's address." },

			// for print without preview
			{ "61040", "Preparing print or export without preview." },

			// Location mode for Edit Panel
			{ "61046", "Edit" }, { "61047", "Move" }, { "61048", "Input" }, { "61049", "Link" },

			// Combo box items for Edit Tool Panel
			{ "61053", "Rectangle" }, { "61054", "Ellipse" }, { "61067", "CheckMark" }, { "61055", "Line" },
			{ "61056", "Arrow" }, { "61057", "Chart" }, { "61058", "Memo label" }, { "61059", "Label" },
			{ "61060", "Barcode" }, { "61061", "2D barcode" }, { "61062", "Image" },

			// Resize mode for Edit Panel
			{ "61050", "Possible" }, { "61051", "Impossible" },

			// For exporting without preview
			{ "61043", "Printing is processing." }, { "61045", "Export is processing." }, { "61153", "Mail Sending is processing." },

			{ "61154", "Set the Server Address." }, { "61155", "Set the Receiver's address." },

			// "Infomation" columns for ConnectionOptionDialog
			{ "61079", "Save option" }, { "61120", "Save option" }, { "61119", "PDF save option" },
			{ "61118", "CSV save option" }, { "62028", "Nexcel Option" }, { "62029", "Nexcel Option(Advanced)" },
			{ "62039", "Cell Option" }, { "62040", "Cell Option(Advanced)" },

			{ "8", "Save PDF" }, { "9", "Save XLS" }, { "32894", "Save XLSX" }, { "10", "Save DOC" }, { "11", "Save OZD" },
			{ "12", "Save HTML" }, { "13", "Save PPT" }, { "14", "Save SVG" }, { "15", "Save TXT" },
			{ "16", "Save CSV" }, { "17", "Save TIF" }, { "18", "Save JPG" }, { "39", "Save PNG" }, { "40", "Save GIF" },
			{ "19", "Save HWP" }, { "20", "Send MAIL" }, { "22", "Save HML97" }, { "34", "Save MHT" }, { "38", "Save NXL" },

			{ "61113", "Completed the report template." }, { "59150", "Page Toolbar" },

			{ "21", "Do you want to save linked file? \nClcik [Yes] for saving or [No] for executing" },

			{ "60014", "OK" }, { "60015", "Cancel" }, { "60019", "Yes" }, { "60020", "No" },

			// File Options
			{ "password.label", "Password" }, { "password.label.text1", "Password" }, { "password.label.text2", "Password" },
			{ "password.label.text3", "Password" }, { "password.confirm.label", "Confirm password" },
			{ "password.confirm.label1", "Confirm" }, { "password.confirm.label2", "Verify Password" },
			{ "password.confirm.label3", "Verify Password" }, { "save.type.label", "Save mode" },
			{ "seperator.label", "Delimiter" }, { "userdefined.label", "User define" }, { "1211", "Use indentation" },
			{ "save.path.label", "Save to" }, { "find.label.text", "Browse..." }, { "save.method.label", "Save mode" },

			{ "encoding.label.text", "Encoding :" },

			{ "memo.add.possible.text", "Incude edits" }, { "1187", "Save all reports" }, { "1188", "Include Image" },
			{ "1223", "Save chart to image" },

			// Passowrd
			{ "1219", "Printing Allowed" }, { "master.password.confirm.text", "Verify Password" },
			{ "master.password.text", "Permissions Password" }, { "edit.protection.text", "Editing Restriction" },
			{ "user.password.confirm.text", "Verify Password" }, { "user.password.text", "Open Password" },
			{ "open.protection.text", "Open Restriction" }, { "open.protection.text2", "Restriction" },

			{ "61116", "Application program" },

			// Pdf Properties
			{ "keyword.text", "Keywords" }, { "subject.text", "Subject" }, { "writer.text", "Author" },
			{ "title.text", "Title" }, { "document.information.text", "Description(PDF Information)" },

			// About OZ Report 64 Viewer Bean
			{ "oz.reoprt.viewer.information.text", "About" }, { "product.information.text", "Product Info." },

			// Error Dialog
			{ "1265", "Error code:" }, { "1266", "General message:" }, { "1164_", "View detail" },
			{ "1267", "Detail message:" },

			// Page Option
			// margin
			{ "margin.text", "Margin" }, { "top.direction.text", "Top:" }, { "left.direction.text", "Left:" },
			{ "right.direction.text", "Right:" }, { "bottom.direction.text", "Bottom:" },
			{ "use.unit.text", "Unit" }, { "unit.text", "Unit:" }, { "margin.option.text", "Margin Option" },

			{ "1239__", "Use Default" }, { "1240_", "Auto adjust margin" },

			// Page option
			{ "page.information.text", "Option" },

			// Print
			// printer
			{ "print.text", "Print" }, { "printer.text", "Printer" }, { "name.text", "Name" },
			{ "1166_1", "Print to file" },

			// paper direction
			{ "paper.direction.text", "Paper orientation" }, { "1236", "Portrait" }, { "1237", "Landscape" },

			// multi documnets
			{ "multi.document.text", "Multi reports" }, { "1027", "Print all document" },
			// print range
			{ "print.range.text", "Print range" }, { "1028", "All" }, { "1081", "Current page" }, { "1082", "Selection" },

			{ "1031", "Pages :" },

			{ "page.range.detail.text1", "Enter page numbers and/or page" },
			{ "page.range.detail.text2", "ranges seperated by commas." },

			{ "page.range.detail.text3", "For examples, 1,3,5-12" },

			{ "export.range.detail.text1", "Enter page numbers and/or page ranges seperated by" },
			{ "export.range.detail.text2", "commas.For examples, 1,3,5-12" },

			// number of copies
			{ "print.number.count.text", "Copies" }, { "number.count.text", "Copies" }, { "count.text", "copies" },

			// collate
			{ "1038", "Collate" }, { "1039", "Use Spool by each copy" },

			// paper setup
			{ "paper.setup.text", "Change paper size" }, { "desing.paper.text", "Current paper" },
			{ "print.possible.paper.text", "Target paper" }, { "1035", "Option" },
			{ "1051", "Adjust printing scale" },

			// OPTION
			{ "option.text", "Option" }, // button

			{ "1164", "Save" }, // button

			// Search dialog
			{ "search.contents.text", "Find What(N):" }, { "next.search.text", "Find(F)" },
			{ "word.unit.text", "Match Whole word(W)" }, { "case.sensetive.text", "Match case(C)" },
			{ "up.search.text", "Up(U)" }, { "down.search.text", "Down(D)" }, { "search.direction.text", "Direction" },

			// for Mail Send Dailog
			{ "mail.send.text", "Sending" }, { "mail.recieve.person.text", "To:" }, { "mail.recieve.cc.text", "Cc:" },
			{ "mail.recieve.bcc.text", "Bcc:" }, { "mail.title.text", "Subject:" }, { "mail.attatch.text", "Attatch files:" },
			{ "mail.contents.text", "Content:" },

			// conf

			{ "1165_1", "Configuration" },

			// mail.sned.ok
			{ "mail.send.ok.text", "Send" },

			{ "smtp.server.information.text", "SMTP Server information" }, { "mail.server.address.text", "Server Address:" },
			{ "mail.server.port.text", "Server Port Number:" }, { "mail.send.person.text", "Sender:" },

			{ "1239_", "Set up the sending mail SMTP Authorization" }, { "mail.auth.person.text", "User Name:" },
			{ "mail.auth.password.text", "Password:" },

			// save path confirming
			{ "save.path.confirm.text", "Confirm file location" }, { "save.path.confirm.detail.text", "Save to" },

			// print method
			{ "print.method.text", "Color/Black and White" }, { "1239", "Print to gray" }, { "large.bundle.text", "Large Bundle" },
			{ "1231", "Printing by page" },

			// paper size
			{ "print.percent.text", "Print Out Zooming" }, { "enlarged.small.percent.text", "Zoom In/Out" },
			{ "paper.selection.text", "Paper Selection" }, { "paper.provider.text", "Paper feed" },

			// View Page Number Per Paper;
			{ "1215", "Handouts" }, { "one.page.print.number.text", "Pages per paper" },

			// Seqence
			{ "print.sequence.text", "Order" }, { "1046", "Horizontal" }, { "1042", "Vertical" },

			// print direction
			{ "print.direction.text", "Orientation" },

			// both side print
			{ "duplex.print.text", "Printing on Both sides" }, { "1258", "None" }, { "1238", "Long Edge Binding" },
			{ "1240", "Short Edge Binding" },

			// spooling Page
			{ "spooling.page.text", "Pages per spool" },

			// PropertyInfo
			{ "report.structure.view.text", "Show Report Structure" },

			// to change Object's edition
			{ "chart.edit.title", "Edit Chart" },

			// share resources
			{ "1166_3", "Show data" }, { "61090", "true" },

			{ "61091", "false" },

			{ "61092", "Horizontal" }, { "61093", "Vertical" },

			{ "61122", "Slash" }, { "61123", "Backslash" },

			{ "shape.edit.title", "Edit Shape" },

			{ "shape.foreground.color.text", "Border Color" }, { "shape.background.color.text", "Fill Color" },

			{ "shape.thickness.color.text", "Thickness" }, { "shape.opaque.color.text", "Not Fill" },

			{ "shape.line.type.color.text", "Line Type" },

			{ "color.text.message", "Color" },

			// FOR ALIGNMENT

			{ "6", "DEFAULT" }, { "7", "IGNORESPACE" },

			// For Font Style
			{ "61085", "Plain" }, { "61087", "Bold" }, { "61086", "Italic" }, { "61088", "Bold, italic" },

			// For Border
			{ "1293", "Top Border" }, // LABEL
			{ "1295", "Bottom Border" }, // LABEL
			{ "1296", "Left Border" }, // LABEL
			{ "1299", "Right Border" }, // LABEL
			{ "1298", "No Border" }, // LABEL

			{ "1300", "All Borders" }, // LABEL
			{ "1301", "Outer Border" }, // LABEL
			{ "1303", "User defined" }, // LABEL
			{ "1312", "None" },

			{ "346", "BorderPreview1.gif" },

			{ "61101", "Center" }, { "61102", "Left" }, { "61103", "Right" }, { "61106", "None" }, { "61104", "Top" },
			{ "61105", "Bottom" },

			{ "61107", "Normal" },
			
			{ "61108", "Center" },

			{ "61109", "Fit" }, { "61110", "Tile" },

			{ "61163", "FitByWidth" }, { "61164", "FitByHeight" }, { "61165", "Isotropic" },

			{ "61166", "TopCenter" }, { "61167", "TopRight" }, { "61168", "MiddleLeft" }, { "61169", "MiddleRight" },

			{ "61170", "BottomLeft" }, { "61171", "BottomCenter" }, { "61172", "BottomRight" },

			{ "62003", "Fit Width Center" }, { "62004", "Fit Height Center" }, { "62005", "Isotropic Center" },

			// to change Object's format
			{ "chart.format.change.para", "Paragraph" }, { "chart.format.change.font", "Font" },
			{ "chart.format.change.fill", "Fill" }, { "chart.format.change.line", "Line Color" },
			{ "chart.format.change.etc", "Etc" }, { "chart.format.change.image", "Image" },
			{ "chart.format.change.barcode", "Barcode" }, { "chart.format.change.barcode417", "Barcode" },

			{ "3190", "Clipping" }, { "3191", "Word Wrap" }, { "3186", "Word Wrap Type" },

			// fill
			{ "chart.format.change.fill.gradation", "Gradient Style" }, { "chart.format.change.preview", "Preview" },
			{ "3162", "No Fill" }, { "chart.format.change.color.label", "Color :" },
			{ "chart.format.change.trans.label", "Trasparency :" }, { "chart.format.change.use.grad", "Use Gradient" },
			{ "chart.format.change.start.pos", "Start position" }, { "3171", "Horizontal" }, { "3174", "Vertical" },
			{ "3173", "Slash" }, { "3167", "Back Slash" }, { "3168", "Direct" }, { "3170", "From Edge" },
			{ "3169", "From Center" }, { "3172", "Reverse" },

			// font
			{ "chart.format.change.fontName.label", "Font Name :" }, { "chart.format.change.fontStyle.label", "Style :" },
			{ "chart.format.change.fontSize.label", "Size :" }, { "chart.format.change.fontColor.label", "Color :" },
			{ "chart.format.change.fontWidth.label", "Interval :" },
			{ "chart.format.change.fontStretch.label", "Stretch :" }, { "chart.format.change.fontEffect.label", "Effect" },
			{ "chart.format.change.fontOption.label", "Font Option" },
			{ "chart.format.change.underline.label", "Underline" }, { "chart.format.change.strike.label", "Strikeout" },
			{ "chart.format.change.doubleStrike.label", "Double Strikeout" },

			// image
			{ "chart.format.change.image.style.label", "Image style :" },
			{ "chart.format.change.417.style.label", "Image style :" }, { "chart.format.change.417.row.label", "Row Number :" },
			{ "chart.format.change.417.col.label", "Column Number :" }, { "chart.format.change.417.error.label", "ECC" },
			{ "chart.format.change.417.x.label", "X Scale :" }, { "chart.format.change.417.y.label", "Y Scale :" },

			// bar
			{ "chart.format.change.bar.type.label", "Style :" }, { "chart.format.change.bar.gap.label", "Data Gap :" },
			{ "chart.format.change.bar.pos.label", "Data Position :" },
			{ "chart.format.change.bar.margin.label", "Barcode Margin :" },
			{ "chart.format.change.bar.align.label", "Align Horizontally :" },
			{ "chart.format.change.bar.ratio.label", "Ratio :" }, { "chart.format.change.bar.ratio.label-1", "Ratio" },
			{ "chart.format.change.bar.size.label", "Scale :" },
			{ "chart.format.change.bar.print.label", "Printing Scale :" },
			{ "chart.format.change.bar.rotate.label", "Rotation :" }, { "chart.format.change.bar.title.label", "Title :" },
			{ "chart.format.change.bar.title.gap.label", "Title Gap :" },
			{ "chart.format.change.bar.title.pos.label", "Title Postion :" },

			// image dlg
			{ "image.dlg.image.path.label", "Save image to" },

			// security dlg
			{ "security.dlg.security.label", "Security" }, { "security.dlg.user.id.label", "ID" },
			{ "security.dlg.user.pwd.label", "Password" },

			// link dlg
			{ "link.dlg.question.label", "Linked file already exist. What do you want to do?\nFile Name : " },
			{ "1165", "Execute" },

			// save path dlg
			{ "save.path.dlg.title.label", "Browse..." },

			// 폰트 이미지 옵션 임베딩 옵션 for PDF
			{ "1224", "Embed Font" },

			// text dlg
			{ "txt.dlg.sep.label", "Field delimiter" }, { "txt.dlg.seperator.label", "Delimiter" },
			{ "txt.dlg.userdefined.label", "User define" }, { "txt.dlg.page.sep.label", "Page number break" },
			{ "txt.dlg.sep.type.label", "Break type" }, { "txt.dlg.sep.margin.label", "Page spacing" },
			{ "txt.dlg.sep.margin.detail.label", "Set the lines between pages" },
			{ "txt.dlg.remove.line.label", "Remove lines" }, { "txt.dlg.execlude.first.page.label", "Except first page" },
			{ "txt.dlg.digit.char.label", "Numeric data" }, { "txt.dlg.sep.add.sep.char.label", "Insert 1000 separator" },
			{ "txt.dlg.sep.remove.sep.char.label", "Delete 1000 separator" },
			{ "txt.dlg.save.type.label", "Save mode" }, { "txt.dlg.save.table.type.label", "Save as table" },
			{ "txt.dlg.encoding.label", "Encoding :" }, { "text.save.option.tab.title", "Text Option" },

			// print progress dlg
			{ "progress.dlg.print.stop.label", "Stop printing" },

			// output dlg
			{ "output.dlg.console.label", "Console" },

			// real time dlg
			{ "realtime.dlg.period.label", "Interval" }, { "realtime.dlg.hour.label", "hh" },
			{ "realtime.dlg.min.label", "mm" }, { "realtime.dlg.sec.label", "ss" },
			{ "realtime.dlg.refresh.label", "Refresh now" },

			{ "realtime.dlg.start.label", "Start" }, { "realtime.dlg.stop.label", "Stop" },

			// parameter dlg
			{ "parameter.dlg.detail.label", "Change value of parameters." },
			{ "parameter.dlg.execute.label", "OK" }, { "parameter.dlg.terminate.label", "Exit" },
			{ "parameter.dlg.input.parameter.label", "Input parameters" },

			// bind stop dlg
			{ "bindstop.dlg.stop.label", "Stop" },

			// search dialog erro detail
			{ "find.dlg.error.detail.label", "That was not found." },

			// Base Option Dialog
			{ "base.option.dlg.label1", "Save mode" },
			{ "base.option.dlg.label2", "A report is bound in a page then it is saved." },
			{ "base.option.dlg.label3", "Save one page" }, { "base.option.dlg.label4", "Save by page" },
			{ "base.option.dlg.label5", "Execute" }, { "base.option.dlg.label6", "Execute after save" },

			{ "base.option.dlg.label7", "Multi report" }, { "base.option.dlg.label8", "Save as one file" },
			{ "base.option.dlg.label9", "Save all document" },
			{ "base.option.dlg.label10", "Save range" }, { "base.option.dlg.label11", "All" },
			{ "base.option.dlg.label12", "Current page" }, { "base.option.dlg.label13", "Selection" },
			{ "base.option.dlg.label14", "Pages" },

			{ "base.option.dlg.label15", "Save components" },
			{ "base.option.dlg.label16", "Check the components to be saved." },
			{ "base.option.dlg.label17", "Text Label" }, { "base.option.dlg.label18", "Image" },
			{ "base.option.dlg.label19", "Barcode" }, { "base.option.dlg.label20", "PDF417 Barcode" },
			{ "base.option.dlg.label21", "HTML" }, { "base.option.dlg.label22", "Chart" }, { "base.option.dlg.label23", "Line" },
			{ "base.option.dlg.label24", "Circle" }, { "base.option.dlg.label25", "Rectangle" },
			{ "base.option.dlg.label26", "Arrow" }, { "base.option.dlg.label27", "QR Barcode" },
			{ "base.option.dlg.label28", "DataMatrix Barcode" },

			{ "base.option.dlg.tab.title", "Base Option" },

			// line attribute dlg
			{ "line.attr.dlg.thick.label", "Thickness(W) :" }, { "line.attr.dlg.style.label", "Style(Y) :" },
			{ "line.attr.dlg.color.label", "Color(C) :" },

			// paragraph attr dlg
			{ "para.attr.dlg.label1", "Alignment" }, { "para.attr.dlg.label2", "Horizontal:" },
			{ "para.attr.dlg.label3", "Vertical:" }, { "para.attr.dlg.label4", "Line space :" },
			{ "para.attr.dlg.label11", "Indent :" }, { "para.attr.dlg.label5", "Text direction" },
			{ "para.attr.dlg.label6", "Internal margin" }, { "para.attr.dlg.label7", "Top :" },
			{ "para.attr.dlg.label8", "Left :" }, { "para.attr.dlg.label9", "Right :" },
			{ "para.attr.dlg.label10", "Bottom :" },

			// popup manu //
			// main menu of context menu for Drawings
			{ "context.menu.chagne.attr.label", "Change properties" },
			{ "context.menu.chagne.type.label", "Change Drawing type" }, { "context.menu.label.label", "Label" },
			{ "context.menu.image.label", "Image" }, { "context.menu.barcode.label", "Barcode" },
			{ "context.menu.pdf417.label", "PDF417 Barcode" }, { "context.menu.qrbarcode.label", "QR Barcode" },
			{ "context.menu.dmbarcode.label", "DataMatrix Barcode" }, { "context.menu.html.label", "HTML" },

			{ "context.menu.not.print.label", "Do not print" }, { "context.menu.edit.mode.label", "Rotatable" },

			// create table
			{ "context.menu.edit.saveasimage", "Save image as..." },
			{ "context.menu.edit.savetablespng", "Save as table (PNG)..." },
			{ "context.menu.edit.savetableshtml", "Save as table (HTML)..." },
			{ "context.menu.edit.initializeinputdata", "Initialize Input Data" },

			{ "context.menu.copy.attr.label", "Copy" }, { "context.menu.selectall.attr.label", "Select All" },

			{ "context.menu.deselectall.attr.label", "Deselect All" },

			// nexcel option dlg
			{ "excel.option.dlg.tab.title", "Excel Option" }, { "excel.option.dlg.tab.title2", "Excel Option(Advanced)" },
			{ "excel.option.dlg.label1", "Save mode" },
			{ "excel.option.dlg.label2", "Keep the report form" },
			{ "excel.option.dlg.label3", "Ignore color, border, merge cell" },
			{ "excel.option.dlg.label4", "Remove adjacent cell after dividing" },
			{ "excel.option.dlg.label5", "Save type" }, { "excel.option.dlg.label6", "Column pages per sheet" },
			{ "excel.option.dlg.label7", "Page per sheet" }, { "excel.option.dlg.label8", "Column first" },
			{ "excel.option.dlg.label9", "Row first" }, { "excel.option.dlg.label10", "Page" },
			{ "excel.option.dlg.label11", "Remove blank lines between pages" },
			{ "excel.option.dlg.label12", "Font" },

			{ "excel.option.dlg.label14", "Line" }, { "excel.option.dlg.label14-1", "Line" },

			{ "excel.option.dlg.label15", "Remove line" }, { "excel.option.dlg.label16", "Except first page" },
			{ "excel.option.dlg.label17", "Only first page" }, { "excel.option.dlg.label18", "All pages" },

			{ "excel.option.dlg.label19", "Format" },
			{ "excel.option.dlg.label20", "Numeric type text convert to number" },
			{ "excel.option.dlg.label21", "Apply to numeric format label only" },

			{ "excel.option.dlg.label22", "Auto select" }, { "excel.option.dlg.label22-1", "Auto selected" },
			{ "excel.option.dlg.label23", "Width" }, { "excel.option.dlg.label24", "Height" },

			{ "excel.option.dlg.label23-1", "Width" }, { "excel.option.dlg.label24-1", "Height" },

			{ "excel.option.dlg.label25", "Minimum cell size" }, { "excel.option.dlg.label26", "Save format" },
			{ "excel.option.dlg.label27", "Save as mht (Supports Office XP and up)" },
			{ "excel.option.dlg.label28", "Convert data to general(cell format)" },

			{ "excel.option.dlg.label29", "Font :" }, { "excel.option.dlg.labe130", "Size :" },
			{ "excel.option.dlg.labe130-1", "Size" }, { "excel.option.dlg.labe131", "display option" },
			{ "excel.option.dlg.labe132", "show gridlines" }, { "excel.option.dlg.labe133", "Text control" },
			{ "excel.option.dlg.labe134", "Shrink to fit" },

			{ "excel.option.dlg.label35", "Ratio" }, { "excel.option.dlg.label36", "Zoom In/Out:" },
			{ "excel.option.dlg.label37", "Freeze panes" }, { "excel.option.dlg.label38", "Row:" },
			{ "excel.option.dlg.label39", "Column:" },

			// print dialog
			{ "print.option.dlg.divide.print.text", "Divide" }, { "1252", "Print divide" },

			// pop up
			{ "hand.popup.pre.page.label", "Previous page" }, { "hand.popup.next.page.label", "Next page" },
			{ "hand.popup.view.mode.label", "View mode" },

			{ "3002", "Non Ascii Word" },

			// hangul option
			{ "hangul.option.dlg.tab.title", "Hangul Option" },
			// hangul97 option
			{ "hangul97.option.dlg.tab.title", "Hangul97 Option" },
			{ "hangul.option.dlg.table.save.type", "Table save mode" }, { "1288", "Save As Table" },
			{ "1275", "Label save mode" }, { "1248", "Keep label size" }, { "1276", "Location save mode" },
			{ "1250", "From the paragraph" }, { "1277", "Band save mode" },

			{ "hangul.option.dlg.back.save", "Save background band to background page" },
			{ "hangul.option.dlg.hf.save", "Save page header/footer band to header/footer" },

			// html option
			{ "html.option.dlg.tab.title", "HTML Option" },

			// image path selaction dlg
			{ "61112", "Select the image saved path" }, { "1166_2", "Set font size" },

			{ "html.option.dlg.line.count", "Lines :" },
			{ "html.option.dlg.offset.detail.msg", "Set the start coordinate of HTML document." },
			{ "html.option.dlg.offset.msg", "Offset :" }, { "html.option.dlg.offset.text", "Offset" },
			{ "html.option.dlg.offset.x", "X axis" }, { "html.option.dlg.offset.y", "Y axis" },
			{ "html.option.dlg.page", "Page" }, { "html.option.dlg.title", "Title:" },
			{ "html.option.dlg.version", "Version" }, { "html.option.dlg.htmlversion", "HTML Version :" },
			{ "1157", "Save each page to different file." },
			{ "option.dlg.error.parseint.msg", "Input integer value." },

			// jpg dialog

			// jpg option
			{ "jpg.option.dlg.tab.title", "JPG Option" },
			// png option
			{ "png.option.dlg.tab.title", "PNG Option" },
			// gif option
			{ "gif.option.dlg.tab.title", "GIF Option" },

			{ "jpg.option.dlg.ratio.label", "Zoom In/Out" },
			{ "jpg.option.dlg.save.tab.ratio", "Save ratio" }, { "jpg.option.dlg.quality.label", "Quality : " },
			{ "jpg.option.dlg.save.tab.quality", "Compression" },

			// word option
			{ "word.save.option.tab.title", "Word Option" },
			// docx option
			{ "docx.save.option.tab.title", "Word Option" },
			{ "word.save.option.save.type.tab", "Word save mode" },
			{ "word.save.option.save.type.label", "Save as XML(Supports Word 2003 and up)" },
			{ "word.save.option.save.band.title", "Band save mode" },
			{ "word.save.option.save.band.label", "Save page header/footer band to header/footer" },

			// tiff option
			{ "tiff.save.option.tab.title", "TIFF Option" },
			// svg option
			{ "svg.save.option.tab.title", "SVG Option" },

			{ "tiff.save.option.encoding.type", "Encoding" }, { "tiff.save.option.encoding.G3", "G3" },
			{ "tiff.save.option.encoding.G4", "G4" }, { "tiff.save.option.encoding.JPG", "JPG" },
			{ "tiff.save.option.save.one.file", "MultiPage save as one file." },
			{ "tiff.save.option.save.resolution", "DPI" },

			// mht option
			{ "mht.save.option.tab.title", "MHT Option" },

			// base dialog
			{ "base.save.option.link.info.save", "Save link" }, { "base.save.option.link.url", "URL link" },
			{ "base.save.option.link.toc", "Toc link" }, { "base.save.option.zip", "Compress on save" },
			{ "base.save.option.zip.check", "Compress" },

			// pdf option

			{ "1306", "Copy Allowed" },
			{ "pdf.user.access.permission.label", "User access permissions" },
			{ "pdf.user.access.changeable.label", "Changes Allowed" }, { "1313", "None" },
			{ "1314", "Commenting, filling in form fields, and signing" },
			{ "1315", "Page layout, filling in form fields, and signing" },
			{ "1316", "Any except extracting of pages" }, { "1307", "Set size by DPI" },
			{ "1319", "Password contains invalid characters. The file will be saved without encryption." },

			{ "dlg.ozz.verify.password", "Verify Password" },

			// PPT
			{ "92004", "PowerPoint Option" }, { "dlg.ppt.save.type", "PowerPoint save mode" },
			{ "dlg.ppt.save.mht", "Save as mht (Supports Office XP and up)" },

			{ "chart.format.change.bar.error.option.label", "Barcode Error Option:" }, { "barcode.error.option.dlg.title", "Error Option" },
			{ "3335", "Display Error Data" }, { "3336", "Display Error Size" }, { "3337", "Display Empty Data" },
			{ "3194", "Tooltip Text..." }, { "1160", "Tooltip Text" }, { "chart.format.change.qr.encoding.label", "Encoding :" },
			{ "chart.format.change.rq.ecc.label", "ECC :" }, { "chart.format.change.qr.margin", "Margin :" },
			{ "chart.format.change.barcodeqr", "Barcode" }, { "62010", "UTF-8" }, { "62011", "ANSI" },
			{ "62012", "L" }, { "62013", "M" }, { "62014", "Q" }, { "62015", "H" },

			{ "62016",
					"This document is not a printed document. Please scan the QR Code on the printed document for tamper prevention verification." },

			{ "62026", "" }, { "62027", "" },

			{ "62024", "The file already exists.\nDo you want to replace it?" }, { "3339", "Overwrite" },
			{ "33391","Not save" }, { "3340", "Save as..." },{ "62025", "Confirm Save" },

			{ "62033", "Delete all comments?" }, { "62031", "Pen Thick & Color" },
			{ "62032", "Highlight Pen Thick & Color" }, { "3343", "Start Editing" }, { "3344", "End Editing" }, { "62038", "Binding the report..." },
			// 메일전송 ssl/tls 설정
			{ "1338", "SSL" }, { "1339", "TLS" }, { "1336", "Encrypted Connection Type :" }, { "1338", "SSL" }, { "1339", "TLS" },
			{ "1336", "Encrypted Connection Type :" }

	};

}
