/*
 * Edits line colour, fill colour, opacity, fill mode, line type and name for one or more selected
 * shapes at once. loadSelection reads the first shape as a baseline and clears a Same flag for
 * each property in which a later shape differs; isEscapable then fills the combos and disables the
 * controls that do not fit the selection's type. showAndGetResult reads the controls back into
 * fields, and applySelection writes each property whose flag is still true to every editable
 * shape, recording one PropertyDiff per shape inside a single EntryManager batch. The flags start
 * true only in the constructor, so one instance serves one loadSelection.
 */
package oz.client.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.ui.widget.AutoWidthComboBox;
import app.core.EscapeDialog;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.cache.EntryManager;
import oz.client.cache.PropertyDiff;
import app.client.shape.LineShape;
import app.client.shape.StyledShape;
import oz.viewer.controller.ReportController;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

/** Modifies the current selection of shapes, even if that selection
    is more than 1 shape. */
public class ShapeEditDialog
  extends EscapeDialog
  implements ActionListener
{
  /**
   * True while every selected shape shares the property; loadSelection clears them and
   * applySelection checks them to decide what to write.
   */
  private boolean fgSame, bgSame, thicknessSame, fillSame, lineSame, nameSame;
  /**
   * Folded type of the first shape, or 0 for a selection that mixes line types with other shapes;
   * chooses which properties are compared, applied and enabled.
   */
  private int shapeType;
  /**
   * RGB values shown on the colour buttons and written back by applySelection; bgColor is read
   * only from shapes of type 23 or 24 and otherwise keeps its prior value.
   */
  private int fgColor,bgColor;
  private ReportController viewer;
  private JComboBox fillCombo, lineCombo;
  private ColorButton foregroundButton, backgroundButton;
  private JTextField thicknessField;
  private JButton okButton, cancelButton, browseButton;
  /**
   * Dialog-side copies of the control values: thicknessText holds the opacity as text, the two
   * choices hold a combo item text or the placeholder "---", and name holds the shared name.
   */
  private String thicknessText, fillChoice, lineChoice, name;


  /** Construct the dialog, but does not show it (must call
      <code>showAndGetResult</code>.)
  */
  public ShapeEditDialog(ReportController viewer)
  {
    super(viewer.frame);
    thicknessText = "";
    fillChoice = "---";
    lineChoice = "---";
    nameSame = true;
    lineSame = true;
    fillSame = true;
    thicknessSame = true;
    bgSame = true;
    fgSame = true;
    shapeType = 0;

    this.viewer = viewer;
    setModal(true);
    setResizable(false);

    // A null layout with fixed pixel bounds: labels sit at x=10 and controls at x=115, one row
    // every 25 pixels from y=10, with OK and Cancel on the row at y=165.
    setLayout(null);
    setTitle(ViewerUtil.localize("shape.edit.title"));
    setSize(250,220);

    ViewerUtil.centerOnContainer(this.viewer, this);

    foregroundButton = new ColorButton();
    foregroundButton.setBounds(115,10,120,20);
    foregroundButton.addActionListener(this);
    add(foregroundButton);

    JLabel fgttext = new JLabel();
    fgttext.setText(ViewerUtil.localize("shape.foreground.color.text"));
    fgttext.setLabelFor(foregroundButton);
    fgttext.setBounds(10,10,100,20);
    add(fgttext);

    backgroundButton = new ColorButton();
    backgroundButton.setBounds(115,35,120,20);
    backgroundButton.addActionListener(this);
    add(backgroundButton);

    JLabel btext = new JLabel();
    btext.setText(ViewerUtil.localize("shape.background.color.text"));
    btext.setLabelFor(backgroundButton);
    btext.setBounds(10,35,100,20);
    add(btext);

    thicknessField = new JTextField();
    thicknessField.setBounds(115,60,120,20);
    add(thicknessField);

    // This local label shadows the thicknessText field for the rest of the constructor; the field
    // keeps the empty string set above.
    JLabel thicknessText = new JLabel();
    thicknessText.setText(ViewerUtil.localize("shape.thickness.color.text"));
    thicknessText.setLabelFor(thicknessField);
    thicknessText.setBounds(10,60,100,20);
    add(thicknessText);

    fillCombo = new AutoWidthComboBox();
    fillCombo.setBounds(115,85,120,20);
    add(fillCombo);

    JLabel fillText = new JLabel();
    fillText.setText(ViewerUtil.localize("shape.opaque.color.text"));
    fillText.setLabelFor(fillCombo);
    fillText.setBounds(10,85,100,20);
    add(fillText);

    lineCombo = new AutoWidthComboBox();
    lineCombo.setBounds(115,110,120,20);
    add(lineCombo);

    JLabel lineText = new JLabel();
    lineText.setText(ViewerUtil.localize("shape.line.type.color.text"));
    lineText.setLabelFor(lineCombo);
    lineText.setBounds(10,110,100,20);
    add(lineText);

    browseButton = new JButton();
    browseButton.setText("...");
    browseButton.addActionListener(this);
    browseButton.setBounds(115,135,120,20);
    add(browseButton);

    JLabel nameTextLabel = new JLabel();
    nameTextLabel.setText(Messages.getMessage("1160"));
    nameTextLabel.setLabelFor(browseButton);
    nameTextLabel.setBounds(10,135,100,20);
    add(nameTextLabel);

    okButton = new JButton();
    okButton.setText(Messages.getMessage("60014"));
    okButton.setBounds(70,165,80,20);
    okButton.addActionListener(this);
    add(okButton);

    cancelButton = new JButton();
    cancelButton.setText(Messages.getMessage("60015"));
    cancelButton.setBounds(155,165,80,20);
    cancelButton.addActionListener(this);
    add(cancelButton);

    // Enter in the dialog presses OK, which sets result 0.
    getRootPane().setDefaultButton(okButton);
  }

  /**
     Reads the properties the selected shapes have in common.  The
     selection is treated as one of
     <ol>
     <li> all lines
     <li> all other shapes
     <li> a mixed selection (type 0)
     </ol>
   */
  void loadSelection( ShapeCollection v )
  {
    // Codes 85, 86, 83 and 84 fold into 25, 49, 23 and 24, so the switches below need only the
    // folded values; 90 stays as it is.
    shapeType = v.getShapeGeometry(0).getTypeCode();
    if ( shapeType == 85 )
      shapeType = 25;
    else if ( shapeType == 86 )
      shapeType = 49;
    else if ( shapeType == 83 )
      shapeType = 23;
    else if ( shapeType == 84 )
      shapeType = 24;
    else if ( shapeType == 90 )
      shapeType = 90;

    // line types (25, 49, 85, 86) may only be mixed with each other
    for (int i=1; i<v.getShapeCount(); ++i)
    {
      int xshapeType = v.getShapeGeometry(i).getTypeCode();

      // Example: a first shape of code 83 becomes 23, and a later shape of code 86 then makes the
      // selection mixed; a later code 90 would not, so the type stays 23.
      if ( shapeType != 25 && shapeType != 49 )
      {
        if ( xshapeType == 25 ||
             xshapeType == 49 ||
             xshapeType == 85 ||
             xshapeType == 86 )
        {
          shapeType = 0; // mixed selection
          break;
        }
      }
      else if ( xshapeType != 25 &&
                xshapeType != 49 &&
                xshapeType != 85 &&
                xshapeType != 86 )
      {
        shapeType = 0; // mixed selection
        break;
      }
    }


    // Baselines taken from the first shape: mboxw is the fill colour, mboxo is 1 when transparent
    // and 0 otherwise, and mlws is the line type, with -1 meaning it was not read.
    int mboxw = 0xffffff;
    int mboxo = 0;
    int mlws = -1;

    StyledShape b = (StyledShape)v.getShapeGeometry(0);
    int bw = OZ.toOpaqueRgb( b.getLineColor() );
    // bw keeps the raw opaque value for the comparisons below, while fgColor holds the normalized
    // value used for display and writing.
    fgColor = OZ.normalizeRgb(bw);

    double bmtt = b.getOpacity();
    String bmspn = b.getName();

    switch( shapeType )
    {
      case 23:
      case 24:
        mboxo =!b.isTransparent() ? 0 : 1;
        mboxw = OZ.toOpaqueRgb( b.getFillColor() );
        bgColor = OZ.normalizeRgb(mboxw);
        break;
      case 25:
      case 49:
        mlws = ((LineShape)b).getLineType();
        break;
      default:
        break;
    }


    // Starts at 1 because shape 0 is the baseline; once a flag is false it is no longer tested.
    for (int i=1; i<v.getShapeCount(); ++i)
    {
      b = (StyledShape)v.getShapeGeometry(i);
      int tbw = OZ.toOpaqueRgb( b.getLineColor() );

      if (fgSame)
        if ( bw != tbw )
          fgSame = false;

      if (thicknessSame)
        if ( bmtt != b.getOpacity() )
          thicknessSame = false;

      if (nameSame)
        if ( !bmspn.equals(b.getName()) )
          nameSame = false;

      switch( shapeType )
      {
        case 23:
        case 24:
          if (fillSame)
            if ( mboxo != (!b.isTransparent() ? 0 : 1) )
              fillSame = false;
          if (bgSame)
            if ( mboxw != OZ.toOpaqueRgb( b.getFillColor() ) )
              bgSame = false;
          break;
        case 25:
        case 49:
          if (lineSame)
            if ( mlws != ((LineShape)b).getLineType() )
              lineSame = false;
          break;
        default:
          break;
      }
    }

    // Buttons for properties that differ keep their default background, and thicknessText stays
    // empty.
    if (fgSame)
      foregroundButton.setBackground( new Color(fgColor) );

    if (thicknessSame)
      thicknessText = OZ.toStringOf(bmtt);

    switch( shapeType )
    {
      case 23:
      case 24:
        // The fill combo text is a localized message, so applySelection later matches against the
        // same messages to recover the mode.
        if (fillSame)
          if ( mboxo != 0 )
            fillChoice = Messages.getMessage("61091");
          else
            fillChoice = Messages.getMessage("61090");
        if (bgSame)
          backgroundButton.setBackground( new Color(bgColor) );
        break;

      case 25:
      case 49:
        if (lineSame)
        {
          // Line types outside 1 to 4 leave lineChoice at "---", which applySelection treats as no
          // change.
          if ( mlws == 1 )
            lineChoice = Messages.getMessage("61092");
          else if ( mlws == 2 )
            lineChoice = Messages.getMessage("61093");
          else if ( mlws == 3 )
            lineChoice = Messages.getMessage("61122");
          else if ( mlws == 4 )
            lineChoice = Messages.getMessage("61123");
        }
        break;
      default:
        break;
    }

    // b now refers to the last shape, whose name equals the first one's when nameSame holds.
    if (nameSame)
      name = b.getName();
  }

  void applySelection(ShapeCollection v)
  {
    // An empty selection changes nothing and opens no batch.
    int cnt = v.getShapeCount();
    if ( cnt < 1 )
      return;

    // docEdit chooses between firing each change across the document's pages and only collecting
    // it.
    boolean docEdit = (viewer != null && viewer.isCommentingAllowed());

    EntryManager cache = v.getShapeGeometry(0).document.getViewer().getPrintSettings();
    if ( cache != null )
      cache.beginBatch(); // group these changes

    // endBatch in the finally block closes the batch even when a shape update throws.
    try
    {
      for (int i = 0; i < cnt; ++i)
      {
        StyledShape oldShape = (StyledShape) v.getShapeGeometry(i);
        if ( !oldShape.isEditable() )
          continue;

        IntObjectMap desktop = new IntObjectMap();
        // Snapshot of the shape's properties taken before any setter runs; PropertyDiff receives
        // it together with the edited shape.
        oldShape.props.copyTo( desktop );

        if ( fgSame )
          oldShape.setLineColor(fgColor);

        if ( thicknessSame )
        {
          // Text that cannot be parsed leaves the opacity unchanged; the Throwable is discarded.
          try
          {
            oldShape.setOpacity(OZ.parseDoubleLenient(thicknessText));
          } catch( Throwable _t ) {}
        }

        switch (shapeType)
        {
          case 23:
          case 24:
            if ( fillSame )
            {
              // The placeholder "---" matches neither message, so the transparency is left alone.
              if ( fillChoice.equals(Messages.getMessage("61090")) )
                oldShape.setTransparent(false);
              else if ( fillChoice.equals(Messages.getMessage("61091")) )
                oldShape.setTransparent(true);
            }
            if ( bgSame )
              oldShape.setFillColor(bgColor);
            break;
          case 25:
          case 49:
            if ( lineSame )
            {
              if ( lineChoice.equals(Messages.getMessage("61092")) )
                ((LineShape)oldShape).setLineType(1);
              else if ( lineChoice.equals(Messages.getMessage("61093")) )
                ((LineShape)oldShape).setLineType(2);
              else if ( lineChoice.equals(Messages.getMessage("61122")) )
                ((LineShape)oldShape).setLineType(3);
              else if ( lineChoice.equals(Messages.getMessage("61123")) )
                ((LineShape)oldShape).setLineType(4);
            }
            break;
          default:
            break;
        }

        if ( nameSame )
          oldShape.setName(name);

        PropertyDiff change = new PropertyDiff(oldShape, desktop, "ChangeComp");
        ObjectList modifiedComps = new ObjectList(String.class);

        // The page range runs from 1 to the raw page count of the shape's document.
        if ( docEdit )
          change.fireChange(oldShape, modifiedComps, 1, oldShape.document.getPageCountRaw());
        else
          change.collectChanges(oldShape, modifiedComps);

        oldShape.appendNames(modifiedComps);

        if ( cache != null )
          cache.add(change);
      }
    }
    finally
    {
      if ( cache != null )
        cache.endBatch();
    }
  }


  void installEscapeKey()
  {
    // Opens a colour chooser for the background, seeded with bgColor; cancelling returns null and
    // keeps the current colour.
    Color color = JColorChooser.showDialog(this,
                                           ViewerUtil.localize("color.text.message"),
                                           new Color(bgColor));
    if (color != null)
    {
      bgColor = color.getRGB();
      backgroundButton.setBackground(color);
      backgroundButton.invalidate();
    }
  }


  void chooseForeground()
  {
    Color color = JColorChooser.showDialog(this,
                                           ViewerUtil.localize("color.text.message"),
                                           new Color(fgColor));
    if (color != null)
    {
      fgColor = color.getRGB();
      foregroundButton.setBackground(color);
      foregroundButton.invalidate();
    }
  }

  /** be sure to call loadSelection first */
  @Override
  protected boolean isEscapable()
  {
    // Rebuilds both combos on each call, each ending in the "---" placeholder, and selects the
    // entry that matches the loaded choice.
    fillCombo.removeAllItems();
    fillCombo.addItem(Messages.getMessage("61090"));
    fillCombo.addItem(Messages.getMessage("61091"));
    fillCombo.addItem("---");
    ViewerUtil.selectExactMatch(fillCombo, 0, fillChoice);

    lineCombo.removeAllItems();
    lineCombo.addItem(Messages.getMessage("61092"));
    lineCombo.addItem(Messages.getMessage("61093"));
    lineCombo.addItem(Messages.getMessage("61122"));
    lineCombo.addItem(Messages.getMessage("61123"));
    lineCombo.addItem("---");
    ViewerUtil.selectExactMatch(lineCombo, 0, lineChoice);

    // Types 23 and 24 keep fill and background, 25 and 49 keep the line type, and 0 and 90 keep
    // none of the three; any other type leaves all three enabled.
    switch( shapeType )
    {
      case 0:
        lineCombo.setEnabled(false);
        fillCombo.setEnabled(false);
        backgroundButton.setEnabled(false);
        break;
      case 23:
      case 24:
        lineCombo.setEnabled(false);
        break;
      case 25:
      case 49:
        fillCombo.setEnabled(false);
        backgroundButton.setEnabled(false);
        break;
      case 90:
        backgroundButton.setEnabled(false);
        fillCombo.setEnabled(false);
        lineCombo.setEnabled(false);
        break;
      default:
        break;
    }

    syncControls(false);

    // The name can be browsed only when every shape shares it.
    browseButton.setEnabled(nameSame);

    return true;
  }


  /**
   * true copies the text field and combo selections into the fields; false only pushes
   * thicknessText to its field, since the combos are set in isEscapable.
   */
  public void syncControls(boolean retrieve)
  {
    if ( retrieve )
    {
      thicknessText= thicknessField.getText();

      fillChoice = (String) fillCombo.getSelectedItem();
      lineChoice = (String) lineCombo.getSelectedItem();
    }
    else
    {
      thicknessField.setText( thicknessText );
    }
  }

  @Override
  public int showAndGetResult()
  {
    // Controls are read back whichever button closed the dialog, so the fields hold the edited
    // values even after Cancel.
    int ret = super.showAndGetResult();
    syncControls(true);
    return ret;
  }


  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == okButton)
    {
      // OK stores 0 and Cancel stores 1 in result before hiding the modal dialog.
      result = 0;
      setVisible(false);
    }
    else if (event.getSource() == cancelButton)
    {
      result = 1;
      setVisible(false);
    }
    else if (event.getSource() == backgroundButton)
      installEscapeKey();
    else if (event.getSource() == foregroundButton)
      chooseForeground();
    else if (event.getSource() == browseButton)
      browseName();
  }


  void browseName()
  {
    String dialogTitle = Messages.getMessage("1160");
    // A ToggleShape dialog seeded with the current name; a result of 0 takes its response as the
    // new name.
    ToggleShape toggleShape = new ToggleShape( dialogTitle, name, this );

    if ( toggleShape.showAndGetResult() == 0 )
    {
      String responseStr = toggleShape.getResponse();
      if ( name.compareTo(responseStr) != 0 )
        name = responseStr;
    }
  }
}
