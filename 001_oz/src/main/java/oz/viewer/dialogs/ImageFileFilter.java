/*
 * File chooser filter that shows every directory and any file whose name ends in one of the listed
 * image extensions, compared case-insensitively.
 */
package oz.viewer.dialogs;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ImageFileFilter extends FileFilter
{
    /** the extensions getDescription names */
    static final String[] imageExtensions = { ".bmp", ".gif", ".jpg", ".jpeg", ".tif", ".tga", ".pct", ".pgm", ".psd", ".ppm", ".png", ".pcx", ".pcd", ".sgi", ".eps" };

    @Override
    public boolean accept(File f)
    {
        if(f.isDirectory())
            return true;
        // Both sides are upper-cased, so "Scan.JPG" matches ".jpg", but a file named just "bmp"
        // without the dot matches nothing.
        for(int i = 0; i < imageExtensions.length; i++)
            if(f.isDirectory() || f.getName().toUpperCase().endsWith(imageExtensions[i].toUpperCase()))
                return true;

        return false;
    }

    @Override
    public String getDescription()
    {
        return "Image files (*.bmp;*.gif;*.jpg;*.jpeg;*.tif;*.tga;*.pct;*.pgm;*.psd;*.ppm;*.png;*.pcx;*.pcd;*.sgi;*.eps)";
    }
}
