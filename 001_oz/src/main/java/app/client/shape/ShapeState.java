/*
 * Holds the run state of one report layer in a document view. That state covers display and edit
 * flags, names, timestamps, font translations, per-type style conditions, id overrides and the
 * list of ShapeDocument children. The constructor reads the owner's pending result for the locale
 * and creator values and builds the ImageCache renderer, so the owner must be set up before a
 * state is made. Item 0 of children serves as the main document for default settings, the root
 * page, the descriptor, post-end bindings and the serialized body. writeState and readState move
 * one fixed sequence of fields, and the methods ending in All each forward one call to every child
 * in list order.
 */
package app.client.shape;

import app.core.IntObjectMap;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map.Entry;

import oz.cell.DataTable;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.cframework.cp.io.Environment;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import game.client.util.CJOZAttributeList;
import game.client.util.ClientUtil;
import game.client.util.ClientTimeZone;
import game.client.util.TextLayout;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import oz.locale.LocaleInfo;
import oz.b.font.Translations;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageItem;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.ViewerSettings;

public class ShapeState
{
	/**
	 * Child ShapeDocument items; index 0 is read as the main document by loadDefaultSettings,
	 * getRootView, getDescriptor, addPostEndBindings and writeState, so those calls need at least
	 * one child (getDescriptor returns null on an empty list).
	 */
	public ObjectList children = new ObjectList(ShapeDocument.class);
	public ClientTimeZone timeZone;
	/** Date/time locale code used with timeZone. */
	public int zoneOffset = ClientUtil.defaultZoneOffset();
	/**
	 * Set by checkCancelled when the thread is found interrupted; once true, every later
	 * checkCancelled call throws ExportException.
	 */
	public boolean cancelled;
	/** Set when a layout skips the first page; the run then does not start from the first page. */
	public boolean skipFirstPage;
	public boolean startFromFirstPage = true;
	public boolean ready;
	public boolean active;
	private boolean paused;
	/**
	 * Starts empty and is written and read with the other fields in writeState/readState.
	 */
	private String label = "";
	private int slotIndex;
	private String primaryName;
	private String secondaryName;
	private boolean wrapLines;
	private boolean borderless;
	private boolean fullscreen;
	private boolean zoomed;
	private boolean readonly;
	private String caption = "";
	/**
	 * Replaced by loadDefaultSettings with the area of the first component; getDefaultSettings
	 * hands out a new Rect made from it.
	 */
	private Rect defaultSettings = new Rect();
	private int fontSize;
	private int rowHeight;
	private boolean scrollable;
	private boolean selectable;
	/**
	 * The page whose layout getCurrentItem returns; while null, the first page of the first child
	 * is used instead.
	 */
	private ReportPage listener;
	private int layoutMode;
	private boolean busy;
	private int nestLevel;
	private BaseCanvas skin;
	/**
	 * Built in the constructor from the owner's repository agent, primaryName and slotIndex.
	 */
	public ImageCache renderer = null;
	public DocumentView owner;
	public int pendingCount = 0;
	public boolean autoCommit;
	public boolean valid;
	public boolean focused;
	public boolean checked;
	public boolean selected;
	public boolean hovered;
	public String tooltip;
	public int rows;
	public int cols;
	public boolean enabled;
	public boolean editable;
	public boolean shown;
	public int phase;
	public int activeSlot;
	private boolean animated;
	public String signature;
	public Translations properties;
	public long startTime;
	private long lastModified;
	private boolean timestampSet;
	private String creatorValue;
	private String creatorTag;
	private int scale;
	private boolean dirtyCheck;
	/**
	 * StyleConditions by class or component type name, rebuilt from scratch by parseFontConfig and
	 * read by getFontEntry; several names can point at the same shared or default object.
	 */
	private StringMap fontEntries = new StringMap();
	private boolean inEditMode;
	public boolean autoSave;
	public int screenDpi;
	public DataTable dataTable = new DataTable();
	public boolean initialized;
	public boolean validated;
	public StringMap preFlight = new StringMap();
	/** style string (caption) of each cell table, by table id; the exporters read it per table */
	public IntObjectMap styleMap = new IntObjectMap();
	public StringMap postFlight = new StringMap();
	public StringMap deferred = new StringMap();
	public StringMap observers = new StringMap();
	/**
	 * Boolean values by Integer id, filled by putOverride; hasFontEntries reports whether this map
	 * holds any key.
	 */
	private StringMap overrides = new StringMap();
	/**
	 * Parsed font configuration, set by applyFontConfig only when the text parses to an array node
	 * (type 2); null otherwise.
	 */
	public FormNode fontTree;
	public boolean loaded;
	public int styleMask;
	public int optionBits;
	public boolean dirtyFlag;
	/** Option bits of the document run, tested with hasFlag (for example 0x40, 0x20000, 0x200000). */
	public int flags;
	/** Boolean settings by key, read through hasValue/getValue; a key without an entry is unset. */
	public IntObjectMap values = new IntObjectMap();
	/** fallback font names by font id, saved with the pages (doc_end.data) */
	public IntObjectMap fallbackFonts = new IntObjectMap();
	public boolean modal;
	/** Template compatibility bits set by the template version (1, 2, 4 old layout rules; 8 before 6.0). */
	public int compatibilityFlags = 7;
	/** When set, the template version does not change compatibilityFlags. */
	public boolean compatibilityLocked;
	/** True once a template of version above 5.0 was read. */
	public boolean modernLayout;
	/** True when a template or sub report carries scripts. */
	public boolean hasScripts;
	/** When set, shape scripts (filters and events) are not run. */
	public boolean scriptDisabled;
	/** When set, export slot flags apply while a print slot is current. */
	public boolean exportFlagsEnabled;
	/** the viewer options of the owner (view mode etc.) */
	public ViewerSettings settings;
	public boolean arrangeByRows;
	public boolean allowEmpty;
	public boolean hidden;
	public boolean frozen;
	public boolean cellGroupMode;
	public int alignment;
	public String fontName = "";
	private int pageCount;
	private boolean locked;
	public int getPageCount() { return pageCount; }
	public void setPageCount(int n) { pageCount = n; }
	/**
	 * A state without viewer settings counts as paged.
	 */
	public boolean isPaginated() { return settings == null || settings.isPaged(); }
	/**
	 * readonly comes from setFlags and is not cleared by setLocked(false), so a readonly state
	 * stays locked.
	 */
	public boolean isLocked() { return locked || readonly; }
	public void setLocked(boolean b) { locked = b; }

