/*
 * Lets scripts read and change one form input control: each jsFunction_ method casts the inherited
 * m_pComp to ShapeControl and, when it is null, returns a neutral default such as false, NaN, 0,
 * an empty string or null. Setters usually pass a method-specific code to the document's
 * checkEventAllowed or checkEventDenied first, then write through the control's setter and call
 * markDirty. Value access can target either the control itself or a named node in its document,
 * chosen by the document's current event flags and whether a key is given. Focus, scrolling,
 * linking and input navigation act only when Environment.s_beForm is true.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.MutableBoolean;
import app.client.shape.ChoiceField;
import app.client.shape.ReportPage;
import app.client.shape.RadioButton;
import app.client.shape.CellShape;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeProperties;
import app.client.shape.SignPadShape;
import game.client.util.UserProfile;
import oz.script.builtin.ScriptContext;
import oz.client.editor.ReportEditor;
import oz.viewer.settings2.FormInputSettings;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.PageManager;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.cframework.cp.io.Environment;

import ozc.org.mozilla.javascript.Function;
import ozc.org.mozilla.javascript.Scriptable;

/**
 * Script host object for a single input control; all state lives in the control reached through
 * m_pComp, and this class declares no fields of its own.
 */
public class OZCOneICCmd extends OZCOneCmd
{
    /**
     * Passes obj to the OZCOneCmd constructor; because every method casts m_pComp to ShapeControl,
     * whatever it holds must be a ShapeControl or null, or the first call fails with
     * ClassCastException.
     */
    public OZCOneICCmd(Object obj) {
        super(obj);
    }

    /**
     * Builds a command without a component argument; the null check at the top of each method
     * covers the case where m_pComp stays null.
     */
    public OZCOneICCmd() 
    {
    }

    /**
     * Reports the control's enabled flag, or false when no control is attached.
     */
    public boolean jsFunction_IsEnable() {
        boolean fEnable = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            fEnable = pControl.isEnabled();
        }

