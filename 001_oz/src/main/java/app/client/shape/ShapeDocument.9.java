package app.client.shape;

import app.core.DoubleArray;
import app.core.IntHashMap;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.data.Observer;
import game.client.util.AttributeTable;
import game.client.util.UserProfile;
import oz.script.builtin.ScriptContext;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.NodeList2;
import oz.viewer.document.DocumentView;

public class ShapeDocument extends ShapeContext implements Observer
{
	public ShapeState settings;

	public String docKey;
	public DataSourceSet controller;
	private ObjectList connectors;

	private StringMap attributes = new StringMap();
	public Object lock = new Object();

	private boolean modified;

	private int mode;
	public DocumentView viewer;

	public StringMap addedValues = new StringMap();

	ScriptContext extraData;

	private ScriptContext scriptRunner = null;

	private StringMap cache = new StringMap();

	public AttributeMap layout;
	public IntHashMap indexMap;
	public IntObjectMap flagStore = new IntObjectMap();

	public boolean autoRefresh;
	public boolean autoLoad;

	// Participant list; parsed by loadNames()
	private String participants = "";
	// Participant name -> 1-based position in the list
	private StringMap blockMap = new StringMap();
	private ObjectList nameList = new ObjectList(String.class);
	private int blockIndex;

	public DoubleArray cacheStore = new DoubleArray();
	// Participant index -> screen index, and negative screen index -> participant index
	private IntObjectMap lookup = new IntObjectMap();

	private boolean locked;
	private boolean closing;

	private UserProfile cachedProfile;

	/**
	 * Parses the participant list and numbers the names from 1.
	 */
	private void loadNames()
	{
		blockMap.clear();
		nameList.clear();

		int position = 0;
		if (OZ.isNullOrEmptyText(participants))
		{
			return;
		}

		FormParser reader = new FormParser(participants);
		try
		{
			FormNode root = reader.parse();

			if (root != null && root.getNodeType() == 2)
			{
				int count = ((NodeList2) root).size();
				for (int i = 0; i < count; i++)
				{
					FormNode node = ((NodeList2) root).get(i);
					if (node == null || node.getNodeType() != 1)
					{
						continue;
					}

					if (((AttributeMap) node).has("name"))
					{
						String name = ((AttributeMap) node).get("name").getValue();
						blockMap.put(name, ++position);
						nameList.add(name);
					}
				}
			}
		}
		catch (Throwable x)
		{
			// a malformed list leaves the names empty
		}
	}

	public String getXml()
	{
		return participants;
	}

	public void setXml(String date)
	{
		this.participants = date;
	}

	public void selectByName(String name)
	{
		// Names are re-parsed on every call, so changes made through setXml take effect here.
		// blockIndex stays 0 when the name is absent.
		loadNames();

		blockIndex = 0;
		if (blockMap.containsKey(name))
		{
			blockIndex = (Integer) blockMap.get(name);
		}
		this.rebuildScreenMap();
	}

	/**
	 * @return the 1-based position of the participant, or 0 if unknown
	 */
	public int indexOfName(String name)
	{
		int index = 0;

		if (blockMap.containsKey(name))
		{
			index = (Integer) blockMap.get(name);
		}
		return index;
	}

	public int mapScreen(int screenIndex)
	{
		// Only positive screen indexes that occur as values are mapped. The lookup uses the
		// negative-key half of the map, which stores screen index to participant. Otherwise the
		// settings scale is returned as a fallback.
		if (screenIndex > 0 && lookup.containsValue(Integer.valueOf(screenIndex)))
		{
			return (Integer) lookup.get(screenIndex);
		}
		return settings.getScale();
	}

	public double getScaledValue(int screenIndex)
	{
		return getScale(screenIndex) * getViewer().getZoomFactor();
	}

	public double getScale(int screenIndex)
	{
		// Out-of-range or empty caches give a neutral factor of 1.0.
		if (!cacheStore.empty() && screenIndex >= 0 && screenIndex < cacheStore.count())
		{
			return cacheStore.get(screenIndex);
		}
		return 1.0;
	}

