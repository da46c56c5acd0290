package app.client.shape;

import app.core.OZ;
import oz.cframework.cp.client.OZDataManager;
import game.client.util.CJOZAttributeList;

public class ShapeDocument extends ShapeContext implements oz.client.data.Observer {
    public ShapeState settings;
    public int docId;
    private app.core.ObjectList connectors, drawItems, allNodes, conditions;
    private app.core.StringMap overrides;
    private OZDataManager dataManager;
    public Object lock = new Object();
    private boolean modified;
    private int layoutMode;
    private int mode;
    private boolean dirty;
    public oz.viewer.document.DocumentView viewer;
    public app.core.StringMap addedValues = new app.core.StringMap();
    public Object emptyKey = new String("");
    private boolean hasSubReports;
    private oz.script.builtin.ScriptContext scriptRunner = null;
    private app.core.StringMap outputMap = new app.core.StringMap();
    private app.core.StringMap cache = new app.core.StringMap();
    public app.core.StringMap attributes2 = new app.core.StringMap();
    public app.core.StringMap descriptionMap = new app.core.StringMap();
    private String currentPath = "";
    public oz.util.attributes.AttributeMap layout;
    public boolean autoRefresh;
    public boolean autoLoad;



    /**
     * Stores the value in both outputMap and cache, after attaching the script to the field and
     * its event.
     */
    public void recordChange(String id, String value, String script) {
        setScriptField(id, script);
        setScriptEvent(id, script);
        outputMap.put(id, value);
        cache.put(id, value);
    }

    public void applyLock(String value) {
        // Only the document with docId 0 writes into the shared settings; all others ignore the
        // call.
        if (docId == 0) settings.setLabel(value);
    }

    public oz.viewer.document.DocumentView getViewer() { return viewer; }

    public void applyTree(ReportPage value) {
        settings.setListener(value);
    }

    public ReportPage getTree() {
        return settings.getListener();
    }


    /**
     * Returns the first child whose title equals id, or null. Any child that matches is cast to
     * ShapeLayout.
     */
    public ShapeLayout findGroup(String id) {
        int n = childShapes.size();
        for (int i = 0; i < n; i++) {
            if (((ShapeComponent)childShapes.get(i)).getTitle().equals(id)) {
                return (ShapeLayout)childShapes.get(i);
            }
        }
        return null;
    }

    public int getDepth() {
        return settings.getLayoutMode();
    }

    public boolean isRoot() {
        return settings.isBusy();
    }

    public void setUpdating(boolean value) {
        // Like applyLock, this only applies when docId is 0.
        if (docId == 0) settings.setBusy(value);
    }

    public int getWidth() {
        return settings.getRowHeight();
    }

    public String getTitle() {
        return currentPath;
    }

    public void setTitle(String value) {
        this.currentPath = value;
    }

    public app.core.ObjectList getGroups() {
        return connectors;
    }

    public app.core.ObjectList getLinkNodes() {
        return drawItems;
    }

    public app.core.ObjectList getAllNodes() {
        return allNodes;
    }

    public app.core.ObjectList getExtraNodes() {
        return conditions;
    }


    public boolean isFrozen() {
        return settings.isAnimated();
    }


    /**
     * Records the node and marks the document for refresh and reload. Radio and image nodes also
     * reset their group's cached state.
     */
    public void handleNodeChange(ShapeComponent node) {
        allNodes.insert(node);
        autoRefresh = true;
        autoLoad = true;
        if (node.getTypeCode() == 52) {
            ChoiceField band = ((RadioButton)node).getGroup();
            if (band != null) band.reset();
        }
        else if (node.getTypeCode() == 57) {
            SignPadShape data = ((ImageShape)node).getGroup();
            if (data != null) data.clearCache();
        }
    }