        return fEnable;
    }

    public void jsFunction_SetEnable(boolean fEnable) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // The denied-event check with code 0x300 runs before the flag is written, and the same
        // code guards SetEnableByParticipant.
        pControl.document.checkEventDenied(0x300);
        pControl.setEnabled(fEnable);
        // Uses the same markDirty arguments as SetMultiscreenEnableType, SetRequired and the
        // participant setters.
        pControl.markDirty(true, 50397200);
    }

    /**
     * Returns NaN when no control is attached, so a script has to test the result with isNaN
     * rather than compare it with a number.
     */
    public double jsFunction_GetInputNumberValue(String sType) {
        double dInputValue = Double.NaN;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            // The control's own number is used only when the event flags are nonzero, share a bit
            // with mask 0x200001a, and sType is null or empty; for example, an empty sType while
            // no such flag is set still takes the else branch and is looked up by name.
            final int iCompType = pControl.document.getEventFlags();
            if (iCompType != 0 && (iCompType & 0x200001a) != 0
                    && OZ.isNullOrEmpty(sType)) {
                dInputValue = pControl.getNumberValue();
            } else {
                // This check runs only on the named-lookup path, so reading the control's own
                // value during a matching event skips it.
                pControl.document.checkEventAllowed(100270048);

                sType = OZ.requireText(sType);
                // requireText normalises the key before the document resolves it to a number.
                dInputValue = pControl.document.getNumber(sType);
            }
        }

        return dInputValue;
    }

    /**
     * Same two-way choice as GetInputNumberValue, returning text instead; with no control the
     * result is the empty string.
     */
    public String jsFunction_GetInputValue(String sValue) {
        String sInputValue = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            final int iCompType = pControl.document.getEventFlags();
            if (iCompType != 0 && (iCompType & 0x200001a) != 0
                    && OZ.isNullOrEmpty(sValue)) {
                sInputValue = pControl.getText();
            } else {
                pControl.document.checkEventAllowed(100270048);

                sValue = OZ.requireText(sValue);
                sInputValue = pControl.document.getText(sValue);
            }
        }

        return sInputValue;
    }

    /**
     * Returns whatever the chosen write path reports, updateValue for the control itself or
     * setNodeValue for a named node, and false when no control is attached.
     */
    public boolean jsFunction_SetInputValue(String sKey, String sValue, Object redraw, Object visit) {
        boolean fRedraw = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            // Both key and value go through requireText before the empty-key test, so the test
            // sees the normalised key.
            String sTitle = OZ.requireText(sKey);
            String sText = OZ.requireText(sValue);
            boolean fField = false;
            final int iCompType = pControl.document.getEventFlags();
            // Same condition as the getters: nonzero event flags with a bit in 0x200001a and an
            // empty key write straight into this control.
            if (iCompType != 0 && (iCompType & 0x200001a) != 0
                    && OZ.isNullOrEmpty(sTitle)) {
                fRedraw = pControl.updateValue(sText);
                fField = true;
            }
            // fField keeps the two paths exclusive, so a direct write never also reaches the
            // document's node setter.
            if (!fField) {
                // The write path passes its own event code, different from the one the two getters
                // use.
                pControl.document.checkEventAllowed(100242592);

                MutableBoolean fExplicit = new MutableBoolean(false);
                // redraw is read with optBoolean and a default of false, and visit is turned into
                // an int while fExplicit records the flag toIntValueWithFlag sets; all three feed
                // setNodeValue.
                boolean fRedrawRequest = OZ.optBoolean(null, redraw, false);
                final int iVisit = pControl.document.toIntValueWithFlag(visit, fExplicit);

                fRedraw = pControl.document.setNodeValue(sTitle, sText, iVisit, fRedrawRequest, fExplicit.value);
            }
        }

        return fRedraw;
    }

    /**
     * Returns true only when ReportEditor.doLink reports success; the event check runs even
     * outside form mode, while the link itself needs Environment.s_beForm and a non-null border
     * properties object.
     */
    public boolean jsFunction_DoLink(Object keyword) {
        boolean fLink = false;

        final ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            pControl.document.checkEventAllowed(33129600);

            if (Environment.s_beForm == false) {

            } else {
                final ShapeProperties pos = pControl.getBorder();
                if (pos != null) {
                    Function fnBehavior = null;
                    // A script function passed as keyword becomes the link callback; any other
                    // value, such as a string, is passed on as null.
                    if (keyword instanceof Function) {
                        fnBehavior = (Function)keyword;
                    }
                    fLink = ReportEditor.doLink(pControl.document.getViewer(), pos, pControl.document, fnBehavior);
                }
            }
        }

        return fLink;
    }

    /**
     * Looks the target up in three places in a fixed order, a cell element, then a choice
     * container, then a sign pad link, and returns the script object of the first match, or null
     * if none is found or no control is attached.
     */
    public Scriptable jsFunction_GetInputComponent(String sKeywordTarget) {
        Object comp = null;

        final ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            // The value returned by the event check selects the lookup form below, so this call
            // must stay before findElement.
            final int iSession = pControl.document.checkEventAllowed(100270072);

            CellShape pCell = null;
            sKeywordTarget = OZ.requireText(sKeywordTarget);
            // With a nonzero session value that has no bit in 0x5f9ffe0 the one-argument
            // findElement is used; a zero value or any overlapping bit uses the two-argument form
            // with true.
            if (iSession != 0 && (iSession & 0x5f9ffe0) == 0) {
                pCell = pControl.document.findElement(sKeywordTarget);
            } else {
                pCell = pControl.document.findElement(sKeywordTarget, true);
            }
            if (pCell != null) {
                // The cell's page is prepared before its script object is requested, and a cell
                // with no page skips that step.
                if (pCell.page != null) {
                    pCell.page.prepare();
                }
                comp = pCell.getScriptObject(true);
            } else {
                ChoiceField pChoice = pControl.document.findContainer(sKeywordTarget);
                if (pChoice != null) {
                    comp = pChoice.getScriptObject(true);
                } else {
                    // Re-casts m_pComp, which is the same object as pControl here.
                    SignPadShape pSignPad = ((ShapeControl)m_pComp).document.findLink(sKeywordTarget);
                    if (pSignPad != null) {
                        comp = pSignPad.getScriptObject(true);
                    }
                }
            }
        }

        return (Scriptable)comp;
    }

    /**
     * Brings the control into view only in form mode, for a page that is not hidden, and when the
     * document's raw page count equals the converted visit value; otherwise it returns after the
     * event check without changing anything.
     */
    public void jsFunction_EnsureVisible(Object visit) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(33156224);

        if (Environment.s_beForm == false) {
            return;
        }

        // fExplicit is filled here and read at the end to decide whether OnEnsureVisible fires.
        MutableBoolean fExplicit = new MutableBoolean(false);
        int iVisit = pControl.document.toIntValueWithFlag(visit, fExplicit);
        if (pControl.page.isHidden()) {
            return;
        }

        if (pControl.document.getPageCountRaw() == iVisit) {
            DocumentView pDocView = pControl.document.getViewer();
        	// In multi or split view a different active page view supplies the document to scroll;
        	// in single view a differing page view is instead switched back to this document's
        	// session.
        	if (pDocView.viewer.getSettings().getScreenOptions().isMultiView() || pDocView.viewer.getSettings().getScreenOptions().isSplitView()) {
        		if (pDocView.viewer.getPageView() != null && pDocView.viewer.getPageView() != pDocView.getSession()) {
        			// 다른 pageview가 존재하는 경우
        			pDocView = pDocView.viewer.getPageView().getDocument();
        		}
        	} else {
        		if (pDocView.viewer.getPageView() != null && pDocView.viewer.getPageView() != pDocView.getSession()) {
        			pDocView.viewer.setPageView(pDocView.getSession());
        		}
        	}

        	// getPageState(true) supplies the current page index and column, and the current page
        	// is taken only if the model reports one there.
        	PageManager pRender = pDocView.getRenderer();
            PageModel pModel = pRender.getPageState(true);
            ReportPage pView = null;
            if (pModel.hasPage(pModel.getCurrentIndex(), pModel.getCurrentColumn()) == true) {
                pView = pModel.getPage(pModel.getCurrentIndex(), pModel.getCurrentColumn());
            }
            // Scrolls only when the control sits on another page and mode bit 0x10 is clear; the
            // vertical target is the page's offset plus its top, so an offset of 1200 and a top of
            // 40 scroll to 1240, with the page's left as the horizontal target.
            if (pControl.page != pView && (pRender.getMode() & 0x10) == 0) {
                pDocView.getOverlay().scrollTo(pModel.getPageOffset(pControl.page.getPageNumber()) + pControl.page.getTop(), pControl.page.getLeft(), false);
            }
            // The controller is reached through the overlay's session, which may belong to a
            // different document once the multi-view branch above swapped pDocView.
            ReportController ctrlr = pDocView.getOverlay().getSession().getDocument().viewer;
            PageView pPageView = null;
            
            // Mirrors the earlier choice: in multi or split view with an active page view that one
            // is used, otherwise the overlay's own session.
            if ((ctrlr.getSettings().getScreenOptions().isMultiView() || ctrlr.getSettings().getScreenOptions().isSplitView()) && ctrlr.getPageView() != null) {
            	pPageView = ctrlr.getPageView();
            } else {
            	pPageView = pDocView.getOverlay().getSession();
            }
            if (pPageView != null) {
            	pPageView.ensureVisible(pControl.page, pControl, false);
            }
            
            // OnEnsureVisible fires with the visit value only when toIntValueWithFlag left
            // fExplicit false.
            if (fExplicit.value == false) {
                pControl.fireFormInputEvent("OnEnsureVisible", iVisit);
            }
        }
    }

    /**
     * Maps the stored code to a name only on an exact match, so combined values yield an empty
     * string; for example, input type 1 followed by SetMultiscreenEnableType("Always") stores
     * 0xf01, which matches no case here.
     */
    public String jsFunction_GetMultiscreenInputType() {
        String sType = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            final int iType = pControl.getMultiScreenInputType();
            switch (iType) {
                case 0:
                    sType = "Default";
                    break;
                case 1:
                    sType = "MainScreenOnly";
                    break;
                case 2:
                    sType = "SubScreenOnly";
                    break;
                case 16:
                    sType = "VisibleMainScreenOnly";
                    break;
                case 32:
                    sType = "VisibleSubScreenOnly";
                    break;
                case 256:
                    sType = "EnableMainScreenOnly";
                    break;
                case 512:
                    sType = "EnableSubScreenOnly";
                    break;
                case 4095:
                    sType = "Always";
                    break;
                default:
                    sType = "";
                    break;
            }
        }

        return sType;
    }

    /**
     * Name matching ignores case; an unknown name maps to 0, the same code as "Default".
     */
    public void jsFunction_SetMultiscreenInputType(String sType) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(100667418);

        sType = OZ.requireText(sType);
        int iType = 0;
        if (OZ.compareIgnoreCase(sType, "Default") == 0) {
            iType = 0;
        } else if (OZ.compareIgnoreCase(sType, "MainScreenOnly") == 0) {
            iType = 1;
        } else if (OZ.compareIgnoreCase(sType, "SubScreenOnly") == 0) {
            iType = 2;
        } else if (OZ.compareIgnoreCase(sType, "EnableMainScreenOnly") == 0) {
            iType = 256;
        } else if (OZ.compareIgnoreCase(sType, "EnableSubScreenOnly") == 0) {
            iType = 512;
        } else if (OZ.compareIgnoreCase(sType, "VisibleMainScreenOnly") == 0) {
            iType = 16;
        } else if (OZ.compareIgnoreCase(sType, "VisibleSubScreenOnly") == 0) {
            iType = 32;
        } else if (OZ.compareIgnoreCase(sType, "Always") == 0) {
            iType = 4095;
        }

        // The whole value is replaced, so enable bits in 0x1f00 set earlier by
        // SetMultiscreenEnableType are cleared unless the chosen code itself carries them, as 256,
        // 512 and 4095 do.
        pControl.setMultiScreenInputType(iType);
        pControl.markDirty(true, 50458640);
    }

    /**
     * Returns the control's next form id, or an empty string when no control is attached.
     */
    public String jsFunction_GetNextFormID() {
        String sValue = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sValue = pControl.getNextFormId();
        }

        return sValue;
    }

    public void jsFunction_SetNextFormID(String sValue) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // Next and previous form ids share event code 100700186 and the same markDirty arguments.
        pControl.document.checkEventAllowed(100700186);

        sValue = OZ.requireText(sValue);
        pControl.setNextFormId(sValue);
        pControl.markDirty(false, 0x10010);
    }

    /**
     * Alias of GetPreviousFormID.
     */
    public String jsFunction_GetPrevFormID() {
        return jsFunction_GetPreviousFormID();
    }

    /**
     * Alias of SetPreviousFormID; pControl is read beforehand only to decide the markDirty call
     * afterwards, which runs under the same non-null condition as the delegate's own write.
     */
    public void jsFunction_SetPrevFormID(String sValue) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        jsFunction_SetPreviousFormID(sValue);

        if (pControl != null) {
            pControl.markDirty(false, 0x10010);
        }
    }

    public String jsFunction_GetPreviousFormID() {
        String sValue = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sValue = pControl.getPrevFormId();
        }

        return sValue;
    }

    public void jsFunction_SetPreviousFormID(String sValue) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(100700186);

        sValue = OZ.requireText(sValue);
        pControl.setPrevFormId(sValue);
        pControl.markDirty(false, 0x10010);
    }

    /**
     * Moves input focus to the control through the viewer session's focusShape, only in form mode
     * and when the control's page is not hidden.
     */
    public void jsFunction_SetFocus(Object actual) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(167349376);

        if (Environment.s_beForm == false) {
            return;
        }

        MutableBoolean fExplicit = new MutableBoolean(false);

        int iVisit = pControl.document.toIntValueWithFlag(actual, fExplicit);
        if (pControl.page.isHidden()) {
            return;
        }

        pControl.document.getViewer().getSession().focusShape(pControl.page, pControl, false, true);
    }

    /**
     * Clears the session selection only when this control is the session's current input, so
     * killing focus on any other control changes nothing.
     */
    public void jsFunction_KillFocus(Object visit) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(33131648);

        if (Environment.s_beForm == false) {
            return;
        }

        MutableBoolean fExplicit = new MutableBoolean(false);
        final int iVisit = pControl.document.toIntValueWithFlag(visit, fExplicit);
        if (pControl.page.isHidden()) {
            return;
        }

        if (pControl.document.getViewer().getSession().getCurrentInput() == pControl) {
            pControl.document.getViewer().getSession().clearSelection();
        }
    }

    /**
     * Passes the same event code as the multiscreen type setters before writing the flag.
     */
    public void jsFunction_SetEmptyAllowed(boolean fAllow) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(100667418);
        pControl.setEmptyAllowed(fAllow);
        pControl.markDirty(false, 65552);
    }

    /**
     * Defaults to true when no control is attached, unlike most boolean getters here.
     */
    public boolean jsFunction_IsEmptyAllowed() {
        boolean fAllow = true;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            fAllow = pControl.isEmptyAllowed();
        }

        return fAllow;
    }

    /**
     * Reads only the bits in 0x1f00 of the value that GetMultiscreenInputType reads whole; for
     * example, a stored 0x201 masks to 0x200 and reports "SubScreenOnly", and
     * SetMultiscreenInputType("EnableMainScreenOnly"), which stores 256, reads back here as
     * "MainScreenOnly".
     */
    public String jsFunction_GetMultiscreenEnableType() {
        String sType = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            final int iType = pControl.getMultiScreenInputType() & 0x1f00;
            switch (iType) {
                case 0:
                    sType = "Default";
                    break;
                case 0x100:
                    sType = "MainScreenOnly";
                    break;
                case 0x200:
                    sType = "SubScreenOnly";
                    break;
                case 0xf00:
                    sType = "Always";
                    break;
                case 0x1000:
                    sType = "None";
                    break;
                default:
                    sType = "";
                    break;
            }
        }

        return sType;
    }

    /**
     * Only the 0x1f00 bits are rewritten and the rest kept; for example, a stored 0x102 with
     * "SubScreenOnly" becomes 0x002 after clearing and 0x202 after the OR.
     */
    public void jsFunction_SetMultiscreenEnableType(String sType) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(100667418);

        sType = OZ.requireText(sType);
        // "Default" and unknown names both leave the cleared value, so they turn every enable bit
        // off.
        int iType = pControl.getMultiScreenInputType() & ~0x1f00;
        if (OZ.compareIgnoreCase(sType, "MainScreenOnly") == 0) {
            iType |= 0x100;
        } else if (OZ.compareIgnoreCase(sType, "SubScreenOnly") == 0) {
            iType |= 0x200;
        } else if (OZ.compareIgnoreCase(sType, "Always") == 0) {
            iType |= 0xf00;
        } else if (OZ.compareIgnoreCase(sType, "None") == 0) {
            iType |= 0x1000;
        }

        pControl.setMultiScreenInputType(iType);
        pControl.markDirty(true, 50397200);
    }

    /**
     * Reads boolean property key 2230027 from props, the same key SetRequired writes.
     */
    public boolean jsFunction_IsRequired() {
        boolean fRequired = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            fRequired = pControl.props.getBoolean(2230027);
        }

        return fRequired;
    }

    public void jsFunction_SetRequired(boolean fRequired) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // with returns the props object that is stored back into the field IsRequired reads; no
        // document event check runs before this change.
        pControl.props = pControl.props.with(2230027, fRequired);
        pControl.markDirty(true, 50397200);
    }

    /**
     * The confirmed state is kept in the control's transparent flag, which SetConfirmed writes.
     */
    public boolean jsFunction_IsConfirmed() {
        boolean fConfirm = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            fConfirm = pControl.isTransparent();
        }

        return fConfirm;
    }

    public void jsFunction_SetConfirmed(boolean fConfirm) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // markDirty here gets 0x3000000, a code no other setter in this class passes.
        pControl.setTransparent(fConfirm);
        pControl.markDirty(true, 0x3000000);
    }

    /**
     * True when no control is attached, otherwise the control's own emptiness test.
     */
    @Override
    public boolean jsFunction_IsEmpty() {
        boolean fEmpty = true;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            fEmpty = pControl.isValueEmpty();
        }

        return fEmpty;
    }

    /**
     * Returns null when no control is attached, when the value is empty, or for type code 52,
     * which IsMultiScreenEnable handles as a RadioButton; the denied-event check still runs in
     * those last two cases.
     */
    @Override
    public Scriptable jsFunction_GetLastInputRevision() {
        Object pRevisionObject = null;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            pControl.document.checkEventDenied(33554458);

            if (pControl.isValueEmpty() == true) {

            } else if (pControl.getTypeCode() == 52) {

            } else {
            	// The user comes from the control's named cell and falls back to the document's
            	// pager when there is none.
            	UserProfile pUser = pControl.findNamedCell();
                if (pUser == null) {
                    pUser = pControl.document.getPager();
                }
                // The revision object is created by class name through the script context with no
                // constructor arguments and only then configured with Setting, so Setting must
                // follow newObject before the object is returned.
                ScriptContext pContext = pControl.document.loadScripts(); 
                pRevisionObject = pContext.context.newObject(pContext.scope, "OZCOZDRevisionCmd", new Object[0]);
                ((OZCOZDRevisionCmd)pRevisionObject).Setting(pControl.document, pUser);
            }
        }

        return (Scriptable)pRevisionObject;
    }

    /**
     * Returns 0 in the same cases where GetLastInputRevision returns null, otherwise the
     * document's timestamp for this control.
     */
    @Override
    public double jsFunction_GetLastInputTime() {
        double dbLastDate = 0;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            pControl.document.checkEventDenied(33554458);

            if (pControl.isValueEmpty() == true) {

            } else if (pControl.getTypeCode() == 52) {

            } else {
                dbLastDate = pControl.document.getTimestamp(pControl);
            }
        }

        return dbLastDate;
    }

    /**
     * Keeps only the low 16 bits of the revision value; for example, 0x00030002 gives 2, and the
     * same empty and type 52 cases give 0.
     */
    @Override
    public int jsFunction_GetLastInputScreenIndex() {
        int iIndex = 0;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            pControl.document.checkEventDenied(33554458);

            if (pControl.isValueEmpty() == true) {

            } else if (pControl.getTypeCode() == 52) {

            } else {
                iIndex = pControl.document.getRevisionOf(pControl) & 0xffff;
            }
        }

        return iIndex;
    }

    /**
     * Returns 0 when no control is attached.
     */
    public int jsFunction_GetValueMeaningCode() {
        int iValue = 0;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            iValue = pControl.getValueMeaningCode();
        }

        return iValue;
    }

    public void jsFunction_SetValueMeaningCode(int iValue) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // No event check runs here, unlike the form id setters that pass the same markDirty
        // arguments.
        pControl.setValueMeaningCode(iValue);
        pControl.markDirty(false, 0x10010);
    }

    public double jsFunction_GetIconSize() {
        double dbSize = 0;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            dbSize = pControl.getIconSize();
        }

        return dbSize;
    }

    /**
     * Uses the one-argument markDirty overload, as SetCustomUI does.
     */
    public void jsFunction_SetIconSize(double dbSize) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.setIconSize(dbSize);
        pControl.markDirty(true);
    }

    /**
     * Returns the flow title, or an empty string when no control is attached.
     */
    public String jsFunction_GetDialogueFlowTitle() {
        String sTitle = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sTitle = pControl.getFlowTitle();
        }

        return sTitle;
    }

    public void jsFunction_SetDialogueFlowTitle(String sTitle) 
    {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // Each dialogue flow setter normalises its text with requireText, writes one control
        // field, and marks dirty with (false, 0x10010), without a document event check.
        sTitle = OZ.requireText(sTitle);
        pControl.setFlowTitle(sTitle);
        pControl.markDirty(false, 0x10010);
    }

    /**
     * The question is stored as the control's alternative text, which is what this getter and
     * SetDialogueFlowQuestion share.
     */
    public String jsFunction_GetDialogueFlowQuestion() {
        String sQuestion = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sQuestion = pControl.getAltText();
        }

        return sQuestion;
    }

    public void jsFunction_SetDialogueFlowQuestion(String sQuestion) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sQuestion = OZ.requireText(sQuestion);
        pControl.setAltText(sQuestion);
        pControl.markDirty(false, 0x10010);
    }

    public String jsFunction_GetDialogueFlowDescription() {
        String sDescription = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sDescription = pControl.getFlowDescription();
        }

        return sDescription;
    }

    public void jsFunction_SetDialogueFlowDescription(String sDescription) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sDescription = OZ.requireText(sDescription);
        pControl.setFlowDescription(sDescription);
        pControl.markDirty(false, 0x10010);
    }

    /**
     * The navigation message is kept in the control's flow bottom text.
     */
    public String jsFunction_GetDialogueFlowNavigationMessage() {
        String sMessage = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sMessage = pControl.getFlowBottomText();
        }

        return sMessage;
    }

    public void jsFunction_SetDialogueFlowNavigationMessage(String sMessage) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sMessage = OZ.requireText(sMessage);
        pControl.setFlowBottomText(sMessage);
        pControl.markDirty(false, 0x10010);
    }

    /**
     * Synonyms are held as a single string; no splitting happens here.
     */
    public String jsFunction_GetDialogueFlowSynonyms() {
        String sSynonyms = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sSynonyms = pControl.getFlowSynonym();
        }

        return sSynonyms;
    }

    public void jsFunction_SetDialogueFlowSynonyms(String sSynonyms) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sSynonyms = OZ.requireText(sSynonyms);
        pControl.setFlowSynonym(sSynonyms);
        pControl.markDirty(false, 0x10010);
    }

    /**
     * Writes the input description, which GetDescription reads, marking dirty like the flow
     * setters.
     */
    public void jsFunction_SetDescription(String sDescription) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sDescription = OZ.requireText(sDescription);
        pControl.setInputDescription(sDescription);
        pControl.markDirty(false, 0x10010);
    }

    public String jsFunction_GetDescription() {
        String sDescription = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sDescription = pControl.getInputDescription();
        }

        return sDescription;
    }

    /**
     * Only type codes 54, 55, 59, 60 and 87 accept a placeholder; for any other type the call is
     * ignored without error.
     */
    public void jsFunction_SetPlaceholderText(String sText) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sText = OZ.requireText(sText);
        switch (pControl.getTypeCode()) {
            case 54:
            case 55:
            case 59:
            case 60:
            case 87:
                pControl.setPlaceholderText(sText);
                pControl.markDirty(true, 0x10010);
                break;

            default:
                break;
        }
    }

    /**
     * Returns the control's getSuffix2 value, or an empty string when no control is attached.
     */
    public String jsFunction_GetPlaceholderText() {
        String sText = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            sText = pControl.getSuffix2();
        }

        return sText;
    }

    /**
     * A result of 0 from parseDisplayStyle, whose second argument is 0, leaves the current setting
     * untouched, so a name it does not parse has no effect.
     */
    public void jsFunction_SetBeforeInputTextDisplayType(String sDisplayType) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(4154);

        final int iDisplay = FormInputSettings.parseDisplayStyle(sDisplayType, 0);
        if (iDisplay != 0) {
            pControl.setBeforeInputDisplay(iDisplay);
        }
    }

    /**
     * Resolves the display type in steps, each used only while the previous one gave 0: the
     * control's own setting, the viewer's form default for the control's type code, and then a
     * fallback from the type code or the document's alignment.
     */
    public String jsFunction_GetBeforeInputTextDisplayType() {
        String sDisplayType = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            int iDisplayType = pControl.getBeforeInputDisplay();
            if (iDisplayType == 0) {
                iDisplayType = pControl.document.getViewer().getOptions().getFormOptions().getDefaultDisplayType(pControl.getTypeCode());
            }
            if (iDisplayType == 0) {
                // Type codes 57, 58, 82 and 89 fall back to 1; other types map the document
                // format's alignment 0, 17, 1, 34 and 33 to 1 through 5, and any other alignment
                // leaves 0 for displayStyleName.
                switch (pControl.getTypeCode()) {
                    case 57:
                    case 58:
                    case 82:
                    case 89:
                        iDisplayType = 1;
                        break;

                    default:
                        {
                            // Alignment comes from the document's format, not from the control
                            // itself.
                            final int iTextAlign = pControl.document.format.alignment;
                            if (iTextAlign == 0) {
                                iDisplayType = 1;
                            } else {
                                if (iTextAlign == 17) {
                                    iDisplayType = 2;
                                } else if (iTextAlign == 1) {
                                    iDisplayType = 3;
                                } else if (iTextAlign == 34) {
                                    iDisplayType = 4;
                                } else if (iTextAlign == 33) {
                                    iDisplayType = 5;
                                }
                            }
                        }
                        break;
                }
            }

            sDisplayType = FormInputSettings.displayStyleName(iDisplayType);
        }

        return sDisplayType;
    }

    /**
     * Returns the script object of the next input after this control as found by the controller's
     * page view, or null when there is no control, no form mode, no page view or no next input.
     */
    public Scriptable jsFunction_GetNextInputComponent(Object visit) {
        Object nextObject = null;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            pControl.document.checkEventDenied(33554458);

            if (Environment.s_beForm == false) {

            } else {
                int iVisit = pControl.document.toIntValue(visit);

                PageView pPageView = pControl.document.getViewer().getSession().controller.getPageView();
                if (pPageView != null) {
                    // The second argument true selects the forward direction;
                    // GetPrevInputComponent passes false.
                    ShapeControl pNextInput = pPageView.findInput(pControl, true, iVisit, false);
                    if (pNextInput != null) {
                        nextObject = pNextInput.getScriptObject(true);
                    }
                }
            }
        }

        return (Scriptable)nextObject;
    }

    /**
     * Mirror of GetNextInputComponent that searches backward, with the same null cases.
     */
    public Scriptable jsFunction_GetPrevInputComponent(Object visit) {
        Object nextObject = null;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            pControl.document.checkEventDenied(33554458);

            if (Environment.s_beForm == false) {

            } else {
                int iVisit = pControl.document.toIntValue(visit);

                PageView pPageView = pControl.document.getViewer().getSession().controller.getPageView();
                if (pPageView != null) {
                    ShapeControl pNextInput = pPageView.findInput(pControl, false, iVisit, false);
                    if (pNextInput != null) {
                        nextObject = pNextInput.getScriptObject(true);
                    }
                }
            }
        }

        return (Scriptable)nextObject;
    }

    /**
     * Reports true only when every check passes: the control is enabled, a radio button's group,
     * if any, is enabled, the control is allowed for the visit value, and checkFlags agrees.
     */
    public boolean jsFunction_IsMultiScreenEnable(Object visit) {
        boolean fEnable = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else if (pControl.isEnabled() == false) {

        } else {
            // The do-while(false) lets each failed check break out with fEnable still false.
            do {
                if (pControl.getTypeCode() == 52) {
                    ChoiceField pChoice = ((RadioButton)pControl).getGroup();
                    if (pChoice != null && pChoice.isEnabled() == false) {
                        break;
                    }
                }

                final int iVisit = pControl.document.toIntValue(visit);
                if (pControl.isAllowedFor(iVisit) == false) {
                    break;
                }

                // checkFlags receives the negation of the document's isSet for this visit value,
                // the same test GetExecutionType uses to pick a type.
                fEnable = pControl.checkFlags(!pControl.document.isSet(iVisit), true);
            } while (false);
        }

        return fEnable;
    }

    /**
     * Only type code 54 accepts a custom UI; other types ignore the call.
     */
    public void jsFunction_SetCustomUI(String sUI) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sUI = OZ.requireText(sUI);
        switch (pControl.getTypeCode()) {
            case 54:
                pControl.setCustomUI(sUI);
                pControl.markDirty(true);
                break;

            default:
                break;
        }
    }

    /**
     * An empty role tests bit 0, while a non-empty role that indexOfName maps to 0 returns false
     * at once; for example, "" tests bit 0 but such an unmatched name never reaches isStateBitSet.
     */
    public boolean jsFunction_IsEnableByParticipant(String sUserRole) {
        boolean fEnable = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            int iBit = 0;

            sUserRole = OZ.requireText(sUserRole);
            if (OZ.isNullOrEmptyText(sUserRole)) {

            } else {
                iBit = pControl.document.indexOfName(sUserRole);
                if (iBit == 0) {
                    return false;
                }
            }

            fEnable = pControl.isStateBitSet(iBit);
        }

        return fEnable;
    }

    /**
     * Uses the same role-to-bit rule as IsEnableByParticipant and silently returns for a non-empty
     * role mapped to 0.
     */
    public void jsFunction_SetEnableByParticipant(String sUserRole, boolean fEnable) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventDenied(0x300);

        sUserRole = OZ.requireText(sUserRole);
        int iBit = 0;
        if (OZ.isNullOrEmptyText(sUserRole)) {

        } else {
            iBit = pControl.document.indexOfName(sUserRole);
            if (iBit == 0) {
                return;
            }
        }

        // markDirty runs only when setStateBit reports true.
        if (pControl.setStateBit(iBit, fEnable)) {
            pControl.markDirty(true, 50397200);
        }
    }

    /**
     * Same role-to-bit rule, reading the permission bits that SetRequiredByParticipant writes
     * instead of the state bits.
     */
    public boolean jsFunction_IsRequiredByParticipant(String sUserRole) {
        boolean fRequired = false;

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            int iBit = 0;

            sUserRole = OZ.requireText(sUserRole);
            if (OZ.isNullOrEmptyText(sUserRole)) {

            } else {
                iBit = pControl.document.indexOfName(sUserRole);
                if (iBit == 0) {
                    return false;
                }
            }

            fRequired = pControl.isPermissionBitSet(iBit);
        }

        return fRequired;
    }

    /**
     * Writes a permission bit; unlike SetEnableByParticipant, no denied-event check runs first.
     */
    public void jsFunction_SetRequiredByParticipant(String sUserRole, boolean fRequired) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        sUserRole = OZ.requireText(sUserRole);
        int iBit = 0;
        if (OZ.isNullOrEmptyText(sUserRole)) {

        } else {
            iBit = pControl.document.indexOfName(sUserRole);
            if (iBit == 0) {
                return;
            }
        }

        if (pControl.setPermissionBit(iBit, fRequired)) {
            pControl.markDirty(true, 50397200);
        }
    }

    /**
     * Only type codes 53 and 87 report an execution type; other types and unmatched stored codes
     * give an empty string.
     */
    public String jsFunction_GetExecutionType(Object visit) {
        String sType = "";

        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {

        } else {
            switch (pControl.getTypeCode()) {
                case 53:
                case 87:
                    {
                        final int iVisit = pControl.document.toIntValue(visit);
                        // When the document's isSet is false for the visit value the multi-screen
                        // execution type is read, otherwise the ordinary one.
                        final int iType = (!pControl.document.isSet(iVisit) ? pControl.getMultiScreenExecutionType() : pControl.getExecutionType());
                        switch (iType) {
                            case 0:
                                sType = "Default";
                                break;
                            case 1:
                                sType = "Dialog";
                                break;
                            case 2:
                                sType = "Dialog_At_Prev_Next";
                                break;
                            case 3:
                                sType = "Direct";
                                break;
                            case 4:
                                sType = "Ensurevisible_At_Prev_Next";
                                break;

                            default:
                                sType = "";
                                break;
                        }
                    }
                    break;
                    default: break;
            }
        }

        return sType;
    }

    // Sets the execution type of the component for the given screen.
    public void jsFunction_SetExecutionType(String sType, Object visit) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        // The event check runs for every type, even those the switch below ignores.
        pControl.document.checkEventAllowed(67113018);

        switch (pControl.getTypeCode()) {
            case 53:
            case 87:
                {
                    final int iVisit = pControl.document.toIntValue(visit);
                    // fDirect selects the same stored field that GetExecutionType reads for this
                    // visit value, so a value written here reads back under the same visit.
                    final boolean fDirect = !pControl.document.isSet(iVisit);
                    int iType = -1;
                    if (OZ.compareIgnoreCase(sType, "Default") == 0) {
                        iType = 0;
                    } else if (OZ.compareIgnoreCase(sType, "Dialog") == 0) {
                        iType = 1;
                    } else if (OZ.compareIgnoreCase(sType, "Dialog_At_Prev_Next") == 0) {
                        iType = 2;
                    } else if (OZ.compareIgnoreCase(sType, "Direct") == 0) {
                        iType = 3;
                    } else if (OZ.compareIgnoreCase(sType, "Ensurevisible_At_Prev_Next") == 0) {
                        iType = 4;
                    }

                    // An unknown name (-1) leaves both execution types unchanged; "Default" (0)
                    // resets a type that was set before.
                    if (iType >= 0) {
                        if (fDirect) {
                            pControl.setMultiScreenExecutionType(iType);
                        } else {
                            pControl.setExecutionType(iType);
                        }
                        pControl.markDirty(false);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs the event check with code 33148032 and returns outside form mode.
     */
    public void jsFunction_SetGuideFocus(boolean value) 
    {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(33148032);

        if (Environment.s_beForm == false) {
            return;
        }
    }

    /**
     * Same checks as SetGuideFocus, with the same event code.
     */
    public void jsFunction_KillGuideFocus(boolean value) {
        ShapeControl pControl = (ShapeControl)m_pComp;
        if (pControl == null) {
            return;
        }

        pControl.document.checkEventAllowed(33148032);

        if (Environment.s_beForm == false) {
            return;
        }
    }
}