	public ShapeState(DocumentView owner, int slotIndex, String primaryName, String secondaryName, String signature)
	{
		this.initialized = false;
		this.dirtyCheck = false;
		this.scale = 1;
		// lastModified starts equal to startTime; timestampSet stays false until setStartTime
		// stores a nonzero time.
		this.startTime = System.currentTimeMillis();
		this.lastModified = this.startTime;
		this.timestampSet = false;
		this.loaded = false;
		this.owner = owner;
		// Viewer options come from the owner's context when it has one; otherwise settings stays
		// null.
		if (owner != null && owner.getContext() != null) this.settings = owner.getContext().getViewerOptions();
		this.slotIndex = slotIndex;
		this.primaryName = primaryName;
		this.secondaryName = secondaryName;
		this.skin = null;
		this.ready = false;
		this.active = true;
		this.timeZone = ClientUtil.getTimeZone();
		this.screenDpi = ClientUtil.getScreenDpi();
		// setLanguage reads the locale from owner's pending result, so owner must be assigned
		// first and a pending result must exist at this point.
		this.setLanguage();
		this.wrapLines = false;
		// layoutMode, rowHeight, styleMask and optionBits are serialized by writeState, so
		// readState replaces these defaults.
		this.layoutMode = 3;
		this.borderless = false;
		this.fullscreen = false;
		this.zoomed = false;
		this.readonly = false;
		this.scrollable = false;
		this.styleMask = 242155047;
		// optionBits 2 makes isOptionActive true from the start.
		this.optionBits = 2;
		this.dirtyFlag = false;
		this.selectable = false;
		this.modal = false;
		this.cancelled = false;
		// fontSize is not serialized, unlike rowHeight set next to it.
		this.fontSize = 72;
		this.rowHeight = 72;
		this.listener = null;
		this.busy = false;
		// primaryName and slotIndex must already be assigned above because the renderer is built
		// from them; owner is used directly here, so a state can only be built with a non-null
		// owner.
		this.renderer = new ImageCache(owner.getRepositoryAgent(), this.primaryName, slotIndex);
		// The renderer gets a loader only when the owner has a viewer.
		if (owner.viewer != null)
		{
			this.renderer.setLoader(owner.viewer.getClient());
		}
		this.autoCommit = false;
		this.shown = true;
		this.phase = 0;
		this.activeSlot = 0;
		this.animated = false;
		this.valid = false;
		this.focused = false;
		this.checked = false;
		this.selected = false;
		this.hovered = false;
		this.tooltip = "";
		this.rows = 1;
		this.cols = 0;
		this.enabled = true;
		this.editable = true;
		this.signature = signature;
		this.properties = new Translations();
		// Creator value and tag are copied from the pending result's creator; without a pending
		// result they stay null until set or read.
		if (this.getOwner().peekPendingResult() != null)
		{
			this.creatorValue = this.getOwner().peekPendingResult().getCreator().getValue();
			this.creatorTag = this.getOwner().peekPendingResult().getCreator().getTag();
		}

		this.inEditMode = false;
		this.autoSave = false;
		this.validated = false;
	}