	/**
	 * Replaces the items of this document with copies of the same-labelled items of the given document.
	 * @return label -> index of each replaced item
	 */
	public StringMap mergeFrom(ShapeDocument doc)
	{
		// Items are matched by label against the other document's items. When labels repeat, the
		// last one wins. Unmatched items stay unchanged. Each copy takes this document as owner
		// and context, the slot index and the old item's data.
		StringMap matchingBlocks = new StringMap();

		StringMap nodes = new StringMap();
		int nodeCount = doc.items.size();
		for (int i = 0; i < nodeCount; i++)
		{
			ShapeLayout node = (ShapeLayout) doc.items.get(i);
			nodes.put(node.getLabel(), node);
		}

		int nodes2Count = items.size();
		for (int i = 0; i < nodes2Count; i++)
		{
			ShapeLayout srcNode = (ShapeLayout) items.get(i);

			String label = srcNode.getLabel();
			if (nodes.containsKey(label))
			{
				ShapeLayout dstNode = (ShapeLayout) nodes.get(label);

				dstNode = (ShapeLayout) dstNode.copy();
				dstNode.setOwner(this);
				dstNode.setContext((ShapeContext) this);
				dstNode.setIndex(i);

				dstNode.data = srcNode.data;

				dstNode.attach(this);
				items.set(i, dstNode);

				matchingBlocks.put(dstNode.getLabel(), i);
			}
		}
		return matchingBlocks;
	}

	public static int typeCodeOf(String code)
	{
		int x = 0;
		if (ShapeComponent.typeCodes.containsKey(code))
			x = (Integer) ShapeComponent.typeCodes.get(code);
		else if (OZ.compareIgnoreCase(code, "None") == 0)
			return 44;
		return x;
	}

	/**
	 * Maps a component type code to its filter bit.
	 */
	public static int codeToFlag(int type)
	{
		int v = 0;
		switch (type)
		{
		case 44:
			v = 8192;
			break;
		case 51:
			v = 256;
			break;
		case 52:
			v = 512;
			break;
		case 53:
			v = 1;
			break;
		case 54:
			v = 2;
			break;
		case 55:
			v = 4;
			break;
		case 57:
			v = 8;
			break;
		case 58:
			v = 16;
			break;
		case 59:
			v = 32;
			break;
		case 60:
			v = 64;
			break;
		case 81:
			v = 1024;
			break;
		case 82:
			v = 128;
			break;
		case 87:
			v = 2048;
			break;
		case 88:
			v = 4096;
			break;
		case 89:
			v = 16384;
			break;
		}
		return v;
	}

	/**
	 * @return the filter bits of the included types minus the ignored ones; -1 when nothing is included
	 */
	public static int parseFilterFlags(String includeList, String ignoreList)
	{
		int includeFlags = -1;

		if (!OZ.isNullOrEmptyText(includeList))
		{
			String[] tokens = StringSplitter.splitString(",", includeList);
			for (int i = 0; i < tokens.length; i++)
			{
				String s = OZ.trim2(tokens[i]);
				if (OZ.isNullOrEmptyText(s))
				{
					continue;
				}

				int type = typeCodeOf(s);
				if (includeFlags == -1)
				{
					includeFlags = 0;
				}

				includeFlags |= codeToFlag(type);
			}
		}

		if (!OZ.isNullOrEmptyText(ignoreList))
		{
			String[] tokens = StringSplitter.splitString(",", ignoreList);

			int ignoreFlags = 0;
			for (int i = 0; i < tokens.length; i++)
			{
				String s = OZ.trim2(tokens[i]);
				if (OZ.isNullOrEmptyText(s))
				{
					continue;
				}

				int type = typeCodeOf(s);
				ignoreFlags |= codeToFlag(type);
			}

			includeFlags &= ~ignoreFlags;
		}
		return includeFlags;
	}

