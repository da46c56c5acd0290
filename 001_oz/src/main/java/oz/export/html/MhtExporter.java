package oz.export.html;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Set;

import app.core.OZ;
import app.core.Disposable;
import app.core.IntPoint;
import app.core.ObjectList;
import app.core.OZByteArray;
import app.core.SessionState;
import app.core.StringRef;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.util.Base64Encoder2;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import oz.client.cache2.RepositoryAgent;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageItem;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.MhtSettings;
import oz.export.html2.PasswordHtmlExporter;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;
import app.client.shape.ReportPage;
import app.client.shape.TextUtil;

public class MhtExporter implements Disposable {
	private String password;
	private String customTemplate;
	private MhtSettings source;
	private PageManager pageSource;
	private String filePath;
	private String baseName;
	private String fileName;
	private ReportController context;
	private ObjectList fileList;
	private boolean ok;
	private boolean[] pageFlags;
	private String localRoot;
	private boolean singlePage;
	private int pageCount;
	private int yOffset;
	private int pageDepth;
	private SheetHtmlExporter mhtWriter;

	public MhtExporter(MhtSettings filePath, PageManager fileList, String context, ReportController pageSource, ObjectList outputFiles) {
		source = filePath;
		this.pageSource = fileList;
		this.filePath = context;
		this.fileList = outputFiles;
		this.context = pageSource;
		pageCount = 1;
		yOffset = 0;
		pageFlags = null;
		pageDepth = 0;

		String c = context.replace('\\', '/');
		this.fileName = OZ.left(c, c.lastIndexOf(47) + 1);
		this.baseName = OZ.safeSubstring(c, this.fileName.length(), c.lastIndexOf(46) - c.lastIndexOf(47) - 1);
		this.singlePage = this.context.getCurrentPage().getSettings().getHtmlSettings().isSingleFile();
		this.password = "";
		this.customTemplate = "";
	}