    public ChoiceField findContainer(String id) {
        // An empty id never matches; the first band whose display value equals id wins.
        if (OZ.isNullOrEmptyText(id)) return null;
        for (int i = 0; i < connectors.size(); i++) {
            ChoiceField band = (ChoiceField)connectors.get(i);
            if (band.getDisplayValue().equals(id)) return band;
        }
        return null;
    }

    public SignPadShape findLink(String id) {
        if (OZ.isNullOrEmpty(id)) return null;
        for (int i = 0; i < drawItems.size(); i++) {
            SignPadShape data = (SignPadShape)drawItems.get(i);
            if (data.getLabel().equals(id)) return data;
        }
        return null;
    }

    /**
     * Gathers submittable values into map, keyed by each control's display text. When page is
     * non-null, only nodes on that page are included. For radio groups the first value per key
     * wins, because of the find check.
     */
    public void collectAttributes(CJOZAttributeList map, ReportPage page) {
        app.core.ObjectList nodes = getAllNodes();
        String key = "", value = "";
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            ShapeComponent node = (ShapeComponent)nodes.get(i);
            if ((page != null) && (page != node.page)) continue;
            switch (node.getTypeCode()) {
                case 44:
                    key = ((CellShape)node).getSourceRef();
                    if (OZ.isNullOrEmptyText(key)) break;
                    if (((CellShape)node).isShrinkToFit()) map.put(key, ((CellShape)node).getText());
                    break;
                case 52:
                    ShapeControl data = (ShapeControl)node;
                    if (!data.isDetached()) {
                        ChoiceField band = ((RadioButton)node).getGroup();
                        if (band != null) {
                            if (band.isVisible()) {
                                key = band.getDisplayValue();
                                // A group shared by several buttons is written once; later buttons
                                // of the same group are skipped.
                                if (map.find(key, new app.core.StringRef("")) < 0) {
                                    map.put(key, band.buildValueString(true));
                                }
                            }
                        }
                        else {
                            key = data.getDisplayText2();
                            if (!OZ.isNullOrEmptyText(key)) {
                                map.put(key, data.getText());
                            }
                        }
                    }
                    break;
                case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 89:
                    data = (ShapeControl)node;
                    if (data.isDetached()) break;
                    key = data.getDisplayText2();
                    if (OZ.isNullOrEmptyText(key)) break;
                    if (!data.isSubmittable()) break;
                    value = data.getText();
                    switch (data.getTypeCode()) {
                        case 57:
                            // Values that start with "data:image/oz" are left as they are when
                            // they match the OZDPI prefix; otherwise they are re-encoded through
                            // getEncodedText. Both the length guard and the prefix test are needed
                            // because substring(0, 13) throws on strings shorter than 13
                            // characters.
                            if ((value.length() > 13) && (value.substring(0, 13).compareTo("data:image/oz") == 0)) {
                                if (!oz.viewer.util.DataUriPrefix.OZDPI.matches(value)) value = ((ImageShape)data).getEncodedText(true);
                            }
                            else if (!value.equals(((ImageShape)data).getPrimaryImage()) && !value.equals(((ImageShape)data).getFallbackImage())) {
                                value = getClientContext().toDataUrl(value, "image");
                            }
                            break;
                        case 58:
                            value = getClientContext().toDataUrl(value, "audio");
                            break;
                        case 82:
                            if (!value.equals(((ImagePickerComp)data).getPrimaryImage()) && !value.equals(((ImagePickerComp)data).getFallbackImage())) {
                                value = getClientContext().toDataUrl(value, "image");
                            }
                            break;
                    }
                    map.put(key, value);
                    break;
            }
        }
    }

    /**
     * Returns NaN when the element is missing, when the type is not numeric, when the group is
     * read-only, or when its value string does not parse.
     */
    public double getNumber(String name) {
        CellShape node = findElement(name, false);
        if (node == null) return Double.NaN;
        switch (node.getTypeCode()) {
            case 44: case 53: case 54: case 55: case 59: case 60: case 87:
                return node.asDouble();
            case 52:
                String key = node.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = node.getTitle();
                // A name that equals the button's own key reads that button; any other name reads
                // the group value, or the selected sibling with the same groupName and groupIndex.
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    return node.asDouble();
                }
                else {
                    ChoiceField band = ((RadioButton)node).getGroup();
                    if (band != null) {
                        if (band.isReadOnly()) return Double.NaN;
                        try {
                            return OZ.parseDouble(band.buildValueString(false));
                        }
                        catch (Throwable t) {
                            return Double.NaN;
                        }
                    }
                    else {
                        RadioButton data = (RadioButton)node;
                        String groupName = data.getGroupName();
                        int groupIndex = data.getGroupIndex();
                        app.core.ObjectList nodes = getAllNodes();
                        int n = nodes.size();
                        for (int i = 0; i < n; i++) {
                            ShapeComponent item = (ShapeComponent)nodes.get(i);
                            if (item.getTypeCode() != 52) continue;
                            RadioButton child = (RadioButton)item;
                            if (!child.matches(groupName, groupIndex)) continue;
                            if (child.isSelected()) {
                                return child.asDouble();
                            }
                        }
                        return Double.NaN;
                    }
                }
            case 57: case 58: case 82: case 89:
                return Double.NaN;
            default:
                return Double.NaN;
        }
    }

    /**
     * This mirrors getNumber but returns text. It yields "" when the element is missing or the
     * type is unsupported, and media types are returned as data URLs.
     */
    public String getText(String name) {
        CellShape node = findElement(name, false);
        if (node == null) return "";
        switch (node.getTypeCode()) {
            case 44:
                return node.getText();
            case 52:
                String key = node.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = node.getTitle();
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    return node.getText();
                }
                else {
                    ChoiceField band = ((RadioButton)node).getGroup();
                    if (band != null) {
                        return band.buildValueString(false);
                    }
                    else {
                        RadioButton data = (RadioButton)node;
                        String groupName = data.getGroupName();
                        int groupIndex = data.getGroupIndex();
                        app.core.ObjectList nodes = getAllNodes();
                        int n = nodes.size();
                        for (int i = 0; i < n; i++) {
                            ShapeComponent item = (ShapeComponent)nodes.get(i);
                            if (item.getTypeCode() != 52) continue;
                            RadioButton child = (RadioButton)item;
                            if (!child.matches(groupName, groupIndex)) continue;
                            if (child.isSelected()) {
                                return child.getText();
                            }
                        }
                        return "";
                    }
                }
            case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 89:
                String value = node.getText();
                switch (node.getTypeCode()) {
                    case 57:
                        // Each 16-character prefix test is guarded by length > 16, so shorter
                        // values never reach substring and do not throw; values that match pass
                        // through unconverted.
                        if (((value.length() > 16) && value.substring(0, 16).equals("data:image/ozvp;")) || ((value.length() > 16) && value.substring(0, 16).equals("data:image/ozpt;")) || ((value.length() > 16) && value.substring(0, 16).equals("data:image/ozvs;")) || oz.viewer.util.DataUriPrefix.OZDPI.matches(value) || value.equals(((ImageShape)node).getPrimaryImage()) || value.equals(((ImageShape)node).getFallbackImage())) {
                            break;
                        }
                        value = getClientContext().toDataUrl(value, "image");
                        break;
                    case 58:
                        value = getClientContext().toDataUrl(value, "audio");
                        break;
                    case 82:
                        if (!value.equals(((ImagePickerComp)node).getPrimaryImage()) && !value.equals(((ImagePickerComp)node).getFallbackImage())) {
                            value = getClientContext().toDataUrl(value, "image");
                        }
                        break;
                }
                return value;
            default:
                return "";
        }
    }


    /**
     * Pushes value into every node of source that can take one, and returns true if at least one
     * node changed. It is used when several components share a name (see setNodeValue). Type 81
     * groups spread the value to their matching radio items.
     */
    public static boolean moveNodes(app.core.ObjectList source, String value, int options, boolean flag1, boolean flag2, ShapeComponent source1, int options2) {
        boolean result = false;
        for (int i = 0; i < source.count(); i++) {
            ShapeComponent node = (ShapeComponent)source.elementAt(i);
            int typeCode = node.getTypeCode();
            switch (typeCode) {
                case 44:
                    // The originating node (source1) is skipped, as is any cell whose value
                    // already equals the new one, so an unchanged cell is never re-invalidated.
                    if ((source1 == node) || (((CellShape)node).getValueText().equals(value))) continue;
                    ((CellShape)node).acceptUserInput(value);
                    node.document.indexItem(node, 15);
                    node.invalidate(true, 31);
                    result = true;
                    continue;
                case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    // The node that raised the change is only notified and restyled; its value is
                    // not written again, which prevents it from updating itself recursively.
                    if (source1 == node) {
                        data.notifyChanged(options);
                        data.updateStyle(options2);
                        continue;
                    }
                    if (data.getText().equals(value)) continue;
                    // A rejected value leaves the node untouched and does not set result.
                    if (!data.trySetValue(value)) continue;
                    if (data.page != null) data.page.setOnDisk(true);
                    if (flag1) {
                        data.updateValue(options, flag2);
                    }
                    else {
                        data.document.recordRevision(data, options);
                    }
                    // Once one node has been updated, flag2 is forced true for every later node in
                    // this pass, so only the first update sees the caller's flag2 value.
                    flag2 = true;
                    data.document.indexItem(data, 15);
                    data.document.getViewer().getSession().onShapeChanged(data, 15);
                    // Type 89 controls are registered with the viewer as attached pages after
                    // every successful change.
                    if (typeCode == 89) {
                        data.document.getViewer().addPage((AttachedTextShape)data);
                    }
                    result = true;
                    continue;
                case 81:
                    ChoiceField band = (ChoiceField)node;
                    if (source1 == node) {
                        band.select(options);
                        band.applyIndexToItems(options2);
                        continue;
                    }
                    app.core.ObjectList targets = new app.core.ObjectList(String.class);
                    // The prior selection flags must be captured before appendValue changes the
                    // group, because applyIndexToItems later restores them onto the items; reading
                    // them afterwards would reapply the new state instead.
                    int oldFlags = band.getSelectionFlags(); // read before appendValue runs
                    band.appendValue(value, targets);
                    int handled = 0;
                    app.core.ObjectList items = band.getItems();
                    int n = items.size();
                    oz.viewer.control.PageView view = band.document.getViewer().getSession();
                    app.core.ObjectList touched = new app.core.ObjectList(RadioButton.class);
                    for (int j = 0; j < n; j++) {
                        RadioButton child = (RadioButton)items.get(j);
                        if (child.getGroup() == null) continue;
                        // Only items that have a group and fall within the group's limit are
                        // candidates. handled records whether any of them matched the target
                        // values.
                        if (!band.isWithinLimit(child)) continue;
                        if (!child.matchesValues(targets)) continue;
                        handled = 1;
                        if (child.page != null) child.page.setOnDisk(true);
                        if (flag1) {
                            child.updateValue(options, flag2);
                        }
                        else {
                            child.document.recordRevision(child, options);
                        }
                        touched.add(child);
                    }
                    if (handled != 0) {
                        if (flag1) {
                            band.setSelectedIndex(options, flag2);
                        }
                        else {
                            band.document.recordRevision(band, options);
                        }
                        // As with single controls, after the first group that changes, flag2 stays
                        // true for the remaining nodes.
                        flag2 = true;
                        band.applyIndexToItems(oldFlags);
                        result = true;
                    }
                    // Indexing and session notification are deferred until the group's selected
                    // index has been set, so observers see each touched button with its group
                    // already updated.
                    for (int j = 0; j < touched.length(); j++) {
                        RadioButton child = (RadioButton)touched.elementAt(j);
                        child.document.indexItem(child, 15);
                        view.onShapeChanged(child, 15);
                    }
            }
        }
        return result;
    }


    /**
     * Sets the named component's value and returns true only if something changed. When
     * settings.selected is set, every component with that name is updated through moveNodes;
     * otherwise only the first one found by findElement is.
     */
    public boolean setNodeValue(String name, String value, int options, boolean flag1, boolean flag2) {
        if (settings.selected) {
            app.core.ObjectList nodes = new app.core.ObjectList(ShapeComponent.class);
            collectByName(name, nodes);
            return moveNodes(nodes, value, options, flag1, flag2, null, 0);
        }
        CellShape node = findElement(name, false);
        if (node == null) return false;
        int typeCode = node.getTypeCode();
        switch (typeCode) {
            case 44:
                if (!node.getValueText().equals(value)) {
                    node.acceptUserInput(value);
                    node.document.indexItem(node, 15);
                    node.invalidate(true, 31);
                    return true;
                }
                return false;
            case 52:
                ShapeControl data = (ShapeControl)node;
                String key = data.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = data.getTitle();
                int oldFlags = 0;
                // A radio button is reached either by its own key (source ref, falling back to
                // title) or by its group. Without a ChoiceField the group is identified by
                // groupName; with one, by the band's display value.
                if ((OZ.isNullOrEmptyText(key)) || (!key.equals(name))) {
                    RadioButton data1 = (RadioButton)data;
                    String groupName = data1.getGroupName();
                    ChoiceField band = data1.getGroup();
                    boolean matched = false;
                    if (band == null) {
                        if (groupName.equals(name)) {
                            matched = true;
                        }
                    }
                    else {
                        if (band.getDisplayValue().equals(name)) {
                            matched = true;
                        }
                    }
                    // Leaving the switch through break falls through to the final return false.
                    if (!matched) break;
                    app.core.ObjectList targets = new app.core.ObjectList(String.class);
                    if (band == null) {
                        targets.add(value);
                    }
                    else {
                        // Same ordering rule as in moveNodes: oldFlags has to be read before
                        // appendValue, since applyIndexToItems(oldFlags) below relies on the state
                        // from before the change.
                        oldFlags = band.getSelectionFlags(); // read before appendValue runs
                        band.appendValue(value, targets);
                        // For a read-only band, the update is refused when the band's index lies
                        // strictly between 0 and the number of targets.
                        if (band.isReadOnly()) {
                            if ((band.getIndex() > 0) && (band.getIndex() < targets.count())) return false;
                        }
                    }
                    boolean result = false;
                    app.core.ObjectList siblings = data1.getSiblings();
                    int n = siblings.size();
                    oz.viewer.control.PageView view = getViewer().getSession();
                    app.core.ObjectList touched = new app.core.ObjectList(RadioButton.class);
                    for (int j = 0; j < n; j++) {
                        RadioButton sibling = (RadioButton)siblings.get(j);
                        if (!sibling.matchesValues(targets)) continue;
                        result = true;
                        if (sibling.page != null) sibling.page.setOnDisk(true);
                        if (flag1) {
                            sibling.updateValue(options, flag2);
                        }
                        else {
                            sibling.document.recordRevision(sibling, options);
                        }
                        touched.add(sibling);
                    }
                    if (result && band != null) {
                        if (flag1) {
                            band.setSelectedIndex(options, flag2);
                        }
                        else {
                            band.document.recordRevision(band, options);
                        }
                        band.applyIndexToItems(oldFlags);
                    }
                    // Notifications run after the group index is updated, the same order moveNodes
                    // uses for type 81.
                    for (int j = 0; j < touched.length(); j++) {
                        RadioButton sibling = (RadioButton)touched.elementAt(j);
                        sibling.document.indexItem(sibling, 15);
                        view.onShapeChanged(sibling, 15);
                    }
                    return result;
                }
                if (!data.getText().equals(value)) {
                    ChoiceField group = ((RadioButton)data).getGroup();
                    if (group != null) {
                        // Flags are taken before trySetValue so the group can be re-synced with
                        // its pre-change selection state once the button's value has been applied.
                        oldFlags = group.getSelectionFlags(); // read before the value is applied
                    }
                    if (data.trySetValue(value)) {
                        if (data.page != null) data.page.setOnDisk(true);
                        if (flag1) {
                            data.updateValue(options, flag2);
                        }
                        else {
                            data.document.recordRevision(data, options);
                        }
                        data.document.indexItem(data, 15);
                        getViewer().getSession().onShapeChanged(data, 15);
                        if (group != null) {
                            if (flag1) {
                                group.setSelectedIndex(options, flag2);
                            }
                            else {
                                group.document.recordRevision(group, options);
                            }
                            group.applyIndexToItems(oldFlags);
                        }
                        return true;
                    }
                }
                return false;
            case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                data = (ShapeControl)node;
                if (!data.getText().equals(value)) {
                    if (data.trySetValue(value)) {
                        if (data.page != null) data.page.setOnDisk(true);
                        if (flag1) {
                            data.updateValue(options, flag2);
                        }
                        else {
                            data.document.recordRevision(data, options);
                        }
                        data.document.indexItem(data, 15);
                        getViewer().getSession().onShapeChanged(data, 15);
                        if (typeCode == 89) {
                            data.document.getViewer().addPage((AttachedTextShape)data);
                        }
                        return true;
                    }
                }
                return false;
        }
        return false;
    }


    /**
     * Enables or disables each node. A group's items are compared individually, and the group is
     * invalidated once if either the group or any item changed.
     */
    private void applySelection(app.core.ObjectList source, boolean flag) {
        for (int i = 0; i < source.count(); i++) {
            ShapeComponent node = (ShapeComponent)source.elementAt(i);
            int flag2 = node.getTypeCode();
            switch (flag2) {
                case 51: case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (data.isEnabled() != flag) {
                        data.setEnabled(flag);
                        node.invalidate(true, 50397200);
                    }
                    break;
                case 81: // ChoiceField
                    boolean flag3 = false;
                    ChoiceField band = (ChoiceField)node;
                    if (band.isEnabled() != flag) {
                        flag3 = true;
                    }
                    // setEnabled is always called on the band, even when its state already
                    // matches; flag3 only controls whether it is redrawn.
                    band.setEnabled(flag);
                    app.core.ObjectList siblings = band.getItems();
                    int n = siblings.size();
                    for (int j = 0; j < n; j++) {
                        RadioButton child = (RadioButton)siblings.get(j);
                        if (child.isEnabled() != flag) {
                            child.setEnabled(flag);
                            flag3 = true;
                        }
                    }
                    if (flag3) {
                        band.invalidate(true, 50397200);
                    }
            }
        }
    }

    /**
     * Enables or disables the named component. With settings.selected set, every component with
     * that name is affected.
     */
    public void setSelection(String name, boolean flag) {
        if (settings.selected) {
            app.core.ObjectList source = new app.core.ObjectList(ShapeComponent.class);
            collectByName(name, source);
            applySelection(source, flag);
            return;
        }
        CellShape node = findElement(name, false);
        if (node == null) return;
        switch (node.getTypeCode()) {
            case 51: case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                ShapeControl data = (ShapeControl)node;
                if (data.isEnabled() != flag) {
                    data.setEnabled(flag);
                    node.invalidate(true, 50397200);
                }
                break;
            case 52: // RadioButton
                data = (ShapeControl)node;
                String key = data.getSourceRef();
                if (OZ.isNullOrEmptyText(key)) key = data.getTitle();
                if ((OZ.isNullOrEmptyText(key)) || (!key.equals(name))) {
                    RadioButton data1 = (RadioButton)data;
                    String groupName = data1.getGroupName();
                    ChoiceField band = data1.getGroup();
                    boolean flag3 = false;
                    if (band == null) {
                        if (!groupName.equals(name)) {
                            break;
                        }
                    }
                    else {
                        if (!band.getDisplayValue().equals(name)) {
                            break;
                        }
                        if (band.isEnabled() != flag) flag3 = true;
                        band.setEnabled(flag);
                    }
                    app.core.ObjectList siblings = data1.getSiblings();
                    int n = siblings.size();
                    oz.viewer.control.PageView view = getViewer().getSession();
                    app.core.ObjectList touched = new app.core.ObjectList(RadioButton.class);
                    for (int j = 0; j < n; j++) {
                        RadioButton sibling = (RadioButton)siblings.get(j);
                        if (sibling.isEnabled() != flag) {
                            flag3 = true;
                            sibling.setEnabled(flag);
                            touched.add(sibling);
                        }
                    }
                    // Without a group, each changed sibling is indexed and redrawn on its own;
                    // with a group, a single invalidate of the band covers them all.
                    if (band == null) {
                        for (int j = 0; j < touched.length(); j++) {
                            RadioButton sibling = (RadioButton)touched.elementAt(j);
                            sibling.document.indexItem(sibling, 15);
                            sibling.invalidate(true, 50397200);
                        }
                    }
                    else if (flag3) {
                        band.invalidate(true, 50397200);
                    }
                }
                else {
                    // the name addresses this button itself
                    if (data.isEnabled() != flag) {
                        data.setEnabled(flag);
                        node.invalidate(true, 50397200);
                    }
                }
        }
    }

    /**
     * Applies visibility as the enabled state of every control and every group. Only controls
     * whose state actually changes are redrawn.
     */
    public void applyVisibility(boolean visibility) {
        app.core.ObjectList nodes = getAllNodes();
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            ShapeComponent node = (ShapeComponent)nodes.get(i);
            switch (node.getTypeCode()) {
                case 51: case 52: case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (data.isEnabled() != visibility) {
                        data.setEnabled(visibility);
                        node.invalidate(true, 50397200);
                    }
                    break;
            }
        }
        app.core.ObjectList groups = getGroups();
        int n2 = groups.size();
        for (int i = 0; i < n2; i++) {
            ChoiceField band = (ChoiceField)groups.get(i);
            if (band.isEnabled() != visibility) {
                band.setEnabled(visibility);
                band.invalidate(true, 50397200);
            }
        }
    }

    /**
     * Sets the read-only state. For groups this goes through setChecked, and each item's read-only
     * flag is compared individually.
     */
    private void applyEnabled(app.core.ObjectList source, boolean flag) {
        for (int i = 0; i < source.count(); i++) {
            ShapeComponent node = (ShapeComponent)source.elementAt(i);
            switch (node.getTypeCode()) {
                case 53: case 54: case 55: case 57: case 58: case 59: case 60: case 82: case 87: case 88: case 89:
                    ShapeControl data = (ShapeControl)node;
                    if (data.isReadOnly() != flag) {
                        data.setReadOnly(flag);
                        node.invalidate(true, 50397200);
                    }
                    break;
                case 81: // ChoiceField
                    boolean flag3 = false;
                    ChoiceField band = (ChoiceField)node;
                    if (band.isChecked()  != flag) {
                        flag3 = true;
                    }
                    band.setChecked(flag);
                    app.core.ObjectList siblings = band.getItems();
                    int n = siblings.size();
                    for (int j = 0; j < n; j++) {
                        RadioButton child = (RadioButton)siblings.get(j);
                        if (child.isReadOnly() != flag) {
                            child.setReadOnly(flag);
                            flag3 = true;
                        }
                    }
                    if (flag3) {
                        band.invalidate(true, 50397200);
                    }
            }
        }
    }

}
