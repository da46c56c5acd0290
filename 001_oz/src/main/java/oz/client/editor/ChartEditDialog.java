/*
 * Shows a modal dialog that sets one chart type and the show-data flag on a group of selected
 * chart shapes. The caller sets the data source and the selection. The isEscapable override then
 * loads the chart type lists and calls populate, which preselects the type and the checkbox only
 * where all shapes agree. The category list, the series list and the read-only text area update
 * one another through list selection events, and syncEditor moves the text and checkbox state
 * between the widgets and the currentValue and currentShowData fields. OK writes the settings back
 * through installEscapeKey and apply; Cancel only hides the dialog.
 */
package oz.client.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.core.EscapeDialog;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.shape.ChartShape;
import app.client.shape.chart.ChartTypeIndex;
import oz.viewer.controller.ReportController;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.StringTriple;
import oz.viewer.form.ViewerUtil;
import oz.viewer.util.JsonObjectBuilder;

public class ChartEditDialog extends EscapeDialog implements ActionListener, ListSelectionListener {

    private boolean allSameType;      // all chart types are same
    private boolean allSameData = true;  // all charts show chart data in same way
    /**
     * Holds the parsed type code for each row of categoryList; index i here, in categoryValues and
     * in labelLists all describe the same row, because isEscapable appends to all three in one
     * loop step.
     */
    private IntList chartTypes;       // chart type codes
    private UniformShapeCollection selection; // selected shapes
    private ObjectList categoryValues;  // per chart type: list of value names
    private ObjectList labelLists;      // per chart type: list of texts shown for each value
    private ResourceCatalog dataSource;
    private ReportController viewer;

    private JList seriesList;        // list of chart values: the list contents are changed
    // when chart is clicked
    private JList categoryList;      // list of chart names
    private JTextArea valueText; // shows text of selected chart value

    private JCheckBox showDataBox;    // show data option
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Working copies of the text and the checkbox state; apply writes currentShowData to the
     * shapes and does not read the checkbox directly.
     */
    private String currentValue;   // text of the selected chart value
    private boolean currentShowData;

