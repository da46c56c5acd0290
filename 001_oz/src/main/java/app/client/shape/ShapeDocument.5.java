package app.client.shape;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.data.Observer;
import oz.client.shape.barcode.FormatShape;
import oz.datamodule.ParamList;
import oz.script.builtin.ScriptContext;
import oz.util.attributes.AttributeMap;
import ozc.org.mozilla.javascript.Function;

/**
 * Document model whose name lookups and flag setters work over every node from getAllNodes and
 * every group from getGroups. By-name calls first check settings.selected, and with it set they
 * act on every component registered under the name instead of only the first one.
 */
public class ShapeDocument extends ShapeContext implements Observer {

    public ShapeState settings;
    private ParamList changeQueue = new ParamList();
    public DataSourceSet controller;
    private ObjectList connectors;
    private boolean modified;
    private int mode;
    public StringMap addedValues = new StringMap();
    /**
     * Built with new String so the field is a separate instance that is never the same reference
     * as a literal "", which matters if it is compared with == somewhere.
     */
    public Object emptyKey = new String("");
    ScriptContext extraData;
    private ScriptContext scriptRunner = null;
    public StringMap bindings2 = new StringMap();
    private ObjectList components = new ObjectList(FormatShape.class);
    public AttributeMap layout;
    /** When true the map based lookup is rebuilt on the next call. */
    public boolean autoRefresh;
    /** When true the map based list lookup is rebuilt on the next call. */
    public boolean autoLoad;

    /* name caches, built lazily and rebuilt when autoRefresh or autoLoad is set */
    private StringMap cacheByName;
    /**
     * Maps a name to an ObjectList of every component under that name. It is rebuilt when autoLoad
     * is set or when the map is still null.
     */
    private StringMap cachedMap;
    /**
     * A DoubleArray of its own for each document. It is created eagerly, so it is never null.
     */
    public DoubleArray cacheStore = new DoubleArray();

    private boolean locked;

