package oz.export.html2;

import app.core.BarcodeException;
import common.io.vfs.VirtualFileOutputStream;
import app.core.Disposable;
import app.core.IntPoint;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.ReportPage;
import oz.export.PageSelection;
import oz.export.error.ShapeErrorHandler;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import oz.viewer.controller.ReportController;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.HtmlExportSettings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PasswordHtmlExporter extends ShapeErrorHandler implements Disposable {
	private StringMap buffer;
	private HtmlExportSettings context;
	private PageManager document;
	private final String baseName;
	private final String fileName;
	private String outputPath;
	private String password;
	private String template;
	private final int cellGapX;
	private final int cellGapY;
	private final int marginX;
	private final int marginY;
	private final int firstMarginX;
	private final int firstMarginY;
	private ReportController project;
	private ObjectList outputFiles;
	private final boolean singlePage;
	private int pageCount;
	private VirtualFileOutputStream fileStream;
	private TextBuffer headBuffer;
	private ObjectList bodyParts;
	private ExportState currentBuffer;
	private int yOffset;
	private boolean viewport;
	private String extension;

	public PasswordHtmlExporter(HtmlExportSettings htmlSettings, PageManager pageManager, String outputPath,
			ReportController project, ObjectList outputFiles) {
		this.bodyParts = new ObjectList(String.class);
		this.extension = "";
		this.project = project;
		this.context = htmlSettings;
		this.document = pageManager;
		this.outputPath = outputPath;
		this.outputFiles = outputFiles;
		this.fileStream = null;
		this.headBuffer = null;
		this.currentBuffer = null;
		this.pageCount = 1;
		this.yOffset = 0;
		String baseName = OZ.trimEnd(OZ.trimStart(outputPath));
		baseName = baseName.replace('\\', '/');
		this.fileName = OZ.left(baseName, baseName.lastIndexOf('/') + 1);
		this.baseName = OZ.safeSubstring(baseName, this.fileName.length(),
				baseName.lastIndexOf('.') - baseName.lastIndexOf('/') - 1);
		int dot = baseName.lastIndexOf('.');
		if (dot != -1) {
			this.extension = baseName.substring(dot);
		}
		this.cellGapX = htmlSettings.getTopMargin();
		this.cellGapY = htmlSettings.getLeftMargin();
		this.marginX = htmlSettings.getBottomMargin();
		this.marginY = htmlSettings.getRightMargin();
		this.firstMarginX = htmlSettings.getBottomMargin();
		this.firstMarginY = htmlSettings.getRightMargin();
		this.singlePage = this.project.getCurrentPage().getDocument().getHtmlSettings().isSingleFile();
		this.buffer = new StringMap();
		this.password = "";
		this.template = "";
		this.viewport = false;
	}


	public boolean export(boolean viewport) {
		ReportPage page = null;
		ObjectList pageList = null;
		try {
			try {
				if (!loadTemplate(context.getStyleSheet())) {
					ErrorReporter.reportCode(1020320000, 1020090014);
					return false;
				}
				this.viewport = viewport;
				String header = project.getCurrentPage().getDocument().getHtmlSettings().isHideTitles() ? ""
						: context.getHeader();
				header = OZ.trimEnd(OZ.trimStart(header));
				int importance = context.getMode();
				if (header.length() == 0) {
					header = this.fileName;
				}
				String pageName = "";
				StringMap names = new StringMap();
				PageSelection selection = new PageSelection(context.getOwner().getExportOptions(), document,
						(((SessionState.current().exportMode & 0x1010) == 4112) ? 268374014 : 32));
				pageList = selection.getPages();
				if (pageList == null) {
					if ((SessionState.current().exportMode & 0x402000) == 4202496) {
						return true;
					}
					ErrorReporter.reportCode(1020040000, 1020220001);
					return false;
				}
				if (context.isEmbedImages() && !singlePage) {
					String subject = "";
					ObjectList names2 = new ObjectList(String.class);
					selection.fillNames(names2);
					int pages2 = pageList.count();
					int i = 0;
					while (i < pages2) {
						page = document.getPageFor((IntPoint) pageList.get(i), false);
						if (page != null) {
							page.refreshIfNeeded();
							updateTitle(page);
							if ((SessionState.current().exportMode & 0x1010) == 4112) {
								subject = this.baseName;
							} else {
								String place = page.buildExportName(32, this.baseName, "");
								if (!OZ.isNullOrEmptyText(place) && !place.equals(this.baseName)) {
									subject = page.uniqueFileName(place, names, fileName, 32);
								} else if (place.equals(this.baseName)) {
									if (i != 0) {
										place += (String) names2.get(i);
									}
									subject = page.uniqueFileName(place, names, fileName, 32);
								}
							}
							writePage(page, fileName, subject, header, outputFiles);
						}
						++i;
					}
					pageList.clear();
					pageList = null;
				} else {
					int pages2 = 0;
					int startPage = 0;
					boolean firstPage = true;
					String printFileName = "";
					if (context.getColumns() == 1) {
						String place = "";
						int offs3 = 0;
						int state = ((SessionState.current().exportMode & 0x1010) == 4112) ? 268374014 : 32;
						PageModel model = document.getPageState(false);
						int rows = model.getRowCount();
						for (int row = 0; row < rows; ++row) {
							int cols = model.getRowSize(row);
							int offs2 = 0;
							int maxY = 0;
							for (int col = 0; col < cols; ++col) {
								page = document.getPageAtPosition(row, col, false);
								if (page != null) {
									if ((state == 268374014) ? (!page.isHidden())
											: page.hasFlagBit(state)) {
										page.refreshIfNeeded();
										if (place.length() == 0) {
											place = baseName;
										}
										if ((SessionState.current().exportMode & 0x1010) == 4112) {
											outputPath = fileName + this.baseName + this.extension;
											if (headBuffer == null && !beginFile()) {
												return false;
											}
										} else {
											String bufferPageName = pageName;
											String baseName = page.buildExportName(32, this.baseName,
													bufferPageName);
											if (!OZ.isNullOrEmptyText(baseName)
													&& (!singlePage || pageCount <= 1)) {
												pageName = baseName;
												if (pageCount != 1) {
													finishPage();
													offs2 = 0;
													offs3 = 0;
													firstPage = true;
												}
												if (firstPage) {
													updateTitle(page);
													firstPage = false;
												}
												place = page.uniqueFileName(baseName, names, fileName, 32);
												printFileName = page.getPrintFileName(32);
												outputPath = fileName + place + this.extension;
												if (!beginFile()) {
													return false;
												}
											}
										}
										int width = page.getLayout().getRect().x;
										int height = page.getLayout().getRect().y;
										maxY = OZ.maxInt(maxY, height);
										TextBuffer bodyBuffer = new TextBuffer();
										try {
											new HtmlPage(context, page, headBuffer, bodyBuffer, marginX,
												this.marginY, offs2 + firstMarginX, offs3 + firstMarginY + yOffset,
													width, height, fileName, place, header, currentBuffer, outputFiles,
													importance, project, buffer, col == 0, col == cols - 1, row == 0,
													printFileName, false);
										} catch (BarcodeException ex) {
											if (OZ.compareIgnoreCase(page.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0) {
												throw new BarcodeException(ex.getMessage());
											}
										}
										bodyParts.add(bodyBuffer.toString());
										++pageCount;
										offs2 += width + cellGapX;
									}
								}
							}
							offs3 += maxY + cellGapY;
						}
						if (singlePage) {
							yOffset += offs3 + firstMarginY;
						}
					} else {
						int pages3 = pageList.count();
						String place = "";
						int offs3 = 0;
						for (int i = 0; i < pages3; ++i) {
							page = document.getPageFor((IntPoint) pageList.get(i), false);
							if (page != null) {
								page.refreshIfNeeded();
								if (place.length() == 0) {
									place = baseName;
								}
								if ((SessionState.current().exportMode & 0x1010) == 4112) {
									outputPath = fileName + this.baseName + this.extension;
									if (headBuffer == null && !beginFile()) {
										return false;
									}
								} else {
									String bufferPageName = pageName;
									String baseName2 = page.buildExportName(32, this.baseName, bufferPageName);
									if (!OZ.isNullOrEmptyText(baseName2) && (!singlePage || pageCount <= 1)) {
										pageName = baseName2;
										if (pageCount != 1) {
											finishPage();
											offs3 = 0;
											firstPage = true;
										}
										if (firstPage) {
											updateTitle(page);
											firstPage = false;
										}
										place = page.uniqueFileName(baseName2, names, fileName, 32);
										printFileName = page.getPrintFileName(32);
										outputPath = fileName + place + this.extension;
										if (!beginFile()) {
											return false;
										}
									}
								}
								int width = page.getLayout().getRect().x;
								int height = page.getLayout().getRect().y;
								TextBuffer html = new TextBuffer();
								new HtmlPage(context, page, headBuffer, html, marginX, this.marginY, firstMarginX,
										offs3 + firstMarginY + yOffset, width, height, fileName, place, header,
										currentBuffer, outputFiles, importance, project, buffer, true, true, true,
										printFileName, viewport);
								bodyParts.add(html.toString());
								offs3 += height + cellGapY;
							}
						}
						pageList.clear();
						pageList = null;
						if (singlePage) {
							yOffset += offs3 + firstMarginY;
						}
					}
					if (!singlePage) {
						currentBuffer = null;
						writeDocument(fileStream, headBuffer, bodyParts);
						headBuffer = null;
						bodyParts.clear();
					} else if (outputFiles.size() == 0) {
						outputFiles.add(outputPath);
					}
				}
				return true;
			} catch (BarcodeException ex) {
				cleanup(pageList);
				handleShape(ex, page);
				return false;
			}
		} finally {
			try {
				if (fileStream != null && !singlePage) {
					fileStream.close();
				}
			} catch (Throwable t) {
				// empty catch block
			}
		}
	}

	private void cleanup(ObjectList pageList) {
		if (pageList != null) {
			pageList.clear();
			pageList = null;
		}
		if (currentBuffer != null) {
			currentBuffer = null;
		}
		if (headBuffer != null) {
			headBuffer = null;
		}
		if (bodyParts != null) {
			bodyParts.clear();
			bodyParts = null;
		}
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (IOException ignored) {
				// empty catch block
			}
			fileStream = null;
		}
		for (int i = 0; i < outputFiles.size(); ++i) {
			String fname = (String) outputFiles.get(i);
			File f = new File(fname);
			if (f.isFile()) {
				f.delete();
			}
		}
		for (int i = 0; i < project.entries.size(); ++i) {
			String ename = (String) project.entries.get(i);
			File ie = new File(ename);
			if (ie.isFile()) {
				ie.delete();
			}
		}
	}

	private void updateTitle(ReportPage page) {
		if ((SessionState.current().exportMode & 0x1010) != 4112) {
			if (password.length() == 0) {
				password = page.getHtmlPassword();
			}
			if (password.length() == 0) {
				password = context.getScript();
			}
		}
	}

	void writePage(ReportPage page, String file, String pageName, String title, ObjectList outputFiles) {
		VirtualFileOutputStream os;
		try {
			os = new VirtualFileOutputStream(file + pageName + this.extension,
					project.getExportStreams());
		} catch (Throwable t) {
			ErrorReporter.reportCodeDetail(1020090000, 1020090003, ErrorReporter.describeChain(t));
			return;
		}
		try {
			TextBuffer headBuffer = new TextBuffer();
			TextBuffer bodyBuffer = new TextBuffer();
			outputFiles.add(file + pageName + this.extension);
			headBuffer.append("<html>\n");
			headBuffer.append("<head>\n");
			if (this.viewport) {
				headBuffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
			}
			if (OZReportAPI.isServerAPI() || (SessionState.current().exportMode & 0x1010) == 4112) {
				headBuffer.append("<meta name=\"robots\" content=\"noarchive,noindex,nofollow\">\n");
				headBuffer.append("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
			}
			if (context.getEncoding().equals("utf-8")) {
				headBuffer.append("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
			}
			int width = page.getLayout().getRect().x;
			int height = page.getLayout().getRect().y;
			new HtmlPage(this.context, this.firstMarginX, this.firstMarginY, page, headBuffer, bodyBuffer, this.marginX,
					this.marginY, width, height, file, pageName, title, outputFiles, context.getMode(), project, buffer);
			bodyParts.add(bodyBuffer.toString());
			writeDocument(os, headBuffer, bodyParts);
		} finally {
			currentBuffer = null;
			headBuffer = null;
			this.bodyParts.clear();
			try {
				os.close();
			} catch (IOException ex) {
				// empty catch block
			}
		}
	}

	void writeDocument(VirtualFileOutputStream os, TextBuffer headBuffer, ObjectList bodyParts) {
		headBuffer.append("-->\n");
		headBuffer.append("</style>\n");
		headBuffer.append("</head>\n");
		headBuffer.append("<body style=\"margin:0px\" bgcolor=\"#FFFFFF\" text=\"#000000\">\n");
		boolean flg = isAscii(this.password);
		if (!flg) {
			this.password = "";
		}
		String B = "";
		if (this.password.length() != 0) {
			String cssStyle = context.getStyleSheet();
			String C = "";
			if (this.template.length() == 0) {
				B = B + "<html>\n";
				B = B + "<script language='JavaScript' type='text/JavaScript'>\n";
				B = B + "<!-- Decrypt function -->\n";
				B = B + "function Decrypt(errormsg){\n";
				B = B + "  try\t{\n";
				B = B + "    var cliperText; var pwd;\n ";
				B = B + "\t\tcliperText = document.frm._viewData.value;\n ";
				B = B + "\t\tpwd = document.frm.pwd.value;";
				B = B + "\n    var h = 0; for (var i = 0; i < pwd.length; i++) h = (31*h + pwd.charCodeAt(i))|0;\n";
				B = B + "\n    <!-- Confirm password start -->\n ";
				B = B + "\t\tif(Math.abs(h<<h) != unescape('<!-- Do not edit this line -->";
				B = B + "')) {\n ";
				B = B + "\t\t  alert(errormsg);\n ";
				B = B + "\t\t  document.frm.pwd.value = '';\n ";
				B = B + "\t\t  document.frm.pwd.focus();\n ";
				B = B + "\t\t  return;\n ";
				B = B + "\t\t}";
				B = B + "\n    <!-- Confirm password end -->\n";
				B = B + "\n \t\tcliperText = document.frm._viewData.value;\n ";
				B = B + "\t\tpwd = document.frm.pwd.value;\n ";
				B = B + "\t\tvar bin = unescape(cliperText).split(',');";
				B = B + "\n \t\tvar text = '';\n ";
				B = B + "\t\tvar strKey = pwd;\n ";
				B = B + "\t\tfor (var i = 0; i < bin.length; i++)  {\n ";
				B = B + "\t\t  text = text + String.fromCharCode(Number(bin[i]) + strKey.charCodeAt(i % strKey.length));";
				B = B + "\n \t\t}\n ";
				B = B + "\t\tdocument.write(text);\n";
				B = B + "  }\n";
				B = B + "  catch (err)\t{\n";
				B = B + "    alert(err.description);\n";
				B = B + "    return;\n";
				B = B + "  }\n";
				B = B + "}\n";
				B = B + "</script>\n";
				B = B + "<body>";
				B = B + "\n<form name='frm' id='frm'>\n";
				B = B + "\n<!--  Modify allowed from here -->\n";
				B = B + "<!--  Please Customize User Interface -->\n ";
				B = B + "<table width='320'>";
				B = B + "\n ";
				B = B + "<tr align='center'><td height='35' colspan='2'></td></tr>\n ";
				B = B + "<tr><td width='170' align='right' style='padding-right:7px'>";
				B = B + "<input type='password' name='pwd' id='pwd' class='form' value='' size='15' maxlength='100' onkeypress='if(window.event.keyCode==13) return false;'>";
				B = B + "</td>";
				B = B + "            ";
				B = B + "\n     <td width='150'> ";
				B = B + "<input type='button' value='' onclick='Decrypt(\"Invalid Password!\");'></td>";
				B = B + "\n ";
				B = B + "</tr>\n ";
				B = B + "</table>\n";
				B = B + "<!--  Modify allowed end -->\n";
				B = B + "\n ";
				B = B + "<!--  Encrypted original file -->\n ";
				B = B + "<input type='hidden' name='_viewData' value=\"<!-- Do not edit this line -->\">\n";
				B = B + "</form>\n";
				B = B + "</body>\n";
				B = B + "</html>";
			} else {
				B = this.template;
			}
			TextBuffer html = new TextBuffer();
			for (int i = 0; i < bodyParts.size(); ++i) {
				html.append((String) bodyParts.get(i));
			}
			String bodyData = headBuffer.toString() + html.toString() + "</body>\n" + "</html>\n";
			bodyData = encrypt(bodyData, this.password);
			String target = "unescape('<!-- Do not edit this line -->";
			B = B.replace(target, "unescape('" + hashEscaped(this.password));
			target = "value=\"<!-- Do not edit this line -->";
			B = B.replace(target, "value=\"" + bodyData);
		}
		try {
			if (OZReportAPI.isServerAPI() || (SessionState.current().exportMode & 0x1010) == 4112) {
				OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
				osw.write(headBuffer.toString());
				if (this.password.length() != 0) {
					osw.write(B);
					this.password = "";
				} else {
					for (int i = 0; i < bodyParts.size(); ++i) {
						String bodyBuffer = (String) bodyParts.get(i);
						osw.write(bodyBuffer);
					}
					osw.write("</body>\n");
					osw.write("</html>\n");
				}
				osw.flush();
				return;
			}
			if (context.getEncoding().equals("unicode")) {
				OutputStreamWriter osw = new OutputStreamWriter(os, "UnicodeLittle");
				osw.write(headBuffer.toString());
				if (this.password.length() != 0) {
					osw.write(B);
					this.password = "";
				} else {
					for (int i = 0; i < bodyParts.size(); ++i) {
						String bodyBuffer = (String) bodyParts.get(i);
						osw.write(bodyBuffer);
					}
					osw.write("</body>\n");
					osw.write("</html>\n");
				}
				osw.flush();
				return;
			}
			if (context.getEncoding().equals("utf-8")) {
				OutputStreamWriter osw = null;
				if (OZ.isNullOrEmptyText(this.password)) {
					osw = new OutputStreamWriter(os, "utf-8");
					osw.write(headBuffer.toString());
					osw.flush();
					osw = new OutputStreamWriter(os, "utf-8");
					for (int i = 0; i < bodyParts.size(); ++i) {
						String bodyBuffer = (String) bodyParts.get(i);
						osw.write(bodyBuffer);
					}
					osw.flush();
					os.write("</body>\n".getBytes());
					os.write("</html>\n".getBytes());
				} else {
					osw = new OutputStreamWriter(os, "utf-8");
					osw.write(B);
					osw.flush();
					this.password = "";
				}
			} else if (this.password.length() != 0) {
				os.write(B.getBytes());
				this.password = "";
			} else {
				os.write(headBuffer.toString().getBytes());
				String bodyBuffer = "";
				for (int i = 0; i < bodyParts.size(); ++i) {
					bodyBuffer = (String) bodyParts.get(i);
					os.write(bodyBuffer.getBytes());
				}
				os.write("</body>\n".getBytes());
				os.write("</html>\n".getBytes());
			}
		} catch (Throwable t) {
			throw new BarcodeException(t);
		}
	}


	// Subtracts the password characters from the text and joins the resulting codes with commas.
	public static String encrypt(String str, String password) {
		if (password.length() < 1) {
			return "";
		}
		int L1 = str.length();
		int L2 = password.length();

		TextBuffer result = new TextBuffer();
		for (int i = 0; i < L1; i++) {
			if (i == (L1 - 1)) {
				int t = str.charAt(i) - password.charAt(i % L2);
				result.appendInt(t);
			} else {
				int t = str.charAt(i) - password.charAt(i % L2);
				result.appendInt(t);
				result.append(",");
			}
		}
		return urlEncode(result.toString());
	}


	public static String urlEncode(String str) {
		int L = str.length();
		TextBuffer result = new TextBuffer();
		for (int i = 0; i < L; i++) {
			if (((str.charAt(i) >= 'A') && (str.charAt(i) <= 'z'))
					|| ((str.charAt(i) >= '0') && (str.charAt(i) <= '9'))
					|| (str.charAt(i) == '@') || (str.charAt(i) == '*') || (str.charAt(i) == '-')
					|| (str.charAt(i) == '_') || (str.charAt(i) == '+') || (str.charAt(i) == '.')
					|| (str.charAt(i) == '/')) {
				result.appendChar(str.charAt(i));
			} else if (str.charAt(i) < 256) {
				result.append(String.format("%%%02X", (int) str.charAt(i)));
			} else {
				result.append(String.format("&#x%04X", (int) str.charAt(i)));
			}
		}
		return result.toString();
	}


	// Password hash checked by the page script, written as \x escapes of its decimal digits.
	public static String hashEscaped(String str) {
		if (str.length() < 0) {
			return "";
		}
		int h = 0, base = 32;
		for (int i = 0; i < str.length(); i++) {
			h = 31 * h + str.charAt(i);
		}
		if (h % base >= 0) {
			h = OZ.absInt(h << h % base);
		} else {
			h = OZ.absInt(h << base + h % base);
		}
		String str2 = "", tmp = "";
		String result = "";
		result = String.format("%d", h);
		str2 = "";
		for (int i = 0; i < result.length(); i++) {
			char t = result.charAt(i);
			tmp = "";
			tmp = String.format("\\x%x", (int) t);
			str2 = str2 + tmp;
		}
		return str2;
	}


	public void setContext(HtmlExportSettings htmlSettings, PageManager pageManager) {
		this.context = htmlSettings;
		this.document = pageManager;
	}

	boolean beginFile() {
		this.currentBuffer = new ExportState();
		try {
			this.fileStream = new VirtualFileOutputStream(outputPath, project.getExportStreams());
		} catch (Throwable t) {
			ErrorReporter.reportCodeDetail(1020090000, 1020090003, ErrorReporter.describeChain(t));
			return false;
		}
		if (headBuffer == null) {
			headBuffer = new TextBuffer();
		}
		outputFiles.add(outputPath);
		if (OZ.compareIgnoreCase(this.context.getHtmlVersion(), "4.01") == 0) {
			headBuffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n");
		}
		headBuffer.append("<html>\n");
		headBuffer.append("<head>\n");
		if (this.viewport) {
			headBuffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n");
		}
		if (OZReportAPI.isServerAPI() || (SessionState.current().exportMode & 0x1010) == 4112) {
			headBuffer.append("<meta name=\"robots\" content=\"noarchive,noindex,nofollow\">\n");
			headBuffer.append("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
		} else if (context.getEncoding().equals("utf-8")) {
			headBuffer.append("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
		}
		return true;
	}

	void finishPage() {
		if (currentBuffer != null) {
			currentBuffer = null;
		}
		writeDocument(fileStream, headBuffer, bodyParts);
		if (headBuffer != null) {
			headBuffer = null;
		}
		bodyParts.clear();
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (IOException ignored) {
				// empty catch block
			}
			fileStream = null;
		}
	}


	public static boolean isAscii(String str) {
		int L = str.length();
		if (L < 1) {
			return false;
		}
		for (int i = 0; i < L; i++) {
			if ((str.charAt(i) < 0) || (str.charAt(i) > 127)) {
				OZ.SEND_ERROR(Messages.getMessage("1319"));
				return false;
			}
		}
		return true;
	}


	public void setTemplate(String template) {
		this.template = template;
	}

	public boolean loadTemplate(String file) {
		String content = "";
		if (file.length() == 0) {
			return true;
		}
		StringRef data = new StringRef(null);
		StringRef fileName = new StringRef(file);
		try {
			RepositoryAgent agent = document.document.getRepositoryAgent();
			if (agent == null) {
				return false;
			}
			try {
				agent.loadItem(fileName, data, false);
			} catch (Throwable t) {
				// empty catch block
			}
			if (data != null) {
				content = Tokenizer.decode(((OZByteArray) data.value).array(), (((OZByteArray) data.value).length()));
			}
			if ((content.indexOf("unescape('<!-- Do not edit this line -->'") >= 0)
					&& (content.indexOf("value=\"<!-- Do not edit this line -->") >= 0)) {
				this.setTemplate(content);
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}


	@Override
	protected void finalize() throws Throwable {
		this.dispose();
		super.finalize();
	}

	protected boolean disposed = false;

	public void dispose() {
		if (!this.disposed) {
			if (singlePage) {
				this.finishPage();
			}
			this.disposed = true;
			this.fileStream = null;
			this.currentBuffer = null;
			this.context = null;
			this.buffer = null;
			this.outputFiles = null;
			this.project = null;
			this.document = null;
			this.headBuffer = null;
			this.bodyParts = null;
		}
	}

}