	public boolean exportDocument() {
		ObjectList pages = (new oz.export.PageSelection(this.source.getOwner().getExportOptions(), this.pageSource, 65536)).getPages();
		if(pages == null) {
			if((SessionState.current().exportMode & 0x402000) == 4202496) {
				return true;
			}

			ErrorReporter.reportCode(1020040000, 1020220001);
			return false;
		} else if(!checkTemplate(this.source.getSuffix())) {
			ErrorReporter.reportCode(1020330000, 1020090014);
			return false;
		} else {
			this.ok = false;
			boolean isFirst = true;
			this.filePath = OZ.replaceChars(this.filePath, '/', '\\');
			int index = this.filePath.lastIndexOf(92);
			this.localRoot = OZ.safeSubstring(this.filePath, 0, index);
			String fullBase = OZ.substringFrom(this.filePath, index + 1);
			String shortBase = OZ.safeSubstring(fullBase, 0, fullBase.indexOf("."));
			String fileNameOnly = new String(Base64Encoder2.encode(shortBase.getBytes()));
			String invalidChars = "\\/:*?\"<>|";

			for(int charIndex = invalidChars.length() - 1; charIndex >= 0; --charIndex) {
				fileNameOnly = fileNameOnly.replace(invalidChars.charAt(charIndex), '_');
			}

			String safeName = fileNameOnly;
			String outputPath = this.filePath;
			PageItem set = null;
			int xOffset = 0;
			String lastExportName = "";
			String assetsPath = String.format("%s\\%s.files", new Object[]{this.localRoot, safeName});
			StringMap usedNames = new StringMap();
			if(this.source.getOwner().getRunOptions().getExportMode() == 1) {
				int rowHeight = 0;
				oz.viewer.layout.PageModel pageState = this.pageSource.getPageState(false);
				int rows = pageState.getRowCount();

				for(int r = 0; r < rows; ++r) {
					int cols = pageState.getRowSize(r);

					for(int c = 0; c < cols; ++c) {
						ReportPage page = this.pageSource.getPageAtPosition(r, c, false);
						if(page != null && page.hasFlagBit(65536)) {
							page.refreshIfNeeded();
							if(set == null || set != page.getLayout()) {
								set = page.getLayout();
							}

							double width = set.getOrigin().x;
							double height = set.getOrigin().y;
							rowHeight = (int) set.getScaledPosition().height;
							int pageWidth = (int) set.getScaledPosition().width;
							String exportName = page.buildExportName(65536, this.baseName, lastExportName);
							if(!OZ.isNullOrEmptyText(exportName) && (!this.singlePage || this.pageCount <= 1)) {
								lastExportName = exportName;
								if(this.mhtWriter != null) {
									this.writeMht(outputPath);
									this.fileList.add(outputPath);
									isFirst = true;
									this.mhtWriter.dispose();
									this.mhtWriter = null;
									this.pageDepth = 0;
									this.yOffset = 0;
									xOffset = 0;
								}

								String uniqueName = page.uniqueFileName(exportName, usedNames, this.fileName, 65536);
								outputPath = this.fileName + uniqueName + ".mht";
							}

							if(isFirst) {
								if(this.password.length() == 0) {
									this.password = page.getMhtPassword();
								}

								if(this.password.length() == 0) {
									this.password = this.source.getPrefix();
								}

								isFirst = false;
							}

							if(this.mhtWriter == null) {
								this.mhtWriter = new SheetHtmlExporter(this.source, this.context, assetsPath, this.fileList);
								this.mhtWriter.setSource(set.getPositionCopy(), page.document);
							}

							this.mhtWriter.collectCells(page, width, height, this.yOffset, xOffset, this.pageDepth, isFirst);
							xOffset += pageWidth - 20;
							++this.pageCount;
						}
					}

					this.yOffset += rowHeight - 30;
					xOffset = 0;
				}
			} else {
				int pageCount = pages.size();

				for(int p = 0; p < pageCount; ++p) {
					ReportPage page = this.pageSource.getPageFor((IntPoint)pages.get(p), false);
					if(page != null) {
						page.refreshIfNeeded();
						if(set == null || set != page.getLayout()) {
							set = page.getLayout();
						}

						double width = set.getOrigin().x;
						double height = set.getOrigin().y;
						int pageHeight = (int) set.getScaledPosition().height;
						int pageWidth = (int) set.getScaledPosition().width;
						String pageName = page.buildExportName(65536, this.baseName, lastExportName);
						if(!OZ.isNullOrEmptyText(pageName) && (!this.singlePage || this.pageCount <= 1)) {
							lastExportName = pageName;
							if(this.mhtWriter != null) {
								this.writeMht(outputPath);
								this.fileList.add(outputPath);
								isFirst = true;
								this.mhtWriter.dispose();
								this.mhtWriter = null;
								this.pageDepth = 0;
								this.yOffset = 0;
								xOffset = 0;
							}

							if(this.password.length() == 0) {
								this.password = page.getMhtPassword();
							}

							if(this.password.length() == 0) {
								this.password = this.source.getPrefix();
							}

							String uniqueName = page.uniqueFileName(pageName, usedNames, this.fileName, 65536);
							outputPath = this.fileName + uniqueName + ".mht";
						}

						if(this.mhtWriter == null) {
							this.mhtWriter = new SheetHtmlExporter(this.source, this.context, assetsPath, this.fileList);
							this.mhtWriter.setSource(set.getPositionCopy(), page.document);
						}

						this.mhtWriter.collectCells(page, width, height, this.yOffset, xOffset, this.pageDepth, isFirst);
						this.yOffset += pageHeight - 30;
						++this.pageCount;
					}
				}

				pages.clear();
				pages = null;
			}

			if(!this.singlePage) {
				this.writeMht(outputPath);
				this.fileList.add(outputPath);
			} else if(this.fileList.count() == 0) {
				this.filePath = outputPath;
				this.fileList.add(this.filePath);
			}

			(new VirtualFile(assetsPath)).delete();
			return true;
		}
	}