	/**
	 * Only disposes each child's forms in list order; nothing is read back here.
	 */
	public void reloadChildren()
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).disposeForms();
		}

	}

	public String getLabel()
	{
		return this.label;
	}

	public boolean isReady()
	{
		return this.ready;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public boolean isWrapLines()
	{
		return this.wrapLines;
	}

	public String getPrimaryName()
	{
		return this.primaryName;
	}

	public String getSecondaryName()
	{
		return this.secondaryName;
	}

	public int getSlotIndex()
	{
		return this.slotIndex;
	}

	public void setWrapLines(boolean wrapLines)
	{
		this.wrapLines = wrapLines;
	}

	public void setLanguage()
	{
		this.setLanguage(false);
	}

	/**
	 * Takes the language of the owner's pending result, falling back to
	 * LocaleInfo.getDefaultLocale when it is null or empty. For Japanese (compared ignoring case,
	 * so "JA_jp" matches) or when forced, the no-start and no-end character sets come from
	 * messages 62026 and 62027; any other locale gets the no-start set ",./?_" and leaves the
	 * no-end set as it was. The TextLayout setters are called on the class, so the result applies
	 * beyond this state.
	 */
	public void setLanguage(boolean forceJapanese)
	{
		String locale = this.owner.peekPendingResult().getLocaleInfo().getLanguage();
		if (OZ.isNullOrEmptyText(locale))
		{
			locale = LocaleInfo.getDefaultLocale();
		}

		String chars = "";
		String noStartChars;
		if (forceJapanese || OZ.compareIgnoreCase(locale, "ja_JP") == 0)
		{
			noStartChars = Messages.getMessage("62026");
		} else
		{
			noStartChars = ",./?_";
		}

		TextLayout.setNoStartChars(noStartChars);
		if (forceJapanese || OZ.compareIgnoreCase(locale, "ja_JP") == 0)
		{
			TextLayout.setNoEndChars(Messages.getMessage("62027"));
		}

	}

	/**
	 * Sets all six display flags at once; readonly also feeds isLocked.
	 */
	public void setFlags(boolean fullscreen, boolean zoomed, boolean scrollable, boolean selectable, boolean borderless, boolean readonly)
	{
		this.fullscreen = fullscreen;
		this.zoomed = zoomed;
		this.scrollable = scrollable;
		this.selectable = selectable;
		this.borderless = borderless;
		this.readonly = readonly;
	}

	public boolean isBorderless()
	{
		return this.borderless;
	}

	public boolean isFullscreen()
	{
		return this.fullscreen;
	}

	public boolean isZoomed()
	{
		return this.zoomed;
	}

	public boolean isReadonly()
	{
		return this.readonly;
	}

	public boolean isScrollable()
	{
		return this.scrollable;
	}

	public boolean isSelectable()
	{
		return this.selectable;
	}

	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
	}

	public Rect getDefaultSettings()
	{
		// Returns a new Rect built from the stored one, so the caller never holds the field
		// itself.
		return new Rect(this.defaultSettings);
	}

	public void loadDefaultSettings()
	{
		// Needs a first child whose first layout has a component at index 0; the Rect from getArea
		// is stored as returned.
		this.defaultSettings = ((ShapeLayout) ((ShapeDocument) this.children.getItem(0)).getLayouts().getItem(0)).getComponent(0).getArea();
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public int getFontSize()
	{
		return this.fontSize;
	}

	/**
	 * True as soon as one child reports hasScripts; an empty list gives false.
	 */
	public boolean anyChildActive()
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			if (((ShapeDocument) this.children.getItem(index)).hasScripts())
			{
				return true;
			}
		}

		return false;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public DocumentView getOwner()
	{
		return this.owner;
	}

	public void setListener(ReportPage listener)
	{
		this.listener = listener;
	}

	public ReportPage getListener()
	{
		return this.listener;
	}

	public int getLayoutMode()
	{
		return this.layoutMode;
	}

	public void setLayoutMode(int layoutMode)
	{
		this.layoutMode = layoutMode;
	}

	public boolean isBusy()
	{
		return this.busy;
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public int getRowHeight()
	{
		return this.rowHeight;
	}

	public void setRowHeight(int rowHeight)
	{
		this.rowHeight = rowHeight;
	}

	public void setAnimated(boolean animated)
	{
		this.animated = animated;
	}

	public boolean isAnimated()
	{
		return this.animated;
	}

	public int getNestLevel()
	{
		return this.nestLevel;
	}

	public void setNestLevel(int nestLevel)
	{
		this.nestLevel = nestLevel;
	}

	/**
	 * Adds a translation with its flag, while the two-argument form below adds an override;
	 * loadFontFamilies uses the override form.
	 */
	public void putProperty(String name, String value, Boolean flag)
	{
		this.properties.addTranslation(name, value, flag);
	}

	public void putProperty(String name, String value)
	{
		this.properties.addOverride(name, value);
	}

	/**
	 * An empty name gives false without asking properties; null is passed on to isKnown.
	 */
	public boolean hasProperty(String name)
	{
		if (name != null && name.isEmpty())
		{
			return false;
		} else
		{
			return this.properties.isKnown(name);
		}
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean isPaused()
	{
		return this.paused;
	}

	public long getStartTime()
	{
		return this.startTime;
	}

	/**
	 * A time of 0 is ignored, leaving startTime and timestampSet unchanged; any other value also
	 * sets timestampSet, which resetTimestamp does not.
	 */
	public void setStartTime(long time)
	{
		if (time == 0L)
		{
			return;
		}

		this.startTime = time;
		this.timestampSet = true;
	}

	public long getLastModified()
	{
		return this.lastModified;
	}

	/**
	 * 0 is ignored as in setStartTime, but this setter never touches timestampSet.
	 */
	public void setLastModified(long time)
	{
		if (time == 0L)
		{
			return;
		}

		this.lastModified = time;
	}

	public boolean isTimestampSet()
	{
		return this.timestampSet;
	}

	public String getCreatorValue()
	{
		return this.creatorValue;
	}

	/**
	 * A value equal to the marker text, ignoring case, is dropped and the previous creatorValue
	 * kept; setCreatorTag applies the same marker test to the tag.
	 */
	public void setCreatorValue(String value)
	{
		if (OZ.compareIgnoreCase(value, "#oz*CreatorValue=Init#oz*") == 0)
		{
			return;
		}

		this.creatorValue = value;
	}

	public String getCreatorTag()
	{
		return this.creatorTag;
	}

	public void setCreatorTag(String tag)
	{
		if (OZ.compareIgnoreCase(tag, "#oz*CreatorValue=Init#oz*") == 0)
		{
			return;
		}

		this.creatorTag = tag;
	}

	public int getScale()
	{
		return this.scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public String getCaption()
	{
		return this.caption;
	}

	/**
	 * Tells an unset key apart from one set to false, which getValue cannot.
	 */
	public boolean hasValue(int key)
	{
		return this.values.containsKey(key);
	}

	/**
	 * True only when the stored object equals Boolean.TRUE; a missing key or any other value gives
	 * false.
	 */
	public boolean getValue(int key)
	{
		return Boolean.TRUE.equals(this.values.get(key));
	}

	/**
	 * Tests the bit of value 2 in optionBits, which the constructor sets and removeOption(2)
	 * clears.
	 */
	public boolean isOptionActive()
	{
		return (this.optionBits & 2) != 0;
	}

	/**
	 * Rebuilds fontEntries from a style config: one map node (type 1) or an array node (type 2) of
	 * maps, each parsed into a StyleConditions stored under its class name, a later duplicate name
	 * replacing an earlier one. The entry with flags 0 becomes the default and the one with flags
	 * exactly 4352 the shared set; when several match, the last one wins.
	 */
	public void parseFontConfig(String config)
	{
		// Cleared first, so every early return below leaves the map empty.
		this.fontEntries.clear();
		if (!Environment.s_beForm)
		{
			return;
		}

		if (OZ.isNullOrEmptyText(config))
		{
			return;
		}

		FormParser parser = new FormParser(config);
		FormNode root;
		try
		{
			root = parser.parse();
		} catch (Throwable e)
		{
			return;
		}

		StyleConditions defaultConditions = null;
		StyleConditions sharedConditions = null;
		if (root.getType() == 1)
		{
			StyleConditions conditions = new StyleConditions();
			if (conditions.parseElement((AttributeMap) root))
			{
				this.fontEntries.put(conditions.getClassName(), conditions);
				if (conditions.getFlags() == 0)
				{
					defaultConditions = conditions;
				} else if (conditions.getFlags() == 4352)
				{
					sharedConditions = conditions;
				}
			}
		} else if (root.getType() == 2)
		{
			FormArray list = (FormArray) root;
			int count = list.getLength();

			for (int index = 0; index < count; ++index)
			{
				FormNode node = list.getNode(index);
				if (node != null && node.getType() == 1)
				{
					StyleConditions conditions = new StyleConditions();
					if (conditions.parseElement((AttributeMap) node))
					{
						this.fontEntries.put(conditions.getClassName(), conditions);
						if (conditions.getFlags() == 0)
						{
							defaultConditions = conditions;
						} else if (conditions.getFlags() == 4352)
						{
							sharedConditions = conditions;
						}
					}
				}
			}
		}

		// Entries whose flags hold bit 256 get the shared set merged in; this runs before the
		// default merge.
		if (sharedConditions != null)
		{
			Iterator iterator = this.fontEntries.entrySet().iterator();

			while (iterator.hasNext())
			{
				Entry entry = (Entry) iterator.next();
				StyleConditions value = (StyleConditions) entry.getValue();
				if ((value.getFlags() & 256) != 0)
				{
					value.mergeFrom(sharedConditions);
				}
			}
		}

		// Entries with any of the low 28 flag bits set (mask 268435455) get the default merged in,
		// so entries with flags 0, the default itself among them, are skipped.
		if (defaultConditions != null)
		{
			Iterator iterator = this.fontEntries.entrySet().iterator();

			while (iterator.hasNext())
			{
				Entry entry = (Entry) iterator.next();
				StyleConditions value = (StyleConditions) entry.getValue();
				if ((value.getFlags() & 268435455) != 0)
				{
					value.mergeFrom(defaultConditions);
				}
			}
		}

		Entry typeEntry;
		Iterator typeIterator;
		// Component type names without an entry of their own are pointed at the shared object,
		// except RadioButtonGroup, Button and VideoPlayer, which are left for the default pass
		// below. Example: with both a shared and a default set and no entry for Button, Button
		// maps to the default object while any other type without an entry maps to the shared one.
		if (sharedConditions != null)
		{
			typeIterator = ShapeComponent.idsByTypeName.entrySet().iterator();

			while (typeIterator.hasNext())
			{
				typeEntry = (Entry) typeIterator.next();
				String key = (String) typeEntry.getKey();
				if (!key.equals("RadioButtonGroup") && !key.equals("Button") && !key.equals("VideoPlayer") && !this.fontEntries.containsKey(key))
				{
					this.fontEntries.put(key, sharedConditions);
				}
			}
		}

		// Every type name still without an entry is pointed at the default object, so when a
		// shared set exists this pass only fills RadioButtonGroup, Button and VideoPlayer if they
		// lack entries.
		if (defaultConditions != null)
		{
			typeIterator = ShapeComponent.idsByTypeName.entrySet().iterator();

			while (typeIterator.hasNext())
			{
				typeEntry = (Entry) typeIterator.next();
				String key = (String) typeEntry.getKey();
				if (!this.fontEntries.containsKey(key))
				{
					this.fontEntries.put(key, defaultConditions);
				}
			}
		}

	}

	/**
	 * Returns null for a name with no entry, including every name when the config was empty or did
	 * not parse.
	 */
	public StyleConditions getFontEntry(String name)
	{
		return (StyleConditions) this.fontEntries.get(name);
	}

	/**
	 * Writes the fields in a fixed order, then the body of the first child only; readState reads
	 * the same sequence, so a field added or moved here must be added or moved there too, and
	 * version is passed on to properties and the body.
	 */
	public void writeState(CJDataOutputStream stream, int version) throws IOException
	{
		stream.writeInt(this.layoutMode);
		stream.writeInt(this.rowHeight);
		stream.writeBoolean(this.busy);
		stream.writeLong(this.startTime);
		stream.writeLong(this.lastModified);
		stream.writeBoolean(this.autoCommit);
		stream.writeBoolean(this.checked);
		stream.writeBoolean(this.loaded);
		stream.writeInt(this.phase);
		stream.writeInt(this.styleMask);
		stream.writeInt(this.optionBits);
		stream.writeUTF2(this.signature);
		stream.writeBoolean(this.paused);
		stream.writeInt(this.slotIndex);
		this.properties.write(stream, version);
		stream.writeUTF2(this.primaryName);
		stream.writeUTF2(this.secondaryName);
		stream.writeBoolean(this.inEditMode);
		stream.writeInt(this.scale);
		stream.writeBoolean(this.dirtyCheck);
		stream.writeBoolean(this.autoSave);
		stream.writeInt(this.activeSlot);
		stream.writeBoolean(this.animated);
		stream.writeBoolean(this.selected);
		stream.writeUTF2(this.label);
		stream.writeBoolean(this.hovered);
		stream.writeBoolean(this.validated);
		((ShapeDocument) this.children.itemAt(0)).writeBody(stream, version);
	}

	/**
	 * Mirrors writeState field by field, then applies the pending result's font config and appends
	 * a new ShapeDocument to children before its body is read; the pending result must exist when
	 * this runs.
	 */
	public void readState(CJDataInputStream stream, int version) throws IOException
	{
		this.layoutMode = stream.readInt();
		this.rowHeight = stream.readInt();
		this.busy = stream.readBoolean();
		this.startTime = stream.readLong();
		this.lastModified = stream.readLong();
		this.autoCommit = stream.readBoolean();
		this.checked = stream.readBoolean();
		this.loaded = stream.readBoolean();
		this.phase = stream.readInt();
		this.styleMask = stream.readInt();
		this.optionBits = stream.readInt();
		this.signature = stream.readUTF2();
		this.paused = stream.readBoolean();
		this.slotIndex = stream.readInt();
		this.properties.read(stream, version);
		this.primaryName = stream.readUTF2();
		this.secondaryName = stream.readUTF2();
		this.inEditMode = stream.readBoolean();
		this.scale = stream.readInt();
		this.dirtyCheck = stream.readBoolean();
		this.autoSave = stream.readBoolean();
		this.activeSlot = stream.readInt();
		this.animated = stream.readBoolean();
		this.selected = stream.readBoolean();
		this.label = stream.readUTF2();
		this.hovered = stream.readBoolean();
		this.validated = stream.readBoolean();
		// The font config is applied before the new child is created, so its rebuildScreenMap
		// calls reach only children already in the list.
		this.applyFontConfig(this.owner.peekPendingResult().getOptions().getFontConfig());
		ShapeDocument document = new ShapeDocument(this.owner, this, "", 0);
		this.children.addItem(document);
		document.readBody(stream, version);
	}

	/** secured: protected by a password; partial: only part of the pages are held; large: a large bundle loaded page by page */
	public boolean secured, partial, large, extendedMargins;
	public Rect commonMargins = new Rect();
	public boolean isSecured() { return secured; }
	public boolean isPartial() { return partial; }
	public boolean isLarge() { return large; }
	public boolean hasExtendedMargins() { return extendedMargins; }
	/** margins shared by all pages (MarginDialog shows them in cm) */
	public Rect getCommonMargins() { return new Rect(commonMargins); }

	/** the page item shown now: that of the listening page, else the first page */
	public PageItem getCurrentItem()
	{
		return this.listener != null ? this.listener.getLayout() : getRootView();
	}

	public PageItem getRootView()
	{
		// Needs at least one child; getCurrentItem falls back here when no listener is set.
		return ((ShapeDocument) this.children.getItem(0)).getFirstPage();
	}

	/**
	 * Only answers in edit mode: then true when any layout of any child has type code 300 or a
	 * spacing other than -1. Because updateFlagFromElements turns edit mode on exactly when a
	 * type-300 layout exists, the spacing test only decides the result when edit mode was set by
	 * setInEditMode or readState.
	 */
	public boolean hasSpecialElements()
	{
		if (this.isInEditMode())
		{
			for (int index = 0; index < this.children.getSize(); ++index)
			{
				ObjectList layouts = ((ShapeDocument) this.children.getItem(index)).getLayouts();
				int count = layouts.getCount();

				for (int layoutIndex = 0; layoutIndex < count; ++layoutIndex)
				{
					ShapeLayout layout = (ShapeLayout) layouts.getItem(layoutIndex);
					if (layout.getTypeCode() == 300 || layout.getSpacing() != -1)
					{
						return true;
					}
				}
			}

			return false;
		} else
		{
			return false;
		}
	}

	/**
	 * Edit mode becomes true at the first layout with type code 300 and false when no child has
	 * one; an empty children list gives false.
	 */
	public void updateFlagFromElements()
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			ObjectList layouts = ((ShapeDocument) this.children.getItem(index)).getLayouts();
			int count = layouts.getCount();

			for (int layoutIndex = 0; layoutIndex < count; ++layoutIndex)
			{
				ShapeLayout layout = (ShapeLayout) layouts.getItem(layoutIndex);
				if (layout.getTypeCode() == 300)
				{
					this.setInEditMode(true);
					return;
				}
			}
		}

		this.setInEditMode(false);
	}

	public boolean isInEditMode()
	{
		return this.inEditMode;
	}

	/**
	 * True when any child has report type 2.
	 */
	public boolean hasModalChild()
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			if (((ShapeDocument) this.children.getItem(index)).getReportType() == 2)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Any child of report type 2 gives false at once; otherwise the result is true only when the
	 * children hold more than one layout in total. Example: two children with one layout each give
	 * 2, so true; a single child with one layout gives false.
	 */
	public boolean isSingleLayer()
	{
		int total = 0;

		for (int index = 0; index < this.children.getSize(); ++index)
		{
			ShapeDocument document = (ShapeDocument) this.children.getItem(index);
			if (document.getReportType() == 2)
			{
				return false;
			}

			total += document.getLayouts().getCount();
		}

		return total > 1;
	}

	public void setInEditMode(boolean inEditMode)
	{
		this.inEditMode = inEditMode;
	}

	public boolean isAutoSave()
	{
		return this.autoSave;
	}

	/**
	 * Reads creator value and tag, then reads and drops the child count that writeChildren wrote
	 * and reads one state for each child already in the list, so children must already match the
	 * written count and order.
	 */
	public void readChildren(CJDataInputStream stream, int version) throws IOException
	{
		this.creatorValue = stream.readUTF2();
		this.creatorTag = stream.readUTF2();
		stream.readInt();

		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.itemAt(index)).readState(stream, version);
		}

	}

	/**
	 * Writes the creator pair, the child count and each child state in list order.
	 */
	public void writeChildren(CJDataOutputStream stream, int version) throws IOException
	{
		stream.writeUTF2(this.creatorValue);
		stream.writeUTF2(this.creatorTag);
		stream.writeInt(this.children.getSize());

		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.itemAt(index)).writeState(stream, version);
		}

	}

	/**
	 * Pairs with writeChildStates: one readState2 per existing child in list order, so the list
	 * must match the one that was written.
	 */
	public void readChildStates(CJDataInputStream stream, int version) throws IOException
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).readState2(stream, version);
		}

	}

	public void writeChildStates(CJDataOutputStream stream, int version) throws IOException
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).writeState2(stream, version);
		}

	}

	/**
	 * Each child runs loadFromDisk in list order; stopAll is the saveToDisk counterpart.
	 */
	public void startAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).loadFromDisk();
		}

	}

	public void stopAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).saveToDisk();
		}

	}

	/**
	 * Saves each child's global variables; resetAll below saves the user global variables instead.
	 */
	public void bindAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).saveGlobalVars();
		}

	}

	public void resetAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).saveUserGlobalVars();
		}

	}

	/**
	 * suspendAll and resumeAll save and load each child's Sdm data.
	 */
	public void suspendAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).saveSdmData();
		}

	}

	public void resumeAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).loadSdmData();
		}

	}

	/**
	 * detachAll saves and attachAll loads each child's input filters.
	 */
	public void detachAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).saveInputFilters();
		}

	}

	public void attachAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).loadInputFilters();
		}

	}

	/**
	 * flushAll saves and validateAll loads each child's radio groups.
	 */
	public void flushAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).saveRadioGroups();
		}

	}

	public void validateAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).loadRadioGroups();
		}

	}

	/**
	 * Calls reindexItems on each child; nothing is closed here.
	 */
	public void closeAll()
	{
		int index;
		for (index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).reindexItems();
		}

	}

	/**
	 * Bits are combined with OR, so adding a set bit again changes nothing. Example: optionBits 2
	 * with addOption(8) gives 10, and removeOption(2) then leaves 8.
	 */
	public void addOption(int option)
	{
		this.optionBits |= option;
	}

	public void removeOption(int option)
	{
		this.optionBits &= ~option;
	}

	public PrefetchShape getDescriptor()
	{
		// Null when there are no children; otherwise the dataGroup of the first child.
		return this.children.getSize() > 0 ? ((ShapeDocument) this.children.itemAt(0)).dataGroup : null;
	}

	/**
	 * Each child adds its attributes to the same list, in list order.
	 */
	public void applyAttributes(CJOZAttributeList list, ReportPage page)
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).collectAttributes(list, page);
		}

	}

	public boolean isValidated()
	{
		return this.validated;
	}

	public BaseCanvas getSkin()
	{
		return this.skin;
	}

	public void setSkin(BaseCanvas skin)
	{
		this.skin = skin;
	}

	/**
	 * Moves startTime to now without setting timestampSet, then lets each child write its
	 * properties after the new time is in place.
	 */
	public void resetTimestamp()
	{
		this.startTime = System.currentTimeMillis();

		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.getItem(index)).writeProperties();
		}

	}

	/**
	 * Looks at overrides, not fontEntries: true once putOverride has stored any id.
	 */
	public boolean hasFontEntries()
	{
		return this.overrides.keySet().size() > 0;
	}

	/**
	 * True only when putOverride stored this id; an empty map returns false at once.
	 */
	public boolean hasOverride(int id)
	{
		if (this.hasFontEntries())
		{
			Integer key = id;
			if (this.overrides.containsKey(key))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Ids of 0 or below are ignored, so getOverride and hasOverride never see them; a repeated id
	 * replaces its earlier value.
	 */
	public void putOverride(int id, boolean value)
	{
		if (id <= 0)
		{
			return;
		}

		Integer key = id;
		this.overrides.put(key, value);
	}

	/**
	 * An id never stored reads as false, the same as one stored false; hasOverride tells them
	 * apart.
	 */
	public boolean getOverride(int id)
	{
		Integer key = id;
		return this.overrides.containsKey(key) ? (Boolean) this.overrides.get(key) : false;
	}

	/**
	 * Stores the config in the pending result's options when there is one, then rebuilds fontTree:
	 * null first, and kept only when the text parses to an array node. Empty text or a parse error
	 * leaves it null, and every child rebuilds its screen map in either case.
	 */
	public void applyFontConfig(String config)
	{
		if (this.getOwner().peekPendingResult() != null)
		{
			this.getOwner().peekPendingResult().getOptions().setFontConfig(config);
		}

		this.fontTree = null;

		try
		{
			if (!OZ.isNullOrEmptyText(config))
			{
				FormParser parser = new FormParser(config);
				FormNode root = parser.parse();
				if (root.getType() == 2)
				{
					this.fontTree = root;
				}
			}
		} catch (Throwable e)
		{
			;
		}

		for (int index = 0; index < this.children.getSize(); ++index)
		{
			((ShapeDocument) this.children.itemAt(index)).rebuildScreenMap();
		}

	}

	/**
	 * Maps font names to an alternative that properties already knows. The config must be a map
	 * with a fonts key holding either an array of font maps or one font map; in each, names and
	 * alternative_names may be an array (type 2) or one value (type 3). The first known
	 * alternative is assigned to every non-empty name through the override form of putProperty.
	 * Example: names [A, B] with alternatives [X, Y] where only Y is known gives A to Y and B to
	 * Y; if none is known nothing is stored.
	 */
	public void loadFontFamilies(String config)
	{
		FormParser parser = new FormParser(config);
		FormNode node = parser.parse();
		if (node != null && node.getType() == 1 && ((AttributeMap) node).find("fonts") != null)
		{
			FormNode child;
			FormArray list;
			AttributeMap font;
			FormNode value;
			FormArray items;
			int count;
			int index;
			AttributeMap root = (AttributeMap) node;
			node = root.getNode("fonts");
			ObjectList names = new ObjectList(String.class);
			ObjectList alternatives = new ObjectList(String.class);
			if (node != null && node.getType() == 2)
			{
				list = (FormArray) node;
				count = list.getLength();

				for (index = 0; index < count; ++index)
				{
					// Cleared for each font so names from the previous font are not reused.
					names.clearItems();
					alternatives.clearItems();
					font = (AttributeMap) list.getNode(index);
					if (font.find("names") != null)
					{
						child = font.getNode("names");
						if (child.getType() == 2)
						{
							items = (FormArray) child;

							for (int itemIndex = 0; itemIndex < items.getLength(); ++itemIndex)
							{
								names.addItem(items.getNode(itemIndex).asString());
							}
						} else if (child.getType() == 3)
						{
							value = child;
							names.addItem(((AttributeMap) value).asString());
						}
					}

					if (font.find("alternative_names") != null)
					{
						child = font.getNode("alternative_names");
						if (child.getType() == 2)
						{
							items = (FormArray) child;

							for (int itemIndex = 0; itemIndex < items.getLength(); ++itemIndex)
							{
								alternatives.addItem(items.getNode(itemIndex).asString());
							}
						} else if (child.getType() == 3)
						{
							value = child;
							alternatives.addItem(((AttributeMap) value).asString());
						}
					}

					// Both lists must be non-empty; alternatives are tried in order and the loop
					// stops at the first known one.
					if (names.getSize() > 0 && alternatives.getSize() > 0)
					{
						boolean found = false;
						String alternative = "";

						for (int altIndex = 0; altIndex < alternatives.getSize(); ++altIndex)
						{
							alternative = (String) alternatives.itemAt(altIndex);
							found = this.hasProperty(alternative);
							if (found)
							{
								break;
							}
						}

						// found decides, not alternative: when nothing is known, alternative holds
						// the last entry but is not used.
						if (found)
						{
							for (int nameIndex = 0; nameIndex < names.getSize(); ++nameIndex)
							{
								if (!((String) names.itemAt(nameIndex)).isEmpty())
								{
									this.putProperty((String) names.itemAt(nameIndex), alternative);
								}
							}
						}
					}
				}
			} else if (node != null && node.getType() == 1)
			{
				// A single font map goes through the same steps as one array element.
				names.clearItems();
				alternatives.clearItems();
				font = (AttributeMap) node;
				if (font.find("names") != null)
				{
					child = font.getNode("names");
					if (child.getType() == 2)
					{
						list = (FormArray) child;
						count = list.getLength();

						for (index = 0; index < count; ++index)
						{
							names.addItem(list.getNode(index).toString());
						}
					} else if (child.getType() == 3)
					{
						value = child;
						names.addItem(value.asString());
					}
				}

				if (font.find("alternative_names") != null)
				{
					child = font.getNode("alternative_names");
					if (child.getType() == 2)
					{
						list = (FormArray) child;
						count = list.getLength();

						for (index = 0; index < count; ++index)
						{
							alternatives.addItem(list.getNode(index).asString());
						}
					} else if (child.getType() == 3)
					{
						value = child;
						alternatives.addItem(value.asString());
					}
				}

				if (names.getSize() > 0 && alternatives.getSize() > 0)
				{
					boolean found = false;
					String alternative = "";

					for (int altIndex = 0; altIndex < alternatives.getSize(); ++altIndex)
					{
						alternative = (String) alternatives.itemAt(altIndex);
						found = this.hasProperty(alternative);
						if (found)
						{
							break;
						}
					}

					if (found)
					{
						for (int nameIndex = 0; nameIndex < names.getSize(); ++nameIndex)
						{
							if (!((String) names.itemAt(nameIndex)).isEmpty())
							{
								this.putProperty((String) names.itemAt(nameIndex), alternative);
							}
						}
					}
				}
			}

			names.clearItems();
			alternatives.clearItems();
		}

	}

	/**
	 * Throws ExportCanceledException while the current thread's interrupt flag is set;
	 * isInterrupted does not clear the flag, so each later check throws again.
	 */
	public void checkInterrupt()
	{
		if (Thread.currentThread().isInterrupted())
		{
			throw new ExportCanceledException();
		}
	}

	/**
	 * Unlike checkInterrupt, an interrupt also sets cancelled, so a later call throws
	 * ExportException even after the interrupt flag is cleared. A cancelled flag set elsewhere
	 * with no interrupt gives ExportException directly.
	 */
	public void checkCancelled()
	{
		if (Thread.currentThread().isInterrupted())
		{
			this.cancelled = true;
			throw new ExportCanceledException();
		}

		if (this.cancelled)
		{
			throw new ExportException();
		}
	}

	/**
	 * Each focused child releases its focus and is then marked unfocused; children without focus
	 * are left alone.
	 */
	public void flushPendingChildren()
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			ShapeDocument document = (ShapeDocument) this.children.itemAt(index);
			if (document.isFocused())
			{
				document.releaseFocus();
				document.setFocused(false);
			}
		}

	}

	/**
	 * Builds the event list from the pending result's settings: a profile name adds the
	 * event-script event and a CSS path adds the shim event, in that order. The first child is
	 * used only when the list is non-empty, so with neither setting no child is needed; each event
	 * name is qualified by that child and registered with the code 2229764.
	 */
	public void addPostEndBindings()
	{
		ObjectList events = new ObjectList(String.class);
		ViewerSettings settings = this.getOwner().peekPendingResult().getSettings();
		if (!OZ.isNullOrEmptyText(settings.getProfileName()))
		{
			events.addItem("OnPostEndBindEventScript");
		}

		if (!OZ.isNullOrEmptyText(settings.getCssPath()))
		{
			events.addItem("OnPostEndBindShim");
		}

		if (!events.isEmpty())
		{
			ShapeDocument document = (ShapeDocument) this.children.itemAt(0);

			for (int index = 0; index < events.getSize(); ++index)
			{
				document.registerEvent(document.qualify((String) events.itemAt(index)), 2229764);
			}
		}

	}

	/**
	 * Matches docKey with equals and returns the first match; null when no child matches.
	 */
	public ShapeDocument findChildByName(String name)
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			if (((ShapeDocument) this.children.itemAt(index)).docKey.equals(name))
			{
				return (ShapeDocument) this.children.itemAt(index);
			}
		}

		return null;
	}

	/**
	 * True when any child has a non-empty sessionKey.
	 */
	public boolean hasChildText()
	{
		for (int index = 0; index < this.children.getSize(); ++index)
		{
			if (((ShapeDocument) this.children.itemAt(index)).sessionKey.length() > 0)
			{
				return true;
			}
		}

		return false;
	}
	/** the tool mode of the report's view (ViewerSettings.toolModes: 0 select, 1 hand, 2 edit, 3 text selection, 4 multi-screen guide); -1 unset */
	private int toolMode = -1;

	public int getToolMode()
	{
		return toolMode;
	}

	public void setToolMode(int mode)
	{
		toolMode = mode;
	}

	/** view settings the document view copies in (DocumentView.applyDocumentSettings) */
	public boolean border, fillBackground, transparent, showPrintButton, showSaveButton;
	public String stylesheet, sourceKey;
	public int scaleMode, exportOptions;
	/** Guide mark and hint display modes: low nibble for the tab rule, high nibble for the selection rule. */
	public int markMode, hintMode;
	private int resolution = -1;
	private boolean autoFit, duplex;

	public int getResolution() { return resolution; }
	public void setResolution(int resolution) { this.resolution = resolution; }
	public boolean isAutoFit() { return autoFit; }
	public void setAutoFit(boolean autoFit) { this.autoFit = autoFit; }
	public boolean isDuplex() { return duplex; }
	public void setDuplex(boolean duplex) { this.duplex = duplex; }
	/** items a print or export run selects again on this layer (PrintDispatcher) */
	public java.util.List selectedItems;
	/**
	 * selected follows the list: null or empty clears it. selected is serialized by writeState
	 * while the list is not, so after readState selected can be true with selectedItems null.
	 */
	public void setSelectedItems(java.util.List items) { selectedItems = items; selected = items != null && !items.isEmpty(); }

	// Viewer options copied in when a report is loaded (ReportLoader).
	public boolean pdfDocument, concurrent, pdfMode, showSplash, textSelectable, commentsAllowed, inputMode;
	public int fontMode, viewMode, layoutFlags, formMode;
	/** set when the report has a footnote (alternative report) merged in */
	public boolean hasFootnote;
	/** true while a template is parsed into this state */
	public boolean parsing;
	/** compatibility options: sdmmaker_ignore_type, line start/end marks, page gap */
	public boolean ignoreSdmType, lineStartEnd = true, pageGapShown;
	/** the other-screen (multi screen) info of the form, kept with the saved viewer state */
	public FormNode otherScreenInfo;
	/** sets the other-screen info from its JSON text; empty or unparsable text clears it */
	public void setOtherScreenInfo(String json) {
		otherScreenInfo = null;
		if (OZ.isNullOrEmptyText(json)) return;
		try { otherScreenInfo = new FormParser(json).parse(); } catch (Throwable e) { }
	}
	/** marks the report as a form (a PDF page form was read); a form mode set before is kept */
	public void setFormMode(boolean on) { if (!on) formMode = 0; else if (formMode == 0) formMode = 1; }
	/** accessibility labels of the grid groups, by group id */
	public IntObjectMap accessibilityLabels = new IntObjectMap();

	/** true when one of the reports is hidden */
	public boolean hasHiddenReport()
	{
		// Stops at the first hidden child; an empty list gives false.
		for (int i = 0; i < children.size(); ++i)
			if (((ShapeDocument) children.get(i)).isHidden())
				return true;
		return false;
	}
}
