/*
 * Exposes a radio button shape's properties to scripts. Each jsFunction_ method casts the
 * inherited m_pComp to RadioButton. When it is null, the method returns an empty or zero default;
 * otherwise it reads or writes one property. Most setters first pass a mask to one of the
 * document's event checks, then change the shape and call markDirty. Style and alignment names map
 * case-insensitively to small integer codes and back, and colors go through BaseCanvas hex parsing
 * and RGB formatting. The Check* frame accessors forward to the Radio* ones, and SetChecked can
 * unselect other buttons of the same group when selecting this one.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChoiceField;
import app.client.shape.ShapeComponent;
import app.client.shape.RadioButton;
import app.client.shape.ShapeContext;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Every method here assumes that m_pComp, when set, is a RadioButton; any other component type
 * makes the cast throw ClassCastException.
 */
public class OZCRadioButtonCmd extends OZCOneICCmd {
    public OZCRadioButtonCmd(Object owner) {
        super(owner);
    }

    public OZCRadioButtonCmd() {
    }

    /**
     * The group name is read through getGroupName(), the same call used below to match siblings by
     * group.
     */
    public String jsFunction_GetGroupName() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        return comp.getGroupName();
    }

    /**
     * Order matters here: getGroup() is asked once before setGroupName and once after. That way
     * resetItems reaches both the group the button leaves and the one it joins. Either group may
     * be null, and then it is skipped.
     */
    public void jsFunction_SetGroupName(String groupName) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventAllowed(100667450);
        String name = OZ.requireText(groupName);
        ChoiceField oldGroup = comp.getGroup();
        if (oldGroup != null) {
            oldGroup.resetItems();
        }
        comp.setGroupName(name);
        // The index restarts at 0 after the move; group name and index are the two values
        // SetChecked passes to matches() when looking for siblings.
        comp.setIndex(0);
        ChoiceField newGroup = comp.getGroup();
        if (newGroup != null) {
            newGroup.resetItems();
        }
        comp.markDirty(false);
    }

    public boolean jsFunction_IsChecked() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isSelected();
    }

    /**
     * Selecting takes one of two paths, chosen by the document's event flags. Passing false skips
     * both paths and only clears this button.
     */
    public void jsFunction_SetChecked(boolean selected) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(33157056);
        if (selected) {
            // When any bit of this mask is set in the document's event flags, siblings are
            // searched across the whole context instead of through getSiblings().
            if ((comp.document.getEventFlags() & 33554458) != 0) {
                // Unselect every other radio button of the same group in the whole context
                ShapeContext cx = comp.document;
                ObjectList all = new ObjectList(ShapeComponent.class);
                // collect fills the list for code 52, and each entry is then cast to RadioButton,
                // so the list must hold only radio buttons or the loop throws.
                cx.collect(52, all);
                int locked = 0;
                while (locked < all.size()) {
                    RadioButton sibling = (RadioButton) all.get(locked);
                    // A sibling is matched by its group name and index, and this
                    // button itself is left out of the match.
                    if (comp.matches(sibling.getGroupName(), sibling.getIndex()) && sibling != comp) {
                        ChoiceField gr = sibling.getGroup();
                        // A sibling whose group is read-only keeps its state, while a sibling with
                        // no group at all is still cleared.
                        if (gr == null || !gr.isReadOnly()) {
                            sibling.setSelected(false);
                            sibling.markDirty(true, 15);
                        }
                    }
                    locked++;
                }
                // This button was left out of the loop by the identity check, so its own state
                // changes only here, after every matching sibling has been handled.
                comp.setSelected(selected);
                comp.markDirty(true, 15);
                return;
            }
            // On this path this button is selected only if getSiblings() returns it among the
            // others. The read-only flag z is read once before the loop; when true, every other
            // sibling is left untouched.
            ObjectList others = comp.getSiblings();
            ChoiceField gr2 = comp.getGroup();
            boolean z = gr2 != null && gr2.isReadOnly();
            int i = 0;
            while (i < others.size()) {
                RadioButton sibling2 = (RadioButton) others.get(i);
                if (sibling2 == comp) {
                    sibling2.setSelected(true);
                    sibling2.markDirty(true, 15);
                } else if (!z) {
                    sibling2.setSelected(false);
                    sibling2.markDirty(true, 15);
                }
                i++;
            }
            return;
        }
        // Here selected is false, so only this button is cleared and no sibling changes.
        comp.setSelected(selected);
        comp.markDirty(true, 15);
    }

    public String jsFunction_GetCheckedValue() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        return comp.getText2();
    }

    public void jsFunction_SetCheckedValue(String val) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(2816);
        comp.setText(OZ.requireText(val));
        comp.markDirty(false);
    }

    /**
     * Unlike the other setters in this class, no event check runs before the script text is
     * stored.
     */
    public void jsFunction_SetFormPDFScript(String val) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.setFormPdfScript(OZ.requireText(val));
        comp.markDirty(false);
    }

    @Override
    public boolean jsFunction_IsEditable() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return false;
        }
        return comp.isEditable();
    }

    @Override
    public void jsFunction_SetEditable(boolean editable) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(33156992);
        comp.setEditable(editable);
        comp.markDirty(true, 50397200);
    }

    /**
     * Names match case-insensitively: "standard", "WINDOWSXP" and "flat" give gaps 0, 1 and 2. Any
     * other name leaves the gap unchanged but still marks the shape dirty.
     */
    public void jsFunction_SetRadioFrameStyle(String gapStyle) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        String style = OZ.requireText(gapStyle);
        if (OZ.compareIgnoreCase(style, "Standard") == 0) {
            comp.setGap(0);
        } else if (OZ.compareIgnoreCase(style, "WindowsXP") == 0) {
            comp.setGap(1);
        } else if (OZ.compareIgnoreCase(style, "Flat") == 0) {
            comp.setGap(2);
        }
        comp.markDirty(true);
    }

    public String jsFunction_GetRadioFrameStyle() {
        String result;
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // Inverse of SetRadioFrameStyle; a gap outside 0 to 2 gives an empty string rather than a
        // name.
        switch (comp.getGap()) {
            case 0:
                result = "Standard";
                break;
            case 1:
                result = "WindowsXP";
                break;
            case 2:
                result = "Flat";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    public void jsFunction_SetRadioFrameColor(String frameColor) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        comp.setFrameColor(BaseCanvas.parseHexColor(OZ.requireText(frameColor)));
        comp.markDirty(true);
    }

    public String jsFunction_GetRadioFrameColor() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        return BaseCanvas.formatRgb(comp.getFrameColor());
    }

    public String jsFunction_GetCheckFrameColorAfterCheck() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // -268435456 is the value SetCheckFrameColorAfterCheck stores for empty text, so it reads
        // back as an empty string instead of a formatted color.
        if (comp.getBorderColor() == -268435456) {
            return "";
        }
        return BaseCanvas.formatRgb(comp.getBorderColor());
    }

    public void jsFunction_SetCheckFrameColorAfterCheck(String colorRgb) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        String text = OZ.requireText(colorRgb);
        // Empty text stores that same value, which the getter turns back into ""; any other text
        // is parsed as a hex color.
        if (OZ.isNullOrEmptyText(text)) {
            comp.setBorderColor(-268435456);
        } else {
            comp.setBorderColor(BaseCanvas.parseHexColor(text));
        }
        comp.markDirty(true);
    }

    public void jsFunction_SetRadioFrameBackgroundColor(String color) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        comp.setFillColor(BaseCanvas.parseHexColor(color));
        comp.markDirty(true);
    }

    public String jsFunction_GetRadioFrameBackgroundColor() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        return BaseCanvas.formatRgb(comp.getFillColor2());
    }

    public String jsFunction_GetCheckFrameBackgroundColorAfterCheck() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // Same check as GetCheckFrameColorAfterCheck, applied to the background color: the value
        // stored for empty text reads back as "".
        if (comp.getBackgroundColor() == -268435456) {
            return "";
        }
        return BaseCanvas.formatRgb(comp.getBackgroundColor());
    }

    public void jsFunction_SetCheckFrameBackgroundColorAfterCheck(String colorRgb) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        String text = OZ.requireText(colorRgb);
        if (OZ.isNullOrEmptyText(text)) {
            comp.setBackgroundColor(-268435456);
        } else {
            comp.setBackgroundColor(BaseCanvas.parseHexColor(text));
        }
        comp.markDirty(true);
    }

    public void jsFunction_SetRadioFrameSize(double sizeInch) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        // Two markDirty calls follow, one with the mask 61440 and one with true; SetCheckStyle
        // makes the same pair of calls.
        comp.setFontSize(sizeInch);
        comp.markDirty(61440);
        comp.markDirty(true);
    }

    public double jsFunction_GetRadioFrameSize() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return 0.0d;
        }
        return comp.getBoxSize();
    }

    public void jsFunction_SetRadioFrameThickness(double thicknessInch) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        comp.setLineWidth2(thicknessInch);
        comp.markDirty(true);
    }

    public double jsFunction_GetRadioFrameThickness() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return 0.0d;
        }
        return comp.getLineWidth4();
    }

    public double jsFunction_GetCheckFrameThicknessAfterCheck() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return 0.0d;
        }
        return comp.getBorderWidth3();
    }

    public void jsFunction_SetCheckFrameThicknessAfterCheck(double thicknessInch) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        comp.setBorderWidth(thicknessInch);
        comp.markDirty(true);
    }

    public void jsFunction_SetCheckMarkColor(String markColor) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        comp.setTextColor(BaseCanvas.parseHexColor(OZ.requireText(markColor)));
        comp.markDirty(true);
    }

    public String jsFunction_GetCheckMarkColor() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        return BaseCanvas.formatRgb(comp.getTextColor2());
    }

    public void jsFunction_SetCheckStyle(String styleName) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        String style = OZ.requireText(styleName);
        // "Check" gives layout mode 1, "Radio" 0 and "Circle" 2, ignoring case. An unknown name
        // leaves the mode unchanged, though both markDirty calls still run.
        if (OZ.compareIgnoreCase(style, "Check") == 0) {
            comp.setLayoutMode(1);
        } else if (OZ.compareIgnoreCase(style, "Radio") == 0) {
            comp.setLayoutMode(0);
        } else if (OZ.compareIgnoreCase(style, "Circle") == 0) {
            comp.setLayoutMode(2);
        }
        comp.markDirty(61440);
        comp.markDirty(true);
    }

    public String jsFunction_GetCheckStyle() {
        String result;
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // Inverse of SetCheckStyle; a mode outside 0 to 2 gives "".
        switch (comp.getLayoutMode()) {
            case 0:
                result = "Radio";
                break;
            case 1:
                result = "Check";
                break;
            case 2:
                result = "Circle";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    public String jsFunction_GetHorizontalCheckAlignment() {
        String result;
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return "";
        }
        // Codes 0 to 4 map to Left, Center, Right, LeftOfText and RightOfText. Any other code
        // gives "". The setter below writes the same codes through setAlignment.
        switch (comp.getAlignment2()) {
            case 0:
                result = "Left";
                break;
            case 1:
                result = "Center";
                break;
            case 2:
                result = "Right";
                break;
            case 3:
                result = "LeftOfText";
                break;
            case 4:
                result = "RightOfText";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    public void jsFunction_SetHorizontalCheckAlignment(String alignName) {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return;
        }
        comp.document.checkEventDenied(768);
        String align = OZ.requireText(alignName);
        // Matching ignores case, so "rightoftext" sets 4; an unrecognised name leaves the
        // alignment as it was but still marks the shape dirty.
        if (OZ.compareIgnoreCase(align, "Left") == 0) {
            comp.setAlignment(0);
        } else if (OZ.compareIgnoreCase(align, "Center") == 0) {
            comp.setAlignment(1);
        } else if (OZ.compareIgnoreCase(align, "Right") == 0) {
            comp.setAlignment(2);
        } else if (OZ.compareIgnoreCase(align, "LeftOfText") == 0) {
            comp.setAlignment(3);
        } else if (OZ.compareIgnoreCase(align, "RightOfText") == 0) {
            comp.setAlignment(4);
        }
        comp.markDirty(true);
    }

    /**
     * The Check* frame accessors from here on are aliases. Each forwards to the matching Radio*
     * method, so both names read and write the same properties with the same event checks.
     */
    public void jsFunction_SetCheckFrameColor(String colorRgb) {
        jsFunction_SetRadioFrameColor(colorRgb);
    }

    public String jsFunction_GetCheckFrameColor() {
        return jsFunction_GetRadioFrameColor();
    }

    public void jsFunction_SetCheckFrameSize(double sizeInch) {
        jsFunction_SetRadioFrameSize(sizeInch);
    }

    public double jsFunction_GetCheckFrameSize() {
        return jsFunction_GetRadioFrameSize();
    }

    public void jsFunction_SetCheckFrameThickness(double thicknessInch) {
        jsFunction_SetRadioFrameThickness(thicknessInch);
    }

    public double jsFunction_GetCheckFrameThickness() {
        return jsFunction_GetRadioFrameThickness();
    }

    public void jsFunction_SetCheckFrameBackgroundColor(String fgRgb) {
        jsFunction_SetRadioFrameBackgroundColor(fgRgb);
    }

    public String jsFunction_GetCheckFrameBackgroundColor() {
        return jsFunction_GetRadioFrameBackgroundColor();
    }

    /**
     * Returns null both when there is no component and when the button has no group; otherwise it
     * returns the group's getScriptObject(true).
     */
    public Scriptable jsFunction_GetRadioButtonGroup() {
        RadioButton comp = (RadioButton) this.m_pComp;
        if (comp == null) {
            return null;
        }
        ChoiceField father = comp.getGroup();
        if (father != null) {
            return father.getScriptObject(true);
        }
        return null;
    }
}
