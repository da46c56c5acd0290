/*
 * Imports an external PDF given as bytes and copies it into the PDF being written. The constructor
 * parses the bytes with PdfWriterCore and keeps the result as document. prepare creates a writer
 * once, and save writes that writer's output into the target PDF. close releases the parsed
 * document. Each step has two routes: a reflective one that calls a COSWriter class looked up by
 * name, and a direct one through CosPage and CosDocWriter, chosen by reflectionMode.
 */
package oz.export.pdf;

import common.io.ExposedByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import oz.export.stream.CachedMemoryStream;
import oz.export.pdf.cos.CosDocWriter;
import oz.export.pdf.cos.CosPage;
import oz.export.pdf.cos.PdfWriterCore;

/**
 * 외부 소스 파일을 처리하기 위한 클래스이다.
 *
 */
public class PageSource {
	private boolean saving = false;
	private boolean parsed = false;
	private boolean finished = false;

	public byte[] data;
	public Object document;
	public Object writer;

	public boolean reflectionMode = true;

	/**
	 * 생성자
	 * @param data 소스 데이터
	 */
	@SuppressWarnings("deprecation")
	public PageSource(byte[] data) {
		this.saving = false;
		this.parsed = false;
		this.finished = false;

		this.data = data;
		this.document = null;
		this.writer = null;
		
		try {
			// Parsing here switches reflectionMode off, so the instance uses the direct
			// CosPage/CosDocWriter route unless the public field is set back afterwards.
			reflectionMode = false;
			CachedMemoryStream stream = new CachedMemoryStream(this.data);
			PdfWriterCore writer = new PdfWriterCore(stream, "");
			writer.finish();
			this.document = writer.getDocument();
			this.parsed = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * These reflection handles are static, looked up on first use and then shared by every
	 * instance.
	 */
	private static Method closeMethod;
	private static Constructor writerConstructor;
	private static Method saveMethod;
	private static Method passwordMethod;

	public void close() {
		if (this.document == null) return;

		try {
			if (this.reflectionMode) {
				try {
					if (closeMethod == null) {
						closeMethod = Class.forName("oz.export.pdf.pdfbox.COSWriter").getDeclaredMethod("CloseDoc");
					}
					// Invoked with a null target, so it is called as a static method. Any
					// reflection failure is swallowed.
					if (closeMethod != null) closeMethod.invoke(null);
				} catch (Throwable e) {
				}
			}
			else {
				 ((CosPage) this.document).close();
			}
		} catch (IOException e) {
			/* Ignore */
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * 소스 문서를 처리하기 위한 writer 객체를 생성한다.
	 * @param pdf PDF 문서 객체
	 */
	@SuppressWarnings("deprecation")
	public void prepare(PdfObjectWriter pdf) {
		// The writer is built only once per instance; later calls only set finished.
		if (this.writer == null) {
			if (reflectionMode) {
				try {
					if (writerConstructor == null) {
						writerConstructor = Class.forName("oz.export.pdf.pdfbox.COSWriter").getConstructor(new Class[] { ArrayList.class });
					}
					if (writerConstructor == null) return;

					ArrayList list = new ArrayList();
					this.writer = writerConstructor.newInstance(new Object[] { list });
					
					if (pdf.isProtectionEnabled()) {
						if (passwordMethod == null) {
							passwordMethod = Class.forName("oz.export.pdf.pdfbox.COSWriter").getMethod("SetPasswordKey", new Class[] { byte[].class } );
						}
						// The encryption key is handed over only when the target PDF has
						// protection enabled, in both routes.
						if (passwordMethod != null) passwordMethod.invoke(this.writer, new Object[] { pdf.encryptionKey });
					}
				} catch (Throwable e) {
				}
			}
			else {
				this.writer = new CosDocWriter(pdf.output, pdf.xref, pdf.options);
				if (pdf.isProtectionEnabled()) ((CosDocWriter) this.writer).setEncryptionKey(pdf.encryptionKey);
			}
		}

		// finished becomes true on every call, including when the reflective writer could not be
		// created.
		this.finished = true;
	}

	/**
	 * 소스 데이터를 처리한 writer 객체를 PDF DOM 객체에 저장한다.
	 * @param pdf PDF 문서 객체
	 */
	@SuppressWarnings("deprecation")
	public void save(PdfObjectWriter pdf) {
		// The saving flag is never reset, so only the first call to save writes anything.
		if (this.saving == true) return;
		this.saving = true;

		try {
			if (reflectionMode) {
				ExposedByteArrayOutputStream buffer = new ExposedByteArrayOutputStream();
				
				try {	
					if (saveMethod == null) {
						saveMethod = Class.forName("oz.export.pdf.pdfbox.COSWriter").getMethod("SaveDoc", new Class[] { ByteArrayOutputStream.class, Integer.TYPE, Integer.TYPE });
					}
					if (saveMethod != null) {
						// SaveDoc gets the current output position and the next object number so
						// it can continue the target file. The int it returns becomes the
						// document's end offset.
						pdf.setEndOffset(((Integer) saveMethod.invoke(this.writer, new Object[] { buffer, Integer.valueOf(pdf.output.getPosition()), Integer.valueOf(pdf.currentObjectNumber()) })).intValue());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
	
				// The buffer is copied even if the invocation failed; in that case it may be
				// empty.
				pdf.output.write(buffer.getRawBuffer(), 0, buffer.size());
			}
			else {
				CosDocWriter writer = (CosDocWriter) this.writer;

				// Numbering continues from the target's current object number before the source is
				// serialized, the xref is flagged, and the bytes are appended.
				writer.setCurrentObject(pdf.currentObjectNumber());
				writer.prepareDoc();
				writer.getXref().setFlag(true);
				pdf.writeBytes(writer.getBytes());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean isParsed() {
		return parsed;
	}
}