	boolean writeMht(String filePath) {
		StringMap renderFileList = new StringMap();
		String content = "";
		if(this.mhtWriter.isEnabled()) {
			StringMap renderInfo = new StringMap();
			StringMap renderExtras = new StringMap();
			content = this.mhtWriter.render(renderInfo, renderFileList, renderExtras);
		}

		if(this.isFullMode() && !SessionState.current().restricted) {
			TextBuffer mime = new TextBuffer();
			String boundary = "----=_NextPart_" + System.currentTimeMillis();
			mime.append("From: <Windows Internet Explorer 7>\n");
			mime.append("MIME-Version: 1.0\n");
			mime.append("Content-Type: multipart/related;\n");
			mime.append("\ttype=\"text/html\";\n");
			mime.append(String.format("\tboundary=\"%s\"\n", boundary));
			mime.append("X-MimeOLE: Produced By Microsoft MimeOLE V6.00.2900.3350\n");
			mime.append("This is a multi-part message in MIME format.\n");
			mime.append("\n");
			if(!OZ.isNullOrEmptyText(content)) {
				String location = String.format("%s\\Sheet001.htm", this.mhtWriter.getBasePath());
				mime.append(String.format("--%s\n", boundary));
				location = location.replace(this.localRoot, "C:/CE594992").replace('\\', '/');
				mime.append(String.format("Content-Location: file:///%s\n", location));
				mime.append("Content-Transfer-Encoding: quoted-printable\n");
				mime.append("Content-Type: text/html; charset=\"utf-8\"\n");
				mime.append("\n");
				mime.append(TextUtil.replacePattern(content, "=", "=3D"));
			}

			for (String key : (Set<String>) renderFileList.keySet()) {
				String data = (String)renderFileList.get(key);
				mime.append("\n");
				mime.append(String.format("--%s\n", boundary));
				mime.append(String.format("Content-ID: <%s>\n", key));
				mime.append("Content-Transfer-Encoding: base64\n");
				String imageType = OZ.substringFrom(key, key.lastIndexOf(46) + 1);
				mime.append(String.format("Content-Type: image/%s\n", imageType));
				mime.append("\n");
				mime.append(data);
			}

			mime.append("\n");
			mime.append(String.format("--%s--\n", boundary));
			content = mime.toString();
		}

		OutputStreamWriter fos = null;

		try {
			int htmlStart = content.indexOf("<html>");
			int partEnd = htmlStart >= 0 ? content.indexOf("------=_NextPart_", htmlStart) : -1;
			if(partEnd < 0) {
				partEnd = content.length();
			}

			if(!PasswordHtmlExporter.isAscii(this.password)) {
				this.password = "";
			}

			if(this.password.length() != 0) {
				String protectedPage = "";
				String template = "";
				if(this.customTemplate.length() == 0) {
					template = template + "<html>\n<script language='JavaScript' type='text/JavaScript'>\n<!-- Decrypt function -->\nfunction Decrypt(errormsg){\n  try\t{\n    var cliperText; var pwd;\n \t\tcliperText = document.frm._viewData.value;\n \t\tpwd = document.frm.pwd.value;";
					template = template + "\n    var h = 0; for (var i = 0; i < pwd.length; i++) h = (31*h + pwd.charCodeAt(i))|0;\n\n    <!-- Confirm password start -->\n \t\tif(Math.abs(h<<h) != unescape('<!-- Do not edit this line -->";
					template = template + "')) {\n \t\t  alert(errormsg);\n \t\t  document.frm.pwd.value = '';\n \t\t  document.frm.pwd.focus();\n \t\t  return;\n \t\t}";
					template = template + "\n    <!-- Confirm password end -->\n\n \t\tcliperText = document.frm._viewData.value;\n \t\tpwd = document.frm.pwd.value;\n \t\tvar bin = unescape(cliperText).split(',');";
					template = template + "\n \t\tvar text = '';\n \t\tvar strKey = pwd;\n \t\tfor (var i = 0; i < bin.length; i++)  {\n \t\t  text = text + String.fromCharCode(Number(bin[i]) + strKey.charCodeAt(i % strKey.length));";
					template = template + "\n \t\t}\n \t\tdocument.write(text);\n  }\n  catch (err)\t{\n    alert(err.description);\n    return;\n  }\n}\n</script>\n<body>";
					template = template + "\n<form name='frm' id='frm'>\n\n<!--  Modify allowed from here -->\n<!--  Please Customize User Interface -->\n <table width='320'>";
					template = template + "\n <tr align='center'><td height='35' colspan='2'></td></tr>\n <tr><td width='170' align='right' style='padding-right:7px'><input type='password' name='pwd' id='pwd' class='form' value='' size='15' maxlength='100' onkeypress='if(window.event.keyCode==13) return false;'></td>            ";
					template = template + "\n     <td width='150'> <input type='button' value='' onclick='Decrypt(\"Invalid Password!\");'></td>";
					template = template + "\n </tr>\n </table>\n<!--  Modify allowed end -->\n\n <!--  Encrypted original file -->\n <input type='hidden' name='_viewData' value=\"<!-- Do not edit this line -->\">\n</form>\n</body>\n</html>";
				} else {
					template = this.customTemplate;
				}

				String encrypted = content.substring(htmlStart, partEnd);
				encrypted = PasswordHtmlExporter.encrypt(encrypted.replace("=3D", "="), this.password);
				protectedPage = template.replace("unescape('<!-- Do not edit this line -->", "unescape('" + PasswordHtmlExporter.hashEscaped(this.password)).replace("value=\"<!-- Do not edit this line -->", "value=\"" + encrypted).replace("=", "=3D");
				String head = content.substring(0, htmlStart);
				content = head + protectedPage + "\n\n" + content.substring(partEnd, content.length());
			}

			fos = new OutputStreamWriter(new VirtualFileOutputStream(filePath, this.context.getExportStreams()), "UTF-8");
			fos.write(OZ.replaceText(content, "\n", "\r\n"));
			fos.flush();
			this.password = "";
		} catch(Throwable e) {
			ErrorReporter.reportCode(1020090000, 1020090003);
			return false;
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch(IOException e) {
					;
				}
			}

		}

