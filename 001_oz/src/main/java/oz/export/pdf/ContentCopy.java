/*
 * An AnnotSink that, when finished, copies the content of the sink it was built from and then runs
 * the base finish. Its own initialize, openContent and closeContent steps do nothing.
 */
package oz.export.pdf;

/**
 * 内容复制
 */

public class ContentCopy extends  AnnotSink{

    public ContentCopy(AnnotSink source){

        super(source.getDocument());

        this.source = source;
    }

     /*
        Private Fields
    */

    private final AnnotSink source;

    @Override
    public void finish(){

        copyFrom(source);

        super.finish();
    }

    @Override
    protected void initialize(){

    }

    @Override
    public void openContent(){

    }

    //针对复制内容而复写
    @Override
    public void closeContent(){

    }
}
