/*
 * Writes a form field whose value is picked from a list of options as one PDF object. The
 * constructor registers the field in the document's choiceFields list and in its AcroForm. refresh
 * registers it again, then writes the field dictionary: type, name, optional parent, the selected
 * option as /V and /DV, every option as a kid, the field flags and an /Opt array of option value
 * names. Entries of the options list are cast to ChoiceOption, so only ChoiceOption objects may be
 * put in it.
 */
package oz.export.pdf;

public class ChoiceField extends FormField {

    public ChoiceField(AnnotSink page , String name){

        super(page, name);

        PdfObjectWriter pdfDoc = this.getPage().getDocument();

        pdfDoc.choiceFields.append(this);

        pdfDoc.getAcroForm().addAnnotation(name, this);

        this.options = new AnnotationList();
    }

    /*
        Private Fields
    */

    private AnnotationList options;

    /*
        Public Method
    */
    @Override
    public void refresh() {

        PdfObjectWriter document = this.getPage().getDocument();

        document.getAcroForm().addAnnotation(this.getName(), this);

        // beginObject's result is stored back because the name encoding below, and other objects
        // that reference this field, read objectNumber.
        this.objectNumber = document.beginObject(this.objectNumber);

        document.writeRawLine("/FT /Btn", 8);

        document.writeRaw("/T (", 4);

        document.write(PdfUtil.escapeString(document.encodeBytes(this.objectNumber,
                PdfUtil.toUnicodeBytes(this.getShortName()))));

        document.writeRawLine(")", 1);

        if(this.parent != null) {

            document.writeRaw("/Parent ", 8);

            document.write(PdfUtil.intToString(parent.objectNumber));

            document.writeRawLine(" 0 R", 4);
        }

        // Only the first option whose isSelected is true becomes the value and default value; with
        // none selected, /V and /DV are left out.
        for(int i = 0; i < this.options.size(); ++i){

            ChoiceOption option = (ChoiceOption)this.options.get(i);

            if(option.isSelected()){

                document.writeRaw("/V /", 4);

                document.write(option.getValueName());

                document.writeLine("");

                document.writeRaw("/DV /", 5);

                document.write(option.getValueName());

                document.writeLine("");
                break;
            }
        }

        document.writeRaw("/Kids [", 7);

        for(int i = 0; i < this.options.size(); ++i){

            document.write(PdfUtil.intToString(((ChoiceOption)this.options.get(i)).objectNumber));

            document.writeRaw(" 0 R ", 5);
        }

        document.writeRawLine("]", 1);

        int flags = 0;

        // Flags come from the first option, not from the field itself, so refresh needs at least
        // one option in the list. A disabled first option and a read-only one both set bit 1.
        FormField field = this.options.get(0);

        if(!field.isEnabled()) {

            flags |= 1;
        }

        if(field.isReadOnly()){

            flags |= 1;
        }

        //是否为单选按钮
        flags |= 1 << 15;

        document.writeRaw("/Ff ", 4);

        document.writeLine(PdfUtil.intToString(flags));

        // Value names go out in list order, e.g. options named A and B give "/Opt [/A /B ]".
        document.writeRaw("/Opt [", 6);

        for(int i = 0; i < this.options.size(); ++i){

            ChoiceOption option = (ChoiceOption)this.options.get(i);

            document.writeRaw("/", 1);

            document.write(option.getValueName());

            document.writeRaw(" ", 1);
        }

        document.writeRawLine("]", 1);

        document.endDict();

        document.endObj();
    }

    /**
     * Returns the live list, so callers add options straight into it.
     */
    AnnotationList getOptions(){

        return this.options;
    }

}