	/**
	 * Each required state sets a low bit, its opposite the matching bit shifted by 16.
	 */
	public static int parseStateFlags(String code)
	{
		int stateFlags = 0;

		if (!OZ.isNullOrEmptyText(code))
		{
			String[] tokens = StringSplitter.splitString(",", code);
			for (int i = 0; i < tokens.length; i++)
			{
				String s = OZ.trim2(tokens[i]);
				if (OZ.isNullOrEmptyText(s))
				{
					continue;
				}

				// indexOf tests substrings, so "Nonempty" also contains "Empty" only in a
				// different case. "Unconfirmed" contains "confirmed" in lowercase only, so the
				// else branch can still be reached. Order matters when the names overlap.
				if (s.indexOf("Empty") >= 0)
				{
					stateFlags |= 1;
				}
				else if (s.indexOf("Nonempty") >= 0)
				{
					stateFlags |= 0x10000;
				}

				if (s.indexOf("Required") >= 0)
				{
					stateFlags |= 2;
				}
				else if (s.indexOf("Optional") >= 0)
				{
					stateFlags |= 0x20000;
				}

				if (s.indexOf("Enable") >= 0)
				{
					stateFlags |= 4;
				}
				else if (s.indexOf("Disable") >= 0)
				{
					stateFlags |= 0x40000;
				}

				if (s.indexOf("Confirmed") >= 0)
				{
					stateFlags |= 8;
				}
				else if (s.indexOf("Unconfirmed") >= 0)
				{
					stateFlags |= 0x80000;
				}

				if (s.indexOf("CurrentRevision") >= 0)
				{
					stateFlags |= 0x100;
				}
				else if (s.indexOf("PreviousRevision") >= 0)
				{
					stateFlags |= 0x1000000;
				}

				if (s.indexOf("CurrentMilestone") >= 0)
				{
					stateFlags |= 0x400;
				}
				else if (s.indexOf("OtherMilestone") >= 0)
				{
					stateFlags |= 0x4000000;
				}

				if (s.indexOf("Highlighted") >= 0)
				{
					stateFlags |= 0x200;
				}
				else if (s.indexOf("Nonhighlighted") >= 0)
				{
					stateFlags |= 0x2000000;
				}
			}
		}
		return stateFlags;
	}

	/**
	 * Builds a Selector string.
	 */
	public static String buildSelector(ShapeDocument context, ReportPage page, String includeList, String ignoreList, String reqStates, int userMode)
	{
		int includeFlags = parseFilterFlags(includeList, ignoreList);
		int stateFlags = parseStateFlags(reqStates);

		StringMap pageFlags = new StringMap();
		TextBuffer script = new TextBuffer();

		ObjectList tmpFields = new ObjectList(ShapeComponent.class);

		if (page != null)
		{
			ShapeState doc = page.document.settings;
			for (int i = 0; i < doc.documents.getCount(); i++)
			{
				collectMatches(i, (ShapeDocument) doc.documents.item(i), page, tmpFields, pageFlags, includeFlags, stateFlags, userMode);
			}

			collectNames(0, page, tmpFields, script, pageFlags, includeFlags, stateFlags, userMode);

			for (int i = 0; i < doc.documents.getCount(); i++)
			{
				collectGroup(i, (ShapeDocument) doc.documents.item(i), page, script, pageFlags, includeFlags, stateFlags, userMode);
			}
		}
		else
		{
			collectMatches(-1, context, page, tmpFields, pageFlags, includeFlags, stateFlags, userMode);
			collectNames(-1, page, tmpFields, script, pageFlags, includeFlags, stateFlags, userMode);
			collectGroup(-1, context, page, script, pageFlags, includeFlags, stateFlags, userMode);
		}

		script.appendChar(']');
		return "[" + script.toString();
	}