    /**
     * Builds a fixed 470x300 layout with absolute bounds: the category list on the left, the
     * series list and text area on the right, and the checkbox and buttons along the bottom. Both
     * lists allow single selection and report to valueChanged; OK is the default button, so Enter
     * triggers it.
     */
    public ChartEditDialog(ReportController viewer) {
        super(viewer.frame);
        allSameType = true;
        chartTypes = new IntList();
        categoryValues = new ObjectList(ObjectList.class);
        labelLists = new ObjectList(ObjectList.class);
        this.viewer = viewer;
        setModal(true);
        setResizable(false);
        setLayout(null);
        setTitle(ViewerUtil.localize("chart.edit.title"));
        this.setSize(470, 300);
        ViewerUtil.centerOnContainer(this.viewer, this);
        categoryList = new JList();
        categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        categoryList.addListSelectionListener(this);
        seriesList = new JList();
        seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        seriesList.addListSelectionListener(this);
        JScrollPane pane = new JScrollPane(categoryList);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setBounds(10, 10, 145, 210);
        this.add(pane);
        JScrollPane pane1 = new JScrollPane(seriesList);
        pane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane1.setBounds(160, 10, 295, 140);
        this.add(pane1);
        valueText = new JTextArea();
        valueText.setWrapStyleWord(true);
        valueText.setLineWrap(true);
        valueText.setEditable(false);
        valueText.setBorder(BorderFactory.createLoweredBevelBorder());
        valueText.setBounds(160, 155, 295, 62);
        this.add(valueText);
        showDataBox = new JCheckBox();
        showDataBox.setText(Messages.getMessage("1166_3"));
        showDataBox.setBounds(10, 235, 120, 20);
        this.add(showDataBox);
        okButton = new JButton();
        okButton.setText(Messages.getMessage("60014"));
        okButton.setBounds(250, 235, 100, 25);
        okButton.addActionListener(this);
        this.add(okButton);
        cancelButton = new JButton();
        cancelButton.setText(Messages.getMessage("60015"));
        cancelButton.setBounds(355, 235, 100, 25);
        cancelButton.addActionListener(this);
        this.add(cancelButton);
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Must be set before isEscapable runs, because that method reads the locale codes, the names
     * and the triples from it.
     */
    public void setDataSource(ResourceCatalog db) {
        dataSource = db;
    }

    /**
     * Fill contents of the dialog
     *
     * @param shapes Collection of chart shapes collected from the selection
     */
    public void populate(UniformShapeCollection shapes) {
        // The first shape supplies the reference style; ChartTypeIndex splits it into a category
        // code and a value position, and apply rebuilds a style from the same pair through
        // styleOf.
        ChartShape chart = (ChartShape) shapes.getShapeGeometry(0);
        int style = chart.getChartStyle();
        ChartTypeIndex ctIndex = new ChartTypeIndex();
        int categoryCode = ctIndex.categoryOf(style);
        int categoryIndex = -1;
        // Maps the category code of the first chart to its position in chartTypes; if no code
        // matches, categoryIndex stays -1 and no row is selected.
        for (int i = 0; i < chartTypes.size(); i++) {
            if (categoryCode != chartTypes.get(i)) {
                continue;
            }
            categoryIndex = i;
            break;
        }
        int valueIndex = ctIndex.valueIndexOf(style);
        boolean showData = chart.isShowData();
        // Starts at 1 because shape 0 is the reference; any difference in style or show-data
        // clears the matching flag, and with a single shape both flags stay true.
        for (int i = 1; i < shapes.getShapeCount(); i++) {
            chart = (ChartShape) shapes.getShapeGeometry(i);
            if (allSameType && style != chart.getChartStyle()) {
                allSameType = false;
            }
            if (allSameData && showData != chart.isShowData()) {
                allSameData = false;
            }
        }
        if (allSameType) {
            // An index beyond the list stops selection here instead of indexing past the end.
            if (categoryIndex >= chartTypes.size()) {
                return;
            }
            // Selecting the row fires valueChanged, so onChartSelected first fills the series list
            // and picks value 0; the code below then refills the list and moves the selection to
            // the shape's own value.
            categoryList.setSelectedIndex(categoryIndex);
            if (categoryIndex < 0 || valueIndex < 0) {
                return;
            }
            ObjectList seriesList1 = (ObjectList) categoryValues.get(categoryIndex);
            seriesList.removeAll();
            Vector items = new Vector();
            for (int i = 0; i < seriesList1.size(); i++) {
                items.add(seriesList1.get(i));
            }
            seriesList.setListData(items);
            if (valueIndex >= categoryValues.size()) {
                return;
            }
            seriesList.setSelectedIndex(valueIndex);
            // Capturing the widgets first puts the checkbox state into currentShowData, so the
            // following syncEditor(false) writes back only the new label text and leaves the
            // checkbox as it was.
            syncEditor(true);
            ObjectList values = (ObjectList) labelLists.get(categoryIndex);
            currentValue = (String) values.get(valueIndex);
            syncEditor(false);
        }
        // The checkbox is set only when every shape agrees; otherwise it keeps its default
        // unchecked state.
        if (allSameData) {
            syncEditor(true);
            currentShowData = showData;
            syncEditor(false);
        }
    }

    /**
     * Update variable values with widgets or vice versa according to selected direction
     *
     * @param toVars the synchronization direction
     */
    private void syncEditor(boolean toVars) {
        // Both fields move together in either direction, so a caller that changes one field first
        // captures the widgets with true, then edits the field, then writes back with false.
        if (toVars) {
            currentValue = valueText.getText();
            currentShowData = showDataBox.isSelected();
        } else {
            valueText.setText(currentValue);
            showDataBox.setSelected(currentShowData);
        }
    }

    /**
     * Set formatting results in dialog to selected chart shapes
     *
     * @param shapes Collection of chart shapes collected from the selection
     */
    public void apply(UniformShapeCollection shapes) {
        if (!allSameType && !allSameData) // in case nothing to change
        {
            return;
        }
        int categoryIndex = categoryList.getSelectedIndex();
        int valueIndex = seriesList.getSelectedIndex();
        // Row selections are required only when a type will be written; with mixed types the style
        // below is never used.
        if (allSameType && (categoryIndex < 0 || valueIndex < 0)) {
            return;
        }
        ChartTypeIndex ctIndex = new ChartTypeIndex();
        // Built once and shared by all shapes; 0 is a placeholder that is never written, since
        // setChartStyle runs only under allSameType.
        int style = allSameType ? ctIndex.styleOf(chartTypes.get(categoryIndex), valueIndex) : 0;
        for (int i = 0; i < shapes.getShapeCount(); i++) {
            ChartShape chart = (ChartShape) shapes.getShapeGeometry(i);
            if (!chart.isEditable()) {
                continue; // node is not editable
            }
            // When the viewer allows commenting, each changed shape also produces a ChangeComp
            // command whose JSON holds the component info plus the charttype and showdata values
            // recorded before and after each setter.
            JsonObjectBuilder event = new JsonObjectBuilder();
            JsonObjectBuilder newValue = new JsonObjectBuilder();
            JsonObjectBuilder oldValue = new JsonObjectBuilder();
            if (viewer != null && viewer.isCommentingAllowed()) {
                event.addComponentInfo(chart, 0, chart.document.getPageCountRaw());
            }
            if (allSameType) {
                if (viewer != null && viewer.isCommentingAllowed()) {
                    oldValue.put("charttype", chart.getChartTypeName(chart.getChartStyle()));
                }
                chart.setChartStyle(style);
                if (viewer != null && viewer.isCommentingAllowed()) {
                    newValue.put("charttype", chart.getChartTypeName(chart.getChartStyle()));
                }
            }
            if (allSameData) {
                if (viewer != null && viewer.isCommentingAllowed()) {
                    // The old flag is stored as a string from OZ.booleanToString, while the new
                    // one is stored as a Boolean through putValue.
                    oldValue.put("showdata", OZ.booleanToString(chart.isShowData()));
                }
                chart.setShowData(currentShowData);
                if (viewer != null && viewer.isCommentingAllowed()) {
                    newValue.putValue("showdata", Boolean.valueOf(currentShowData), true);
                }
            }
            if (viewer != null && viewer.isCommentingAllowed()) {
                event.put("newvalue", newValue);
                event.put("oldvalue", oldValue);
                viewer.sendCommand("ChangeComp", event.toJson());
            }
        }
    }

    /**
     * Must be set before isEscapable, which passes it to populate, and before OK, because apply
     * writes to it.
     */
    public void setSelection(UniformShapeCollection newSelection) {
        selection = newSelection;
    }

    /**
     * Fills the chart type lists from the data source and the current selection.
     */
    @Override
    protected boolean isEscapable() {
        // Codes and names pair by position; the loop runs while names remain and takes one code
        // per name, so the code list must be at least as long. Each code is parsed leniently into
        // chartTypes, and its triple from the data source supplies the value names (first) and the
        // label texts (third).
        ObjectList names = dataSource.getLocaleCodes();
        ObjectList values = dataSource.getLocaleNames();
        Iterator codeIter = names.iterator();
        Iterator nameIter = values.iterator();
        Vector categoryNames = new Vector(); // all chart & graph names
        while (nameIter.hasNext()) {
            String style = (String) codeIter.next(); //  chart graph id
            String categoryName = (String) nameIter.next(); // chart or graph name
            int chartTypeCode = OZ.parseIntLenient(style);
            chartTypes.add(chartTypeCode); // add chart type to the list
            categoryNames.add(categoryName);
            StringTriple triple = dataSource.find(style);
            ObjectList valueList = triple.getFirst();
            categoryValues.add(valueList); // add chart values
            ObjectList propsList = triple.getThird();
            labelLists.add(propsList); // add chart value names
        }
        categoryList.setListData(categoryNames);
        // Runs after the lists are filled, because populate looks up the first chart's category
        // code in chartTypes.
        populate(this.selection);
        return true;
    }

    /**
     * Applies the dialog settings to the selection and closes the dialog.
     */
    void installEscapeKey() {
        // Sets result 0 for OK (Cancel sets 1 in actionPerformed), writes the settings to the
        // stored selection, then hides the modal dialog, which returns control to the code that
        // showed it.
        result = 0;
        apply(this.selection);
        setVisible(false);
    }

    /**
     * Called when chart category name is selected.
     */
    void onChartSelected() {
        // Choosing a category by hand sets allSameType, so apply writes the chosen type to every
        // shape even if they started with different types.
        allSameType = true;
        int index = categoryList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        ObjectList seriesList1 = (ObjectList) categoryValues.get(index);
        seriesList.removeAll();
        Vector items = new Vector();
        for (int i = 0; i < seriesList1.size(); i++) {
            items.add(seriesList1.get(i));
        }
        seriesList.setListData(items);
        // Defaults to the first value of the new category and shows its label text; this selection
        // change also fires onValueSelected.
        seriesList.setSelectedIndex(0);
        syncEditor(true);
        ObjectList values = (ObjectList) labelLists.get(index);
        currentValue = (String) values.get(0);
        syncEditor(false);
    }

    /**
     * Called when chart value name is selected.
     */
    void onValueSelected() {
        // Looks up the label text for the selected category and value pair in labelLists and shows
        // it, leaving the checkbox unchanged.
        int categoryIndex = categoryList.getSelectedIndex();
        int valueIndex = seriesList.getSelectedIndex();
        if (categoryIndex < 0 || valueIndex < 0) {
            return;
        }
        syncEditor(true);
        ObjectList values = (ObjectList) labelLists.get(categoryIndex);
        currentValue = (String) values.get(valueIndex);
        syncEditor(false);
    }

    /*----------- Event handlers ----------*/
    public void actionPerformed(ActionEvent event) {
        // OK applies the settings and closes through installEscapeKey; Cancel sets result 1 and
        // hides the dialog without touching the shapes.
        if (event.getSource() == okButton) {
            installEscapeKey();
        } else if (event.getSource() == cancelButton) {
            result = 1;
            setVisible(false);
        }
    }

    public void valueChanged(ListSelectionEvent event) {
        // Selection changes made in code by populate and onChartSelected also arrive here, not
        // only user clicks.
        if (event.getSource() == categoryList) {
            onChartSelected();
        } else if (event.getSource() == seriesList) {
            onValueSelected();
        }
    }
}
