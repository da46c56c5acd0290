/*
 * A FormField that adds a FieldFormat reference, exposed through getFormat, and passes
 * toActionString straight to the base class.
 */
package oz.export.pdf;

public class FormField2 extends FormField {

    public FormField2(AnnotSink page, String name){

        super(page, name);
    }

    /*
        Private Fields
    */
    private FieldFormat format;

    @Override
    public String toActionString() {
        return super.toActionString();
    }

    public FieldFormat getFormat(){
        return format;
    }
}
