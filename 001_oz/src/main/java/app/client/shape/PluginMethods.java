/*
 * Looks up, once per plugin class, the public methods a plugin may offer, by exact name and
 * parameter types. The resulting Method objects are kept for later reflective calls. A method the
 * class does not have leaves its field null, so every caller must test the field before invoking
 * it.
 */
package app.client.shape;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class PluginMethods
{
	/**
	 * Each field holds the plugin's public method with the matching signature, or null when the
	 * class lacks it.
	 */
	public Method setWorkPathMethod;
	public Method setDllPathMethod;
	public Method setExtraParamMethod;
	public Method setAttrMethod;
	public Method getAttrMethod;
	public Method writeMeMethod;
	public Method readMeMethod;
	public Method printMethod;
	public Method paintExMethod;
	public Method paintMethod;
	public Method paintVectorImageMethod;
	public Method getAutosizeMethod;
	public Method getTooltipMethod;
	public Method splitBindExMethod;
	public Method splitBindMethod;
	public Method paintPdfPageMethod;
	public Method paintBitmapImageMethod;
	public Method getFontInfoMethod;
	public Method setContentsLoaderMethod;
	public Method downloadForRaMethod;
	public Method setObjectMapMethod;

	public PluginMethods(final Class clazz)
	{
		// Every lookup has its own try, so one missing method does not stop the rest. Throwable is
		// caught, so a linkage or security error also just leaves the field null.
		try {
			setWorkPathMethod = clazz.getMethod("setWorkPath", String.class);
		}
		catch (final Throwable e) {
		}
		try {
			setDllPathMethod = clazz.getMethod("setDLLPath", String.class);
		}
		catch (final Throwable e) {
		}
		try {
			setExtraParamMethod = clazz.getMethod("setExtraParam", String.class);
		}
		catch (final Throwable e) {
		}
		try {
			setAttrMethod = clazz.getMethod("setAttr", String.class, String.class);
		}
		catch (final Throwable e) {
		}
		try {
			getAttrMethod = clazz.getMethod("getAttr", String.class);
		}
		catch (final Throwable e) {
		}
		try {
			writeMeMethod = clazz.getMethod("writeMe", OutputStream.class);
		}
		catch (final Throwable e) {
		}
		try {
			readMeMethod = clazz.getMethod("readMe", InputStream.class);
		}
		catch (final Throwable e) {
		}
		try {
			// print and paintEx take a Graphics2D, a String and seven doubles, while paint takes
			// five doubles; the counts must match the plugin exactly.
			printMethod = clazz.getMethod("print", Graphics2D.class, String.class, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			paintExMethod = clazz.getMethod("paintEx", Graphics2D.class, String.class, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			paintMethod = clazz.getMethod("paint", Graphics2D.class, String.class, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			paintVectorImageMethod = clazz.getMethod("paintVectorImage", String.class, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			getAutosizeMethod = clazz.getMethod("getAutosize", Graphics2D.class, String.class, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			getTooltipMethod = clazz.getMethod("getTooltip", Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			// splitBindEx differs from splitBind by an int in the fourth position and one more
			// trailing double.
			splitBindExMethod = clazz.getMethod("splitBindEx", Graphics2D.class, String.class, Double.TYPE, Integer.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			splitBindMethod = clazz.getMethod("splitBind", Graphics2D.class, String.class, Double.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			paintPdfPageMethod = clazz.getMethod("paintPDFPage", String.class, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			paintBitmapImageMethod = clazz.getMethod("paintBitmapImage", String.class, BufferedImage.class, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
		}
		catch (final Throwable e) {
		}
		try {
			getFontInfoMethod = clazz.getMethod("getFontInfo", String.class);
		}
		catch (final Throwable e) {
		}
		try {
			// getMethod is case-sensitive, so these mixed-case names, SetContentsLoader,
			// DownLoad_For_RA and SetObjectMap, must match the plugin's spelling exactly.
			setContentsLoaderMethod = clazz.getMethod("SetContentsLoader", Object.class, Object.class);
		}
		catch (final Throwable e) {
		}
		try {
			downloadForRaMethod = clazz.getMethod("DownLoad_For_RA", String.class);
		}
		catch (final Throwable e) {
		}
		try {
			setObjectMapMethod = clazz.getMethod("SetObjectMap", Object.class);
		}
		catch (final Throwable e) {
		}
	}

}
