/*
 * Modal options dialog that hosts OptionPanelBase pages in a tab pane above OK and Cancel buttons.
 * A page added through setPrimaryPage or addInitialPage goes into the initial slot when its tab id
 * is 0, and into the second slot otherwise; setSecondaryPage fills the third slot. isEscapable
 * refreshes each page from its settings, sizes the dialog from the second page's tab id and
 * centres it on the parent dialog. OK applies the pages in slot order and closes with result 0
 * only when the initial and second applies succeed; Cancel closes with result 1.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class TabbedPageDialog extends app.core.EscapeDialog
    implements ActionListener
{
    public TabbedPageDialog(JDialog dialog, String title)
    {
        super(dialog);
        primaryPage = null;
        layoutComponents();
    }

    private void layoutComponents()
    {
        setTitle(oz.viewer.form.ViewerUtil.localize("61079"));
        setModal(true);
        setLayout(null);
        setResizable(false);
        okButton.setText(oz.viewer.resource.Messages.getMessage("60014"));
        okButton.addActionListener(this);
        cancelButton.setText(oz.viewer.resource.Messages.getMessage("60015"));
        cancelButton.addActionListener(this);
        add(tabs);
        add(okButton);
        add(cancelButton);
        getRootPane().setDefaultButton(okButton);
    }

    public void setPrimaryPage(OptionPanelBase page)
    {
        // A null argument keeps the previously stored page, so calling with null adds that stored
        // page again.
        if(page != null)
        {
            primaryPage = page;
        }
        if(primaryPage != null)
        {
            addInitialPage(primaryPage);
            // Adding a primary page clears the cancelled mark that installEscapeKey sets.
            cancelled = false;
        }
    }

    public void setSecondaryPage(OptionPanelBase page)
    {
        if(page != null)
        {
            secondaryPage = page;
        }
        if(secondaryPage != null)
        {
            addThirdPage(secondaryPage);
        }
    }

    /**
     * Removes both stored pages from the tab pane and sets cancelled, so isEscapable skips the
     * second and third pages and uses the default layout. The slot fields still hold the pages, so
     * the initial page is still refreshed.
     */
    public void installEscapeKey()
    {
        if(primaryPage != null)
        {
            tabs.remove(primaryPage);
            cancelled = true;
        }
        if(secondaryPage != null)
        {
            tabs.remove(secondaryPage);
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Picks the width and height for the tab id and platform, then derives every bound from them.
     * Example: type 1 off Mac gives 400 x 285, so tabWidth is 400 - 20 - 6 = 374 and tabHeight is
     * 285 - 32 - 42 = 211, which puts OK at x 178 and Cancel at x 284, both at y 227.
     */
    public void layoutForType(int type)
    {
        // ja_JP adds 130 pixels to the width of every layout except type 1.
        if(oz.viewer.resource.ResourceLoader.language.equalsIgnoreCase("ja_JP"))
        {
            japaneseOffset = 130;
        } else
        {
            japaneseOffset = 0;
        }

        int width = 0;
        int height = 0;
        switch(type)
        {
        case 1: // '\001'
            if(app.system.DesktopUtil.isMac())
            {
                width = 410;
            } else
            {
                width = 400;
            }
            height = 285;
            break;

        case 2: // '\002'
            if(app.system.DesktopUtil.isMac())
            {
                width = 420 + japaneseOffset;
            } else
            {
                width = 410 + japaneseOffset;
            }
            // Mac and Linux get 25 more pixels of height than other platforms.
            if(app.system.DesktopUtil.isMac() || app.system.DesktopUtil.isLinux())
            {
                height = 770;
            } else
            {
                height = 745;
            }
            break;

        case 3: // '\003'
            if(app.system.DesktopUtil.isMac())
            {
                width = 420 + japaneseOffset;
            } else
            {
                width = 410 + japaneseOffset;
            }
            if(app.system.DesktopUtil.isMac() || app.system.DesktopUtil.isLinux())
            {
                height = 770;
            } else
            {
                height = 745;
            }
            break;

        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
            if(app.system.DesktopUtil.isMac())
            {
                width = 425 + japaneseOffset;
                height = 770;
            } else
            {
                width = 405 + japaneseOffset;
                height = 745;
            }
            break;

        // Any other id, including the -1 passed by isEscapable, uses the same sizes as ids 4 to
        // 10.
        default:
            if(app.system.DesktopUtil.isMac())
            {
                width = 425 + japaneseOffset;
                height = 770;
            } else
            {
                width = 405 + japaneseOffset;
                height = 745;
            }
            break;
        }
        int hGap = 6;
        int vGap = 10;
        int InsetY = 10;
        int buttonWidth = 100;
        int buttonHeight = 20;
        // vGap serves as the horizontal margin here, leaving 10 pixels on the left and 16 on the
        // right of the tab area.
        int tabWidth = (width - vGap * 2) - hGap;
        int tabHeight = (height - (buttonHeight + hGap * 2)) - hGap * 7;
        // The right edge of the tab area; Cancel is right-aligned to it, and OK sits one button
        // width plus a 6-pixel gap further left.
        int okButtonX = vGap + tabWidth;
        int okButtonY = InsetY + tabHeight;
        setSize(width, height);
        tabs.setBounds(vGap, InsetY, tabWidth, tabHeight);
        okButton.setBounds((okButtonX - buttonWidth - hGap) - buttonWidth, okButtonY + hGap, buttonWidth, buttonHeight);
        cancelButton.setBounds(okButtonX - buttonWidth, okButtonY + hGap, buttonWidth, buttonHeight);
    }

    public void addInitialPage(OptionPanelBase page)
    {
        // Tab id 0 fills the initial slot; any other id fills the second slot, and that id then
        // drives layoutForType.
        if((page == null) || (page.getTabId() == 0))
        {
            initialPage = page;
        } else
        {
            secondPage = page;
        }
        page.setCallback(this);
        tabs.addTab(page.getTitle(), page);
    }

    public void addThirdPage(OptionPanelBase page)
    {
        thirdPage = page;
        page.setCallback(this);
        tabs.addTab(page.getTitle(), page);
    }

    /**
     * Counts the current tabs, so the count drops after installEscapeKey removes pages.
     */
    public int getPageCount()
    {
        return tabs.getTabCount();
    }

    @Override
    protected boolean isEscapable()
    {
        if(initialPage != null)
        {
            initialPage.refreshView();
        }
        // The second page's tab id chooses the layout when that page is present and not cancelled;
        // otherwise -1 selects the default sizes.
        if((secondPage != null) && !cancelled)
        {
            layoutForType(secondPage.getTabId());
            secondPage.refreshView();
        } else
        {
            layoutForType(-1);
        }
        if((thirdPage != null) && !cancelled)
        {
            thirdPage.refreshView();
        }
        // The cast relies on the parent being the JDialog passed to the constructor.
        oz.viewer.form.ViewerUtil.centerOnDialog((JDialog)getParent(), this);
        return true;
    }

    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() == okButton)
        {
            boolean initial = true;
            boolean second = true;
            // A missing initial or second page counts as a successful apply.
            if(initialPage != null)
            {
                initial = initialPage.apply();
            }
            if(initial)
            {
                if(secondPage != null)
                {
                    second = secondPage.apply();
                    // The third page is applied only after the second succeeds, and its return
                    // value does not affect closing.
                    if(second && thirdPage != null)
                    {
                        thirdPage.apply();
                    }
                }
                if(second)
                {
                    result = 0;
                    setVisible(false);
                } else
                {
                    // A failed apply keeps the dialog open with result 1, so the user can correct
                    // the page.
                    result = 1;
                }
            } else
            {
                result = 1;
            }
        } else
        if(event.getSource() == cancelButton)
        {
            result = 1;
            setVisible(false);
        }
    }

    /**
     * The index follows tab order, and the cast holds for the tabs this class adds, all of which
     * are OptionPanelBase pages.
     */
    public OptionPanelBase getPage(int index)
    {
        return (OptionPanelBase)tabs.getComponentAt(index);
    }

    protected JTabbedPane tabs = new JTabbedPane();
    protected JButton okButton = new JButton();
    protected JButton cancelButton = new JButton();
    private OptionPanelBase initialPage = null;
    private OptionPanelBase secondPage = null;
    private OptionPanelBase thirdPage = null;
    public OptionPanelBase primaryPage;
    public OptionPanelBase secondaryPage;
    private boolean cancelled = false;
    int japaneseOffset = 0;
}
