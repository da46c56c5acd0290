/*
 * Keeps the images added for one PdfObjectWriter in order and gives each a resource label from its
 * position. Each addImage overload wraps its source in a PdfImage. An image that reports itself
 * invalid is dropped and null is returned; otherwise the image is appended and labelled.
 */
package oz.export.pdf;

import java.awt.image.BufferedImage;

import app.core.ObjectList;
import app.core.OZByteArray;

/**
 * 图片注册表
 */

public class ImageRegistry {

    public ImageRegistry(PdfObjectWriter writer){

        this.writer = writer;
    }

    private PdfObjectWriter writer;

    private ObjectList images = new ObjectList(PdfImage.class);

    public void clear(){

        this.images.clear();
    }

    public int getCount(){

        return this.images.size();
    }

    public PdfImage getImage(int index){

        // Indices at or past the end give null instead of an exception.
        return index < this.images.size()
                ? (PdfImage) this.images.get(index) : null;
    }

    public int indexOf(PdfImage image){

        // Matches by identity, not equals; returns -1 when the image is not registered.
        for(int i = 0; i < this.images.size(); ++i){

            if(this.images.get(i) == image){

                return i;
            }
        }

        return -1;
    }

    public PdfImage addImage(BufferedImage image, int index){

        PdfImage pdfImage = new PdfImage(image, this.writer, index);

        if(!pdfImage.isValid()){

            return null;
        }

        this.images.add(pdfImage);

        // The label is built from the new index, so the third image added is "Im2". After clear,
        // numbering restarts at "Im0".
        pdfImage.label = "Im" + String.valueOf(this.getCount() - 1);

        return pdfImage;
    }

    public PdfImage addImage(String path, int index){

        PdfImage pdfImage = new PdfImage(path, this.writer, index);

        if(!pdfImage.isValid()){

            return null;
        }

        this.images.add(pdfImage);

        pdfImage.label = "Im" + String.valueOf(this.getCount() - 1);

        return pdfImage;
    }

    public PdfImage addImage(OZByteArray array, int index){

        PdfImage pdfImage = new PdfImage(array, this.writer, index);

        if(!pdfImage.isValid()){

            return null;
        }

        this.images.add(pdfImage);

        pdfImage.label = "Im" + String.valueOf(this.getCount() - 1);

        return pdfImage;
    }

}