    /**
     * Applies the value through setReadOnly to the named field. A name that
     * resolves to a radio button's group reaches every sibling and the group.
     * When settings.selected is set, every component registered under the
     * name is handled instead.
     */
    public void setNamedFlag(String name, boolean value) {
        // Several components can share one name. This branch reaches all of them, while
        // findElement returns only the first one registered under the name.
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyEnabled(list, value);
            return;
        }
        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        // Only these kinds are cast to ShapeControl. A kind left off the list is silently ignored,
        // so a new input kind must be added here and in every parallel switch below.
        switch (element.getKind()) {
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
                ShapeControl control = (ShapeControl) element;
                // The control is repainted only when the flag really changes, so applying the same
                // value again costs no redraw.
                if (control.isReadOnly() != value) {
                    control.setReadOnly(value);
                    element.markDirty(true, 50397200);
                }
                break;

            // For a radio button the name can be the button's own name, its group's display value,
            // or its default title when it has no group. Each case reaches a different set of
            // targets.
            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getRefName();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getTitle();
                }
                // The name matches the button's own reference name, or its title when it has no
                // reference name, so only this one button changes.
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.isReadOnly() != value) {
                        radio.setReadOnly(value);
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                // The name matched through the group or the default title. findElement registers a
                // radio under those keys too, and that is how this button was found.
                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.initDefaults();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    // A button without a group matches only by the title from initDefaults. Any
                    // other name leaves everything unchanged.
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    // Records whether the group's checked state really flipped, so the group is
                    // marked dirty even if no sibling changes.
                    liveChange = group.isChecked() != value;
                    group.setChecked(value);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                // The viewer is refreshed before the siblings change, so the refresh does not see
                // their new read-only state.
                getViewer().refresh();

                // Collects the siblings that really changed, so only those get a relayout and a
                // repaint later.
                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.isReadOnly() != value) {
                        liveChange = true;
                        s.setReadOnly(value);
                        touched.add(s);
                    }
                }
                // Without a group, each changed sibling is laid out again and repainted on its
                // own. With a group, one dirty mark on the group covers all of them.
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.relayouter.relayout(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;
            default:/* nothing to apply for this kind */
        }
    }

    /**
     * Applies one value to every input component in the document and every
     * choice group.
     */
    public void setAllFlags(boolean value) {
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getKind()) {
                // Unlike setNamedFlag, this switch includes kind 51, so a bulk call also reaches
                // kind 51 controls.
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
                    ShapeControl control = (ShapeControl) element;
                    if (control.isReadOnly() != value) {
                        control.setReadOnly(value);
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        // Groups are handled after the components, through setChecked, because a group is not in
        // the control switch above.
        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField group = (ChoiceField) choices.get(i);
            if (group.isChecked() != value) {
                group.setChecked(value);
                group.markDirty(true, 50397200);
            }
        }

    }

    /**
     * Applies setStateBit to each control in the list; a choice group gets
     * setColumnFlag and passes the bit on to each of its items.
     */
    private void applyMaskToList(ObjectList list, int mask, boolean flag) {
        for (int j = 0; j < list.count(); j++) {
            ShapeComponent target = (ShapeComponent) list.elementAt(j);
            switch (target.getKind()) {
                case 51:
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
                    ShapeControl control = (ShapeControl) target;
                    // setStateBit reports whether the bit really changed, and only then is the
                    // control repainted.
                    if (control.setStateBit(mask, flag)) {
                        target.markDirty(true, 50397200);
                    }
                    break;

                case 81: {
                    ChoiceField slide = (ChoiceField) target;
                    boolean flip = slide.setColumnFlag(mask, flag);

                    ObjectList options = slide.getItems();
                    int optionCount = options.size();
                    for (int m = 0; m < optionCount; m++) {
                        // The flag is applied to every item even after one has already reported a
                        // change, so no item is skipped.
                        if (((RadioButton) options.get(m)).setStateBit(mask,
                                flag)) {
                            flip = true;
                        }
                    }

                    if (flip) {
                        slide.markDirty(true, 50397200);
                    }
                    break;
                }
                default:/* nothing to apply for this kind */
            }
        }
    }

    /**
     * Sets or clears one state mask bit on every item matching the name.
     */
    public void setNamedMaskFlag(String name, int mask, boolean flag) {
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyMaskToList(list, mask, flag);
            return;
        }

        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        switch (element.getKind()) {
            case 51:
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
                ShapeControl control = (ShapeControl) element;
                if (control.setStateBit(mask, flag)) {
                    element.markDirty(true, 50397200);
                }
                break;

            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getRefName();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getTitle();
                }
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.setStateBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.initDefaults();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    // The group's own change from setColumnFlag sets the starting value of
                    // liveChange, the same way isChecked does in setNamedFlag.
                    liveChange = group.setColumnFlag(mask, flag);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                // The refresh comes before the siblings change, the same order as in setNamedFlag.
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    // Unlike setNamedFlag, the change test and the write happen in one call, so
                    // every sibling is written and only the changed ones are kept in touched.
                    if (s.setStateBit(mask, flag)) {
                        liveChange = true;
                        touched.add(s);
                    }
                }
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.relayouter.relayout(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;

            default:/* nothing to apply for this kind */
        }
    }

    /**
     * Sets or clears one state mask bit in each component and choice group.
     */
    public void setMaskFlagAll(int mask, boolean flag) {
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getKind()) {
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
                    ShapeControl control = (ShapeControl) element;
                    if (control.setStateBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField master = (ChoiceField) choices.get(i);
            // Groups get setColumnFlag, so this state bit is stored separately from the controls'
            // setStateBit.
            if (master.setColumnFlag(mask, flag)) {
                master.markDirty(true, 50397200);
            }
        }

    }

    /**
     * Applies setModeBit to each control in the list; a choice group gets
     * setRowFlag and passes the bit on to each of its items.
     */
    private void applyMaskToListAlt(ObjectList list, int mask, boolean flag) {
        for (int j = 0; j < list.count(); j++) {
            ShapeComponent target = (ShapeComponent) list.elementAt(j);
            switch (target.getKind()) {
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
                    ShapeControl control = (ShapeControl) target;
                    if (control.setModeBit(mask, flag)) {
                        target.markDirty(true, 50397200);
                    }
                    break;

                case 81: {
                    ChoiceField slide = (ChoiceField) target;
                    boolean flip = slide.setRowFlag(mask, flag);

                    ObjectList options = slide.getItems();
                    int optionCount = options.size();
                    for (int m = 0; m < optionCount; m++) {
                        if (((RadioButton) options.get(m)).setModeBit(mask,
                                flag)) {
                            flip = true;
                        }
                    }

                    if (flip) {
                        slide.markDirty(true, 50397200);
                    }
                    break;
                }
                default:/* nothing to apply for this kind */
            }
        }
    }

    /**
     * Sets or clears one mode mask bit on every item matching the name.
     */
    public void setNamedMaskFlagAlt(String name, int mask, boolean flag) {
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyMaskToListAlt(list, mask, flag);
            return;
        }

        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        // In this method the radio case is tested before the plain controls, but the behaviour is
        // the same as in setNamedMaskFlag. Kind 51 is not listed, so a kind 51 control found by
        // name is left unchanged.
        switch (element.getKind()) {
            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getRefName();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getTitle();
                }
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.setModeBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.initDefaults();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    // The group's change from setRowFlag sets the starting value of liveChange.
                    liveChange = group.setRowFlag(mask, flag);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.setModeBit(mask, flag)) {
                        liveChange = true;
                        touched.add(s);
                    }
                }
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.relayouter.relayout(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;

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
                ShapeControl control = (ShapeControl) element;
                if (control.setModeBit(mask, flag)) {
                    element.markDirty(true, 50397200);
                }
                break;

            default:/* nothing to apply for this kind */
        }
    }

    /**
     * Sets or clears one mode mask bit in each component and choice group.
     */
    public void setMaskFlagAllAlt(int mask, boolean flag) {
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getKind()) {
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
                    ShapeControl control = (ShapeControl) element;
                    if (control.setModeBit(mask, flag)) {
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField master = (ChoiceField) choices.get(i);
            // Groups get setRowFlag, which pairs with setModeBit on the controls.
            if (master.setRowFlag(mask, flag)) {
                master.markDirty(true, 50397200);
            }
        }

    }

    /** Marks dirty each item in the list for which the bit check reports true. */
    private void applyBitToList(ObjectList list, int bit) {
        for (int j = 0; j < list.count(); j++) {
            ShapeComponent target = (ShapeComponent) list.elementAt(j);
            switch (target.getKind()) {
                case 51:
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
                    ShapeControl control = (ShapeControl) target;
                    if (control.hasStyleBit(bit)) {
                        target.markDirty(true, 50397200);
                    }
                    break;

                case 81: {
                    ChoiceField slide = (ChoiceField) target;
                    // The group and each of its items are checked, and one dirty mark is made if
                    // any of them reports the bit.
                    boolean flip = slide.isFlagSet(bit);

                    ObjectList options = slide.getItems();
                    int optionCount = options.size();
                    for (int m = 0; m < optionCount; m++) {
                        if (((RadioButton) options.get(m)).hasStyleBit(bit)) {
                            flip = true;
                        }
                    }

                    if (flip) {
                        slide.markDirty(true, 50397200);
                    }
                    break;
                }
                default:/* nothing to apply for this kind */
            }
        }
    }

    /**
     * Runs the bit check on every item matching the name and marks the
     * reporting ones dirty.
     */
    public void setNamedBit(String name, int bit) {
        if (settings.selected) {
            ObjectList list = new ObjectList(ShapeComponent.class);
            collectByName(name, list);
            applyBitToList(list, bit);
            return;
        }

        CellShape element = findElement(name, false);
        if (element == null) {
            return;
        }

        switch (element.getKind()) {
            case 51:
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
                ShapeControl control = (ShapeControl) element;
                if (control.hasStyleBit(bit)) {
                    element.markDirty(true, 50397200);
                }
                break;

            case 52:
                ShapeControl radio = (ShapeControl) element;
                String key = radio.getRefName();
                if (OZ.isNullOrEmptyText(key)) {
                    key = radio.getTitle();
                }
                if (!OZ.isNullOrEmptyText(key) && key.equals(name)) {
                    if (radio.hasStyleBit(bit)) {
                        element.markDirty(true, 50397200);
                    }
                    break;
                }

                RadioButton r = (RadioButton) radio;
                String defaultTitle = r.initDefaults();
                ChoiceField group = r.getGroup();
                boolean liveChange = false;
                if (group == null) {
                    if (!defaultTitle.equals(name)) {
                        break;
                    }
                } else {
                    if (!group.getDisplayValue().equals(name)) {
                        break;
                    }
                    // With a group, the group's own bit check sets the starting value of
                    // liveChange, and the siblings can only add to it.
                    liveChange = group.isFlagSet(bit);
                }

                ObjectList siblings = r.getSiblings();
                int scount = siblings.size();
                getViewer().refresh();

                ObjectList touched = new ObjectList(RadioButton.class);
                for (int i = 0; i < scount; i++) {
                    RadioButton s = (RadioButton) siblings.get(i);
                    if (s.hasStyleBit(bit)) {
                        liveChange = true;
                        touched.add(s);
                    }
                }
                if (group == null) {
                    for (int i = 0; i < touched.length(); i++) {
                        RadioButton s = (RadioButton) touched.elementAt(i);
                        s.relayouter.relayout(s, 15);
                        s.markDirty(true, 50397200);
                    }
                } else if (liveChange) {
                    group.markDirty(true, 50397200);
                }
                break;

            default:/* nothing to apply for this kind */
        }
    }

    /**
     * Runs the bit check on every component and every group and marks the
     * reporting ones dirty.
     */
    public void setBitAll(int bit) {
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            switch (element.getKind()) {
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
                    ShapeControl control = (ShapeControl) element;
                    if (control.hasStyleBit(bit)) {
                        element.markDirty(true, 50397200);
                    }
                    break;

                default:/* nothing to apply for this kind */
            }
        }

        ObjectList choices = getGroups();
        int ccount = choices.size();
        for (int i = 0; i < ccount; i++) {
            ChoiceField master = (ChoiceField) choices.get(i);
            if (master.isFlagSet(bit)) {
                master.markDirty(true, 50397200);
            }
        }

    }

    /**
     * Routes a function through the script context, or returns zero when
     * none is set.
     */
    public int callScript(Function fn) {
        if (fn == null) {
            return 0;
        }
        if (extraData != null) {
            // The call goes to extraData. The scriptRunner field is not used here.
            return extraData.invoke(this, fn);
        }
        return 0;
    }

    /**
     * Passes a code and its arguments to the script context when one is set;
     * code zero is ignored.
     */
    public void notifyScript(int code, Object[] args) {
        // A code of 0 returns before any dispatch, even when a context is set.
        if (code == 0) {
            return;
        }
        if (extraData != null) {
            extraData.dispatch(this, code, args);
        }
    }

    public boolean hasScriptHost() {
        // Reports settings.isPaused(), not whether extraData is present.
        return settings.isPaused();
    }

    /** Registers a component definition and schedules an update. */
    public void addDefinition(FormatShape definition) {
        // Definitions are kept in the order they are added, and a name added twice is stored
        // twice. findDefinition returns the first match.
        components.add(definition);
        markPendingUpdate();
    }

    /** Looks up a registered component definition by its exact title. */
    public FormatShape findDefinition(String name) {
        // A null or empty name returns null before the list is searched.
        if (OZ.isNullOrEmptyText(name)) {
            return null;
        }
        int count = components.count();
        for (int i = 0; i < count; i++) {
            FormatShape definition = (FormatShape) components.elementAt(i);
            // Calls equals on the title, so every registered definition must have a title that is
            // not null.
            if (definition.getTitle().equals(name)) {
                return definition;
            }
        }
        return null;
    }

    /** Returns the first node whose id matches, or null. */
    public ShapeComponent findElementById(int id) {
        // This is a linear search of all nodes each time it is called. When ids repeat, the first
        // node wins.
        ObjectList nodes = getAllNodes();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            ShapeComponent element = (ShapeComponent) nodes.get(i);
            if (element.getId() == id) {
                return element;
            }
        }
        return null;
    }

    // =======================================================================
    // findElement: by-name lookup. While any of the flags in 0x600101a is
    // set, the lookup goes through findElement(String); otherwise a cached
    // name to element map is used, keyed by reference name, falling back to
    // title, and for radio buttons also by group or default title.
    // With forControlOnly, a radio button only matches by its own name.
    // =======================================================================
    public CellShape findElement(String name, boolean forControlOnly) {
        if (OZ.isNullOrEmptyText(name)) {
            return null;
        }

        // While any bit in 0x600101a is set, the cache is bypassed, and it is neither rebuilt nor
        // reset.
        int eventFlags = getEventFlags();
        if (eventFlags != 0 && (eventFlags & 0x600101a) != 0) {
            CellShape element = findElement(name);

            // With forControlOnly, a radio is returned only when its own reference name, or its
            // title if it has none, equals the name. A match through the group or the default
            // title gives null.
            if (forControlOnly && element != null
                    && element.getKind() == 52) {
                String key = element.getRefName();
                if (OZ.isNullOrEmptyText(key)) {
                    key = element.getTitle();
                }
                if (OZ.isNullOrEmptyText(key) || !key.equals(name)) {
                    return null;
                }
            }
            return element;
        }

        // build (once) or reuse a name to element map
        if (autoRefresh || cacheByName == null) {
            // The flag is cleared before the rebuild, so a single rebuild serves every later
            // lookup until someone sets autoRefresh again.
            autoRefresh = false;
            if (cacheByName != null) {
                // The existing map is cleared and reused rather than replaced.
                cacheByName.clear();
            } else {
                cacheByName = new StringMap();
            }

            ObjectList nodes = getAllNodes();
            int count = nodes.size();
            for (int i = 0; i < count; i++) {
                ShapeComponent e = (ShapeComponent) nodes.get(i);
                switch (e.getKind()) {
                    case 44: {
                        CellShape container = (CellShape) e;
                        String key = container.getRefName();
                        if (OZ.isNullOrEmptyText(key)
                                || cacheByName.containsKey(key)) {
                            break;
                        }
                        cacheByName.put(key, container);
                        break;
                    }
                    case 51:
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
                        CellShape element = (CellShape) e;
                        String ref = element.getRefName();
                        if (OZ.isNullOrEmptyText(ref)) {
                            ref = element.getTitle();
                        }
                        if (OZ.isNullOrEmptyText(ref)
                                || cacheByName.containsKey(ref)) {
                            break;
                        }
                        cacheByName.put(ref, element);
                        break;

                    case 52: {
                        CellShape radio = (CellShape) e;
                        String briefText = radio.getRefName();
                        if (OZ.isNullOrEmptyText(briefText)) {
                            briefText = radio.getTitle();
                        }
                        // A radio is stored under its own name first, so its own name takes
                        // priority over the group or title key of any later radio.
                        if (!OZ.isNullOrEmptyText(briefText)
                                && !cacheByName.containsKey(briefText)) {
                            cacheByName.put(briefText, radio);
                        }

                        RadioButton r = (RadioButton) radio;
                        String defaultTitle = r.initDefaults();
                        ChoiceField group = r.getGroup();
                        if (group == null) {
                            if (!OZ.isNullOrEmptyText(defaultTitle)
                                    && !cacheByName.containsKey(defaultTitle)) {
                                cacheByName.put(defaultTitle, radio);
                            }
                        } else {
                            String displayValue = group.getDisplayValue();
                            // The group display value is not checked for empty, unlike the other
                            // keys, so an empty display value can become a key in the map.
                            if (!cacheByName.containsKey(displayValue)) {
                                cacheByName.put(displayValue, radio);
                            }
                        }
                        break;
                    }
                    default:/* nothing to apply for this kind */
                }
            }
        }

        // A name that is not in the map returns null. The map is not rebuilt for a miss.
        if (cacheByName.containsKey(name)) {
            CellShape element = (CellShape) cacheByName.get(name);
            if (forControlOnly && element != null
                    && element.getKind() == 52) {
                String key = element.getRefName();
                if (OZ.isNullOrEmptyText(key)) {
                    key = element.getTitle();
                }
                if (OZ.isNullOrEmptyText(key) || !key.equals(name)) {
                    return null;
                }
            }
            return element;
        }

        return null;
    }

    /**
     * Collects every component registered under the supplied name. While any
     * of the flags in 0x600101a is set, collectNamed does the work; otherwise
     * a cached map of name to list is built once and reused.
     */
    public void collectByName(String name, ObjectList list) {
        if (OZ.isNullOrEmptyText(name)) {
            return;
        }

        int eventFlags = getEventFlags();
        // Like findElement, this bypasses the cache while any bit in 0x600101a is set.
        if (eventFlags != 0 && (eventFlags & 0x600101a) != 0) {
            collectNamed(name, list);
            return;
        }

        if (autoLoad || cachedMap == null) {
            // Uses its own flag, autoLoad, separate from autoRefresh, so each cache must be
            // invalidated on its own.
            autoLoad = false;
            if (cachedMap != null) {
                cachedMap.clear();
            } else {
                cachedMap = new StringMap();
            }

            ObjectList nodes = getAllNodes();
            int count = nodes.size();

            for (int i = 0; i < count; i++) {
                ShapeComponent e = (ShapeComponent) nodes.get(i);
                // Kind 52 radios are not put into buckets under their own names. In this map, a
                // radio group can only be reached through its ChoiceField.
                switch (e.getKind()) {
                    case 44: {
                        String briefText = ((CellShape) e).getRefName();
                        if (OZ.isNullOrEmptyText(briefText)) {
                            break;
                        }
                        ObjectList bucket;
                        if (!cachedMap.containsKey(briefText)) {
                            bucket = new ObjectList(ShapeComponent.class);
                            cachedMap.put(briefText, bucket);
                        } else {
                            bucket = (ObjectList) cachedMap.get(briefText);
                        }
                        // Every component under a name is kept in node order, with no removal of
                        // duplicates.
                        bucket.add(e);
                        break;
                    }
                    case 51:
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
                        CellShape field = (CellShape) e;
                        String characterSequence = field.getRefName();
                        if (OZ.isNullOrEmptyText(characterSequence)) {
                            characterSequence = field.getTitle();
                        }
                        if (OZ.isNullOrEmptyText(characterSequence)) {
                            break;
                        }

                        ObjectList bucket;
                        if (!cachedMap.containsKey(characterSequence)) {
                            bucket = new ObjectList(ShapeComponent.class);
                            cachedMap.put(characterSequence, bucket);
                        } else {
                            bucket = (ObjectList) cachedMap.get(characterSequence);
                        }
                        bucket.add(e);
                        break;
                    default:/* nothing to apply for this kind */
                }
            }

            // Groups come from connectors, not from getGroups. The list must not be null when the
            // map is rebuilt.
            for (int i = 0; i < connectors.size(); i++) {
                ChoiceField group = (ChoiceField) connectors.get(i);
                String displayValue = group.getDisplayValue();
                ObjectList bucket;
                if (!cachedMap.containsKey(displayValue)) {
                    bucket = new ObjectList(ShapeComponent.class);
                    cachedMap.put(displayValue, bucket);
                } else {
                    bucket = (ObjectList) cachedMap.get(displayValue);
                }
                // Each group goes into the bucket for its display value, after any controls that
                // share that name.
                bucket.add(group);
            }
        }

        if (cachedMap.containsKey(name)) {
            ObjectList bucket = (ObjectList) cachedMap.get(name);
            for (int i = 0; i < bucket.size(); i++) {
                // Matches are appended to the caller's list, so entries already in the list are
                // kept and may appear twice.
                list.add(bucket.elementAt(i));
            }
        }
    }
}
