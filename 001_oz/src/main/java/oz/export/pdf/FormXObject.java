/*
 * Buffers the content stream of a PDF form XObject in memory and writes it out as one stream
 * object through a PdfObjectWriter. Callers append text and bytes with the write methods, then
 * call writeObject. It writes a dictionary with a bounding box sized from the content sink's width
 * and height and a transparency group. Then it writes the stream, compressed or not depending on
 * the writer's resolution. writeObject empties the buffer afterwards, so the buffer holds only
 * content added since the last write.
 */
package oz.export.pdf;

import oz.export.stream.CachedMemoryStream;
import oz.export.stream.DeflateStream;

/**
 * 表单XObject
 */
public class FormXObject {

    public FormXObject(PdfObjectWriter writer, AnnotSink content){
        this.writer = writer;
        this.content = content;
        this.data = new CachedMemoryStream();
    }

    public int getObjectNumber(){
        return objectNumber;
    }

    //得到它的字节流
    public byte[] getBytes(){
        return this.bytes;
    }

    /*
        Public Method
    */

    public final void writeString(String text){

        // String.getBytes without a charset uses the platform default charset, so non-ASCII text
        // depends on the running platform.
        byte[] bytes = text.getBytes();

        this.writeBytes(bytes, 0, bytes.length);
    }

    public void writeBytes(byte[] buffer, int offset, int length){

        this.data.write(buffer, offset, length);
    }

    /**
     * Lines end with CR LF, the bytes 13 and 10.
     */
    static final byte[] CRLF = new byte[]{13, 10};

    //写回车
    public void writeNewline(){

        this.data.write(CRLF,0, 2);
    }

    //写入线
    public void writeLine(String text){

        this.writeString(text);

        this.writeNewline();
    }

    //写入表单对象
    public void writeObject(){

        objectNumber = writer.beginObject(objectNumber);

        // The number passed with each literal equals its character count (53 here), so editing a
        // literal means changing the count too.
        writer.writeRaw("/Type /XObject /Subtype /Form /FormType 1 /BBox [0 0 ", 53);

        writer.write(PdfUtil.intToString(this.content.width));

        writer.writeRaw(" ", 1);

        writer.write(PdfUtil.intToString(this.content.height));

        writer.writeRawLine("] /Group << /S /Transparency /I true /K false /CS /DeviceRGB >>", 63);

        // With a resolution of 1, the buffer is deflated into a temporary stream and marked
        // /FlateDecode; otherwise it is written as is.
        if(writer.getResolution() == 1){

            CachedMemoryStream stream = new CachedMemoryStream();

            try {

                DeflateStream def = new DeflateStream(stream);

                try {

                    def.copyFrom(data, 0, data.getSize());

                } catch (Throwable error) {
                    throw new RuntimeException(error);
                }

                def.flush();

                stream.setPosition(0);

                // encodeStream runs before /Length is written, so the length is the size of the
                // stream after encoding.
                writer.encodeStream(objectNumber, stream);

                writer.writeRaw("/Length ", 8);

                writer.writeLine(PdfUtil.intToString(stream.getSize()));

                writer.writeRawLine("/Filter /FlateDecode", 20);

                writer.endDict();

                writer.beginStream();

                writer.output.copyFrom(stream, 0, stream.getSize());

                writer.newLine();

            } catch (Throwable error) {
                throw new RuntimeException(error);
            }

            stream.flush();

        }else {

            data.setPosition(0);

            writer.encodeStream(objectNumber, data);

            writer.writeRaw("/Length ", 8);

            writer.writeLine(PdfUtil.intToString(this.data.getSize()));

            writer.endDict();

            writer.beginStream();

            writer.output.copyFrom(data, 0, data.getSize());

            writer.newLine();
        }

        // Resetting the buffer after writing lets the same object collect new content for a later
        // write.
        data.reset();

        writer.endStream();

        writer.endObj();
    }
    /*
        Private Fields
    */

    private PdfObjectWriter writer;

    private AnnotSink content;

    private CachedMemoryStream data;

    private byte[] bytes;

    private int objectNumber;
}