	/**
	 * Collects the components of the document that pass the type and state filters,
	 * and records the enabled state of radio groups in the given map.
	 */
	private static void collectMatches(int docIndex, ShapeDocument context, ReportPage page, ObjectList tmpFields, StringMap assigned, int includeFlags, int stateFlags, int userMode)
	{
		int count;
		ShapeComponent node;
		int type;
		String name;
		ChoiceField field;
		ShapeControl control;

		boolean bCurrentPage = page != null;
		ObjectList nodes = context.getAllNodes();
		count = nodes.size();

		for (int i = 0; i < count; i++)
		{
			node = (ShapeComponent) nodes.get(i);
			if (!bCurrentPage || node.page == page)
			{
				type = node.getType();
				if (includeFlags != -1 && (includeFlags & codeToFlag(type)) == 0)
				{
					// the radio button is filtered out, but its group may still be wanted
					if (type == 52)
					{
						field = ((RadioButton) node).getChoiceField();
						// A filtered-out radio button still adds its group when groups (type 81)
						// are included, so the group can pass even though its buttons do not.
						if (field != null && (includeFlags & codeToFlag(81)) != 0)
						{
							name = prefixKey(docIndex, field.getDisplayValue());
							if (!assigned.containsKey(name))
								tmpFields.add(field);

							if (stateFlags != 0)
							{
								if ((stateFlags & 0x40004) != 0)
								{
									boolean bEnabled = ((RadioButton) node).isUsable(userMode, true);
									// An enabled button always wins, so one usable button marks
									// the group 1 even if earlier buttons stored -1.
									if (bEnabled || !assigned.containsKey(name))
										assigned.put(name, bEnabled ? 1 : -1);
								}
								else
									assigned.put(name, 0);
							}
							else
								assigned.put(name, 0);
						}
					}
				}
				else
				{
					switch (type)
					{
					case 44:
						if (OZ.isNullOrEmpty(((CellShape) node).getFieldName()))
						{
							break;
						}
						if (stateFlags != 0)
						{
							// Each state pair holds the required bit low and its opposite at the
							// same bit shifted by 16. The check runs only when either bit is set,
							// and skips the node when the low bit disagrees with the observed
							// state.
							if ((stateFlags & 0x10001) != 0 && ((stateFlags & 1) != 0) != OZ.isNullOrEmptyText(((CellShape) node).getText()))
								break;
							if ((stateFlags & 0x1000100) != 0 && ((stateFlags & 0x100) != 0) != (((CellShape) node).findTableCell() == null))
								break;

							if ((stateFlags & 0x4000400) != 0)
							{
								UserProfile cell = ((CellShape) node).findTableCell();
								// The milestone test counts as "current" unless a profile exists
								// whose id differs from the pager's id, so a missing profile
								// counts as current.
								if ((((stateFlags & 0x400) != 0)) != (!(cell != null && cell.id != context.getPager().id)))
									break;
							}
						}
						tmpFields.add(node);
						break;
					case 51:
					case 88:
						control = (ShapeControl) node;
						if (stateFlags != 0)
						{
							if ((stateFlags & 0x40004) != 0 && ((stateFlags & 4) != 0) != control.isUsable(userMode, true))
								break;
							if ((stateFlags & 0x2000200) != 0 && ((stateFlags & 0x200) != 0) != control.page.isHighlighted(control))
								break;
						}
						tmpFields.add(node);
						break;
					case 52:
					case 53:
					case 54:
					case 55:
					case 57:
					case 58:
					case 59:
					case 60:
					case 82:
					case 87:
					case 89:
						control = (ShapeControl) node;

						if (type == 52)
						{
							field = ((RadioButton) control).getChoiceField();
							if (field != null)
							{
								name = prefixKey(docIndex, field.getDisplayValue());
								if (!assigned.containsKey(name))
								{
									if ((includeFlags & codeToFlag(81)) != 0)
										tmpFields.add(field);

									assigned.put(name, 0);
								}
							}
						}

						if (stateFlags != 0)
						{
							if ((stateFlags & 0x10001) != 0 && ((stateFlags & 1) != 0) != ((control.getFlags2() & 1) != 0))
								break;
							if ((stateFlags & 0x20002) != 0 && ((stateFlags & 2) != 0) != control.isRequired(userMode))
								break;
							if ((stateFlags & 0x40004) != 0)
							{
								boolean bEnabled = control.isUsable(userMode, true);
								if (type == 52)
								{
									field = ((RadioButton) control).getChoiceField();
									if (field != null)
									{
										name = prefixKey(docIndex, field.getDisplayValue());

										// A stored 0 came from the first sighting before usability
										// was checked, so it may be overwritten by -1 as well as
										// by 1.
										if (bEnabled || !assigned.containsKey(name) || (Integer) assigned.get(name) == 0)
											assigned.put(name, bEnabled ? 1 : -1);
									}
								}

								if ((stateFlags & 4) != 0 != bEnabled)
									break;
							}

							if ((stateFlags & 0x80008) != 0 && ((stateFlags & 8) != 0) != ((control.getFlags2() & 8) != 0))
								break;

							if ((stateFlags & 0x1000100) != 0 && ((stateFlags & 0x100) != 0) != (control.findTableCell() == null))
								break;

							if ((stateFlags & 0x4000400) != 0)
							{
								UserProfile cell = control.findTableCell();
								if ((((stateFlags & 0x400) != 0)) != (!(cell != null && cell.id != context.getPager().id)))
									break;
							}

							if ((stateFlags & 0x2000200) != 0 && ((stateFlags & 0x200) != 0) != control.page.isHighlighted(control))
								break;
						}
						tmpFields.add(node);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Appends the names of the collected components; groups go through collectEntry.
	 */
	private static void collectNames(int docIndex, ReportPage page, ObjectList tmpFields, TextBuffer sb, StringMap pageFlags, int includeFlags, int stateFlags, int userMode)
	{
		int count = tmpFields.size();
		ShapeComponent node;
		String name;

		for (int i = 0; i < count; i++)
		{
			node = (ShapeComponent) tmpFields.get(i);

			switch (node.getType())
			{
			case 44:
				name = ((CellShape) node).getFieldName();
				if (OZ.isNullOrEmpty(name))
				{
					break;
				}

				appendName(sb, name);
				break;
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 60:
			case 82:
			case 87:
			case 88:
			case 89:
				name = ((ShapeControl) node).getFieldName();
				if (OZ.isNullOrEmpty(name))
				{
					// Use connect label
					name = ((ShapeControl) node).getLabel();
				}
				if (OZ.isNullOrEmpty(name))
				{
					break;
				}

				appendName(sb, name);
				break;
			case 81:
				// With a page, the key uses the group's own document index, matching the keys
				// collectMatches built per document. Without a page it stays -1, giving the bare
				// name.
				collectEntry(prefixKey(docIndex > -1 ? node.document.documentIndex : docIndex, ((ChoiceField) node).getDisplayValue()), (ChoiceField) node, page, sb, pageFlags, includeFlags, stateFlags, userMode);
				break;
			default:
				break;
			}
		}
	}

	private static void collectGroup(int docIndex, ShapeDocument context, ReportPage page, TextBuffer sb, StringMap pageFlags, int includeFlags, int stateFlags, int userMode)
	{
		// groups not met on a page are added only when no page is given
		if (page == null && (includeFlags & 0x400) != 0)
		{
			ObjectList groups = context.getGroups();

			ChoiceField field;
			String name;

			for (int i = 0; i < groups.size(); i++)
			{
				field = (ChoiceField) groups.get(i);

				name = prefixKey(docIndex, field.getDisplayValue());

				// Groups already recorded through their buttons were appended by collectNames, so
				// they are skipped here to avoid listing them twice.
				if (!pageFlags.containsKey(name))
					collectEntry(name, field, page, sb, pageFlags, includeFlags, stateFlags, userMode);
			}
		}
	}

	/**
	 * Appends the group name if the group passes the state filters.
	 */
	private static void collectEntry(String entryKey, ChoiceField field, ReportPage page, TextBuffer sb, StringMap pageFlags, int includeFlags, int stateFlags, int userMode)
	{
		boolean bCollectedPass = page != null;
		String name = field.getDisplayValue();

		int fieldSetResult = 0;

		if (bCollectedPass)
		{
			// With a page, only groups seen by collectMatches on that page are eligible; the
			// others return without output.
			if (!pageFlags.containsKey(entryKey))
				return;

			fieldSetResult = (Integer) pageFlags.get(entryKey);
		}

		if (stateFlags != 0)
		{
			if ((stateFlags & 0x10001) != 0 && ((stateFlags & 1) != 0) != ((field.getSelectionFlags() & 1) != 0))
				return;

			if ((stateFlags & 0x20002) != 0 && ((stateFlags & 2) != 0) != field.isRequired(userMode))
				return;

			if ((stateFlags & 0x40004) != 0)
			{
				// Without a page, the group may still have been seen through its buttons, so the
				// recorded value is used when one exists.
				if (!bCollectedPass && pageFlags.containsKey(entryKey))
				{
					fieldSetResult = (Integer) pageFlags.get(entryKey);
				}

				// The group counts as enabled only when its recorded value is positive; a group
				// never seen, or recorded as 0 or -1, fails a required Enable and passes a
				// required Disable.
				if ((stateFlags & 4) != 0 != fieldSetResult > 0)
					return;
			}

			if ((stateFlags & 0x80008) != 0 && ((stateFlags & 8) != 0) != ((field.getSelectionFlags() & 8) != 0))
				return;

			if ((stateFlags & 0x1000100) != 0 && ((stateFlags & 0x100) != 0) != (field.getProfile() == null))
				return;

			if ((stateFlags & 0x4000400) != 0)
			{
				UserProfile cell = field.getProfile();
				if (((stateFlags & 0x400) != 0) != (!(cell != null && cell.id != field.document.getPager().id)))
					return;
			}

			if ((stateFlags & 0x2000200) != 0)
			{
				RadioButton rb;
				int i;
				ObjectList nodes;

				nodes = field.getButtons();

				boolean bMatch = false;

				// at least one button of the group must match
				for (i = 0; i < nodes.count(); i++)
				{
					rb = (RadioButton) nodes.item(i);

					ReportPage p = rb.page;
					if (!bCollectedPass || p == page)
					{
						// This compares the highlight bit against the negated isHighlighted
						// result, the reverse of the component checks above.
						if ((stateFlags & 0x200) != 0 != (!p.isHighlighted(rb)))
						{
							bMatch = true;
							break;
						}
					}
				}
				if (!bMatch)
					return;
			}
		}

		appendName(sb, name);
	}

	private static void appendName(TextBuffer sb, String name)
	{
		if (sb.length() > 0)
			sb.appendChar(',');
		sb.append(AttributeMap.quote(name));
	}

	private static String prefixKey(int docIndex, String name)
	{
		if (docIndex > -1)
		{
			// The separator keeps keys from different documents apart when groups share a display
			// name. With -1 the bare name is used.
			return docIndex + "%4rt@#_" + name;
		}
		return name;
	}

	public void writeProperties()
	{
		// The cached profile is reset before page data is reapplied to every cell-like component
		// and then to every group.
		cachedProfile = null;

		AttributeTable rev = viewer.getPageData(docKey);
		ObjectList nodes = getAllNodes();
		int count = nodes.size();

		StringRef imported = new StringRef("");

		ShapeComponent node;

		for (int i = 0; i < count; i++)
		{
			node = (ShapeComponent) nodes.get(i);

			switch (node.getType())
			{
			case 44:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 60:
			case 82:
			case 87:
			case 88:
			case 89:
				// All listed types are cast to CellShape, so each of them must be a CellShape.
				rev.applyCell((CellShape) node, rev.version, imported);
				break;
			default:
				break;
			}
		}

		// now go through groups as well
		nodes = getGroups();
		count = nodes.size();

		ChoiceField ochoice;

		for (int i = 0; i < count; i++)
		{
			ochoice = (ChoiceField) nodes.get(i);
			rev.applyGroup(ochoice, rev.version, imported);
		}
	}

	/**
	 * Rebuilds the mapping between participant indexes and screen indexes.
	 */
	public void rebuildScreenMap()
	{
		this.lookup.clear();
		cachedProfile = null;

		if (this.settings.fontTree != null && this.settings.fontTree.getNodeType() == 2)
		{
			NodeList2 block = (NodeList2) this.settings.fontTree;

			int bindIndex = 0, screenIndex = 0;
			int count = block.size();

			for (int i = 0; i < count; i++)
			{
				bindIndex = screenIndex = 0;

				FormNode view = block.get(i);
				if (view == null || view.getNodeType() != 1)
				{
					continue;
				}

				FormNode binding = ((AttributeMap) view).find("ozsystem.participant");
				if (binding != null)
				{
					bindIndex = indexOfName(binding.getValue());
				}

				FormNode screen = ((AttributeMap) view).find("ozsystem.screenindex");
				if (screen != null)
				{
					screenIndex = OZ.parseIntLenient(screen.getValue());
				}

				if (bindIndex > 0 && screenIndex > 0)
				{
					lookup.put(bindIndex, screenIndex);
					lookup.put(-screenIndex, bindIndex);
				}
			}

			// The selected participant is mapped last, so it overrides any view entry for the same
			// participant.
			if (blockIndex > 0 && settings.getScale() > 0)
			{
				lookup.put(blockIndex, settings.getScale());
				lookup.put(-settings.getScale(), blockIndex);
			}
		}
	}

	public void stopTimer()
	{
		if (this.extraData != null)
		{
			this.extraData.stop();
		}
	}

	public void previousPage()
	{
		settings.checkInterrupt();
	}

	public void nextPage()
	{
		settings.checkCancelled();
	}

	public void setFocused(boolean bLocked)
	{
		this.locked = bLocked;
	}

	public boolean isFocused()
	{
		return this.locked;
	}

	public boolean isSelected()
	{
		return this.closing;
	}

	public void setSelected(boolean bClosing)
	{
		this.closing = bClosing;
	}

	public String qualify(String text)
	{
		return escapeScriptName(String.format("OZScript.%s.%s", getDocumentName(), text));
	}

}