		return true;
	}

	public void setTemplate(String template) {
		this.customTemplate = template;
	}

	public boolean checkTemplate(String name) {
		if(name.length() == 0) {
			return true;
		} else {
			String templateText = "";
			StringRef output = new StringRef((Object)null);
			StringRef input = new StringRef(name);

			try {
				RepositoryAgent rd = pageSource.document.getRepositoryAgent();
				if(rd == null) {
					return false;
				} else {
					try {
						rd.loadItem(input, output, false);
					} catch(Throwable e) {
						// a template that cannot be read fails the checks below
					}

					if(output != null) {
						templateText = Tokenizer.decode(((OZByteArray)output.value).array(), ((OZByteArray)output.value).length());
					}

					if(templateText.indexOf("unescape('<!-- Do not edit this line -->'") < 0) {
						return false;
					} else if(templateText.indexOf("value=\"<!-- Do not edit this line -->") < 0) {
						return false;
					} else {
						this.setTemplate(templateText);
						return true;
					}
				}
			} catch(Exception e) {
				return false;
			}
		}
	}

	public void setSource(MhtSettings source, PageManager pageSource) {
		this.source = source;
		this.pageSource = pageSource;
	}

	@Override
	protected void finalize() throws Throwable {
		this.dispose();
		super.finalize();
	}

	protected boolean disposed = false;
	public void dispose() {
		if(!this.disposed) {
			if(this.singlePage && this.mhtWriter != null) {
				this.writeMht(this.filePath);
			}

			if(this.mhtWriter != null) {
				this.mhtWriter.dispose();
				this.mhtWriter = null;
			}

			this.disposed = true;
			this.fileList = null;
			this.context = null;
			this.pageSource = null;
			this.source = null;
			this.mhtWriter = null;
			this.pageFlags = null;
		}

	}

	private boolean isFullMode() {
		return SessionState.current().standalone || !OZReportAPI.isServerAPI();
	}
}
