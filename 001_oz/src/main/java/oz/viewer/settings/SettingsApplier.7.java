package oz.viewer.settings;

import java.io.IOException;

import common.sources.PageLoader;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.data.ArgumentMap;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.DelimiterSettings;
import oz.viewer.settings2.HtmlExportSettings;
import oz.viewer.settings2.ImageSettings;
import oz.viewer.settings2.ItemCollection;
import oz.viewer.settings2.PageNumberSettings;
import oz.viewer.settings2.ProjectSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.spool.SpoolSettings;
import oz.viewer.util.NumberUtil;

/**
 * Copies export and data settings from the parameter source into settings objects. Each setter
 * runs only when its key is present, so a missing key leaves the target's current value as it is.
 */
public class SettingsApplier {
	protected ViewerContext target;
	protected ParamSource config;
	
	
	public void loadCsvSettings(PageNumberSettings target) {
		String def = "";

		// One flag is shared by every lookup in this method, so each check reads the result of the
		// getValue call just before it. Keep each check right after its own lookup.
		IntRef hasValue = new IntRef(0);
		// The empty string is the default passed in. Presence is judged only by hasValue, so a key
		// that is set to an empty value still reaches the setter.
		String value = config.getValue("csv.separator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSeparator(value);
		}

		value = config.getValue("csv.pagetitle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageTitle(value);
		}

		value = config.getValue("csv.pagestyle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageStyle(value);
		}

		value = config.getValue("csv.pageline", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageLine(value);
		}

		value = config.getValue("csv.removerange", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRemoveRange(value);
		}

		value = config.getValue("csv.exceptfirstpage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setExceptFirstPage(value);
		}

		value = config.getValue("csv.savetointeger", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveToInteger(value);
		}

		value = config.getValue("csv.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPath(value);
		}

		value = config.getValue("csv.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}

		value = config.getValue("csv.addseparator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveToInteger(value);
		}

		value = config.getValue("csv.removeseparator", "", def, hasValue);
		if (hasValue.value != 0) {
			// A value that does not parse falls back to false. The same rule holds wherever
			// parseBooleanOrDefault is given false.
			target.setRemoveSeparator(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("csv.saveastable", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveAsTable(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("csv.charset", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setCharset(value);
		}
		
		value = config.getValue("csv.maxrowinafile", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMaxRowInFile(value);
		}
		
		value = config.getValue("csv.splitmergedcell_at_saveastable", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSplitMergedCellAtSaveAsTable(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("csv.savememo", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMemo(value);
		}
	}

	public void applyRectangle(DelimiterSettings target) {
		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("hdm.separator", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSeparator(value);
		}

		value = config.getValue("hdm.indent", "", def, hasValue);
		if (hasValue.value != 0) {
			// Unlike most flags here, an unparseable hdm.indent value falls back to true.
			target.setIndent(NumberUtil.parseBooleanOrDefault(value, true));
		}

		value = config.getValue("hdm.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPath(value);
		}

		value = config.getValue("hdm.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}

		value = config.getValue("hdm.extension", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setExtension(value);
		}

		value = config.getValue("hdm.charset", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setCharset(value);
		}
		
		value = config.getValue("hdm.maxrowinafile", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMaxRowInFile(value);
		}
		
		value = config.getValue("hdm.save_description_as_title", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveDescriptionAsTitle(NumberUtil.parseBooleanOrDefault(value, false));
		}
	}

	public void loadHtmlSettings(HtmlExportSettings target) {

		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("html.offsetx", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOffsetX(value);
		}

		value = config.getValue("html.offsety", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOffsetY(value);
		}
		
		String imagePath = config.getValue("html.imagepath", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setImagePath(imagePath);
		}

		value = config.getValue("html.savebypage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveByPage(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("html.horizontal", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setHorizontal(value);
		}

		value = config.getValue("html.vertical", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setVertical(value);
		}

		value = config.getValue("html.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPath(value);
		}

		value = config.getValue("html.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}

		value = config.getValue("html.charset", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setCharset(value);
		}
		
		value = config.getValue("html.savelinkurl", "", def, hasValue);
		if (hasValue.value != 0) {
			// html.savelinkurl and html.savelinktoc fall back to true when their value does not
			// parse.
			target.setSaveLinkUrl(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("html.convertedimagedpi", "", def, hasValue);
		if (hasValue.value != 0) {
			// Numeric options go through parseValidNumber, while offsets, alignment and zoom are
			// passed on as raw strings.
			target.setConvertedImageDpi(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("html.savelinktoc", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveLinkToc(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("html.pagetitle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageTitle(value);
		}
		
		value = config.getValue("html.version", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setVersion(value);
		}
		
		value = config.getValue("html.imagesrcpath", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setImageSrcPath(value);
		}
		
		value = config.getValue("html.pagebreaktag", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPageBreakTag(value);
		}
		
		value = config.getValue("html.largebundle", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setLargeBundle(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("html.fontsize", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFontSize(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("html.password", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPassword(value);
		}
		
		value = config.getValue("html.templatepath", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setTemplatePath(value);
		}
		
		value = config.getValue("html.savealt", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveAlt(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("html.savememo", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMemo(value);
		}
		
		value = config.getValue("html.image_embedding", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setImageEmbedding(NumberUtil.parseBooleanOrDefault(value, false));
		}
	}

	public void loadTiffSettings(ImageSettings target) {

		String def = "";

		IntRef hasValue = new IntRef(0);
		String value = config.getValue("tiff.encode", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEncode(value);
		}

		value = config.getValue("tiff.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPath(value);
		}

		value = config.getValue("tiff.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}

		value = config.getValue("tiff.savemultipage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMultiPage(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("tiff.zoom", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setZoom(value);
		}

		value = config.getValue("tiff.sizemode", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSizeMode(value);
		}

		value = config.getValue("tiff.width", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setWidth(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.height", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setHeight(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.dpi", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setDpi(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.singlestrip", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSingleStrip(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("tiff.savecomment", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveComment(value);
		}

		value = config.getValue("tiff.dithermethod", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setDitherMethod(value);
		}

		value = config.getValue("tiff.black_at_thinframe", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setBlackAtThinFrame(NumberUtil.parseBooleanOrDefault(value, false));
		}

		value = config.getValue("tiff.jpg_quality", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setJpgQuality(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.xresolution", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setXResolution(NumberUtil.parseValidNumber(value));
		}

		value = config.getValue("tiff.yresolution", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setYResolution(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("tiff.savememo", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveMemo(value);
		}
	}

	/**
	 * Builds one item per name listed in odi.odinames, with odi.odikeys as the second key. For
	 * example, the name "sales" reads "odi.sales.fetchtype", "odi.sales.pcount", "odi.sales.args1"
	 * and so on. A field with no per-name key is copied from the settings found by base_. That
	 * copy happens only when this.target is set; otherwise the field keeps the new item's value.
	 */
	public void loadOdiSettings(ItemCollection target, String base_) {
		String key = "";
		String def = "";

		IntRef hasValue = new IntRef(0);
		// When neither list key is present, no items are added at all.
		String value = config.getValue("odi.odinames", "odi.odikeys", def, hasValue);
		if (hasValue.value != 0) {
			target.setNames(value);
			ObjectList names = target.getNames();

			// Items are added in the order of the name list, and a repeated name produces a second
			// item.
			for (int i = 0; i < names.size(); i++) {
				SpoolSettings item = new SpoolSettings();
				String name = (String) names.get(i);
				item.setLabel(name);

				// values missing from the parameters fall back to the settings named by base_
				key = "odi." + name + ".clientdmtype";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setStorageFromName(value);
				}
				else {
					if (this.target != null) {
						item.setStorageFromName(this.target.findSettings(base_).isImageCache());
					}
				}

				key = "odi." + name + ".fetchtype";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setModeFromName(value);
				}
				else {
					if (this.target != null) {
						item.setModeFromName(this.target.findSettings(base_).isShowNoPrinter());
					}
				}

				key = "odi." + name + ".serverdmtype";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setCacheTypeFromName(value);
				}
				else {
					if (this.target != null) {
						item.setCacheTypeFromName(this.target.findSettings(base_).getNoPrinterMessage());
					}
				}

				key = "odi." + name + ".usescheduleddata";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setPath(value);
				}
				else {
					if (this.target != null) {
						item.setPath(this.target.findSettings(base_).getRangeMode());
					}
				}

				key = "odi." + name + ".compresseddatamodule";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setEnabled(NumberUtil.parseBooleanOrDefault(value, false));
				}
				else {
					if (this.target != null) {
						item.setEnabled(this.target.findSettings(base_).getCompressedDataModule());
					}
				}
				
				key = "odi." + name + ".usebareserver";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setLocked(NumberUtil.parseBooleanOrDefault(value, false));
				}
				else {
					if (this.target != null) {
						item.setLocked(this.target.findSettings(base_).isUseBareServer());
					}
				}

				// args
				int pcount = 0;

				// Three cases: pcount present and above zero reads arguments; pcount present but
				// zero, negative or unparseable gives no arguments and no base fallback; pcount
				// absent copies the base argument map.
				key = "odi." + name + ".pcount";
				String pcountStr = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					int pnum = OZ.parseIntLenient(pcountStr);
					if (pnum > 0) {
						// This global flag decides for every item whether arguments are kept as a
						// positional list or as key=value pairs.
						String nameStr = config.getValue("connection.args_noname", "", def, hasValue);
						boolean noname = false;
						if (hasValue.value != 0) {
							noname = NumberUtil.parseBooleanOrDefault(nameStr, false);
						}

						if (noname) {
							ObjectList args = readArgList("odi." + name + ".args", "", pnum,
									false);
							item.copyTo(args);
						}
						else {
							ArgumentMap args = readArgMap("odi." + name + ".args", "", pnum, false);
							item.copyTo(args);
						}
					}
				}
				else {
					if (this.target != null) {
						ArgumentMap baseArgs = this.target.findSettings(base_).getArgList();
						if (baseArgs != null) {
							// The base map is wrapped in a new ArgumentMap, so the item does not
							// receive the base settings' own instance.
							item.copyTo(new ArgumentMap(baseArgs));
						}
					}
				}
				// The item is added before the remaining fields are set. Those later setters
				// change the item that is already in the collection.
				target.addItem(item);

				// disconnectcache has no base fallback. When it is absent, the item keeps whatever
				// setActive state it started with.
				key = "odi." + name + ".disconnectcache";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setActive(NumberUtil.parseBooleanOrDefault(value, false));
				}
				
				key = "odi." + name + ".frameworkurl";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setTitle(value);
				}
				else {
					if (this.target != null) {
						item.setTitle(this.target.findSettings(base_).getFrameworkUrl());
					}
				}
				
				key = "odi." + name + ".ozserver.servlet";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setSubject(value);
				}
				else {
					if (this.target != null) {
						item.setSubject(this.target.findSettings(base_).getServlet());
					}
				}
				
				key = "odi." + name + ".ozserver.server";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setAuthor(value);
				}
				else {
					if (this.target != null) {
						item.setAuthor(this.target.findSettings(base_).getServer());
					}
				}
				
				key = "odi." + name + ".ozserver.port";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					// The port is parsed leniently before it is stored.
					item.setPageLimit(OZ.parseIntLenient(value));
				}
				else {
					if (this.target != null) {
						item.setPageLimit(this.target.findSettings(base_).getPort());
					}
				}
				
				key = "odi." + name + ".ozserver.user";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setFooter(value);
				}
				else {
					if (this.target != null) {
						item.setFooter(this.target.findSettings(base_).getUser());
					}
				}
				
				key = "odi." + name + ".ozserver.pass";
				value = config.getValue(key, "", def, hasValue);
				if (hasValue.value != 0) {
					item.setHeader(value);
				}
				else {
					if (this.target != null) {
						item.setHeader(this.target.findSettings(base_).getPass());
					}
				}				
			}
		}
	}

	/**
	 * Reads keys base1_ + 1 through base1_ + count_, with base2_ + n as the second key. A value is
	 * appended for every index, whether or not its key is present, so position n in the list
	 * always matches argument n. Leading whitespace is trimmed. isPostQuery is not read.
	 */
	private ObjectList readArgList(String base1_, String base2_, int count_, boolean isPostQuery) {
		ObjectList target = new ObjectList(String.class);
		String def = "";

		// args
		IntRef hasValue = new IntRef(0);
		for (int j = 0; j < count_; j++) {
			int num = j + 1;
			String value = config.getValue(base1_ + num, base2_ + num, def, hasValue);
			String arg = OZ.trimStart(value);

			target.add(arg);
		}
		return target;
	}

	/**
	 * Reads numbered "key=value" entries into a map, in the same 1-based order as readArgList. For
	 * example, "a=1", "b=2", "a=3" gives a=1 and b=2, because the first occurrence of a key wins.
	 */
	public ArgumentMap readArgMap(String base1_, String base2_, int count_, boolean isPostQuery) {
		ArgumentMap target = new ArgumentMap();
		// kept across iterations: an entry without "=" reuses the previous key and value
		String argValue = "";
		String argKey = "";
		String def = "";

		// args
		IntRef hasValue = new IntRef(0);
		for (int j = 0; j < count_; j++) {
			int num = j + 1;
			String value = config.getValue(base1_ + num, base2_ + num, def, hasValue);
			// Absent or empty entries are skipped and do not reset the carried key and value.
			if (!(hasValue.value != 0 && value.length() != 0)) {
				continue;
			}

			String arg = OZ.trimStart(value);

			// The split is at the first "=", so in "url=a=b" the key is "url" and the value is
			// "a=b". An entry that starts with "=" has an empty key.
			int sep = arg.indexOf("=");
			if (sep >= 0) {
				argKey = OZ.safeSubstring(arg, 0, sep);
				argValue = OZ.substringFrom(arg, sep + 1);

				// the value is passed through the loader before it is stored
				PageLoader loader = new PageLoader();
				try {
					argValue = loader.getLoader().loadViewer(argValue).resolve(argValue);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Only a key that is not already in the map is added.
			if (!target.lookup(argKey, new StringRef(""))) {
				target.addEntry(argKey, argValue);
			}
		}
		return target;
	}
	
	public void loadOzdSettings(ProjectSettings target) {
		String def = "";

		IntRef hasValue = new IntRef(0);
		
		String value = config.getValue("ozd.password", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPassword(value);
		}
		
		value = config.getValue("ozd.includeedits", "", def, hasValue);
		if (hasValue.value != 0) {
			// ozd.includeedits, ozd.memoallowed and ozd.revision_increment_milestone fall back to
			// true when their value does not parse. The other ozd flags fall back to false.
			target.setIncludeEdits(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("ozd.includeinputmeta", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeInputMeta(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.memoallowed", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setMemoAllowed(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("ozd.saveall", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveAll(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.includeimage", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeImage(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.path", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setPath(value);
		}

		value = config.getValue("ozd.filename", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setFileName(value);
		}
		
		value = config.getValue("ozd.allowreplaceformparam", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setAllowReplaceFormParam(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.eformdata", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEFormData(value);
		}
		
		value = config.getValue("ozd.eformdatafile", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setEFormDataFile(value);
		}
		
		value = config.getValue("ozd.ignoreencrypt", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIgnoreEncrypt(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.includeedithistory", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeEditHistory(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.revision_formparam", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionFormParam(value);
		}
		
		value = config.getValue("ozd.revision_increment_milestone", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionIncrementMilestone(NumberUtil.parseBooleanOrDefault(value, true));
		}
		
		value = config.getValue("ozd.revision_milestone", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionMilestone(NumberUtil.parseValidNumber(value));
		}
		
		value = config.getValue("ozd.protectedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setProtectEdits(value);
		}
		
		value = config.getValue("ozd.ignore_protectedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIgnoreProtectEdits(value);
		}
		
		value = config.getValue("ozd.revision_protectedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRevisionProtectEdits(value);
		}
		
		// ozd.open_milestone takes precedence. ozd.open_revision is read only when the milestone
		// key is absent, so when both are given, the revision is ignored.
		value = config.getValue("ozd.open_milestone", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOpenMilestone(NumberUtil.parseValidNumber(value));
		}
		else {
			value = config.getValue("ozd.open_revision", "", def, hasValue);
			if (hasValue.value != 0) {
				target.setOpenRevision(NumberUtil.parseValidNumber(value));
			}
		}
		
		value = config.getValue("ozd.includeinputtime", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setIncludeInputTime(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.custom_config", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setCustomConfig(value);
		}
		
		value = config.getValue("ozd.optimizeinputvalue", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOptimizeInputValue(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.open_excludeedits", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setOpenExcludeEdits(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.save_dataservice_source", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setSaveDataServiceSource(NumberUtil.parseBooleanOrDefault(value, false));
		}
		
		value = config.getValue("ozd.refresh_dataservice_on_rebind", "", def, hasValue);
		if (hasValue.value != 0) {
			target.setRefreshDataServiceOnRebind(NumberUtil.parseBooleanOrDefault(value, false));
		}	
	}
}
