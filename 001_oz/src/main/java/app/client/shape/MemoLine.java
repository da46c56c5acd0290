/*
 * A line shape used as a memo whose visibility follows the document's revision tracking. Each memo
 * stores a last-edit revision; when the pending result's settings track revisions, refreshHidden
 * hides the memo if document.isRevisionVisible rejects that revision. While hidden, the memo
 * refuses selection, moving and changing. toXml emits an empty OZMEMOLINE element with its
 * attributes and layout-relative coordinates, and writeTo appends the revision after the inherited
 * stream data for the stream constructor to read back.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.viewer.document.DocumentView;

public class MemoLine extends LineShape {
	/**
	 * Derived from the revision and never written out; refreshHidden recomputes it after a stream
	 * read or a LASTEDITREVISION update.
	 */
	private boolean hidden;

	public MemoLine(ShapeContext root) {
		super(root);
		setEditable(true);
		setChangeable(true);
		setLineType(4);
		setOffsetY(0x55);
		setTypeCode(85);
		hidden = false;
		// Starts at 0, and updateLastEditRevision then replaces that with the next revision only
		// when a document view exists and tracking is on.
		setLastEditRevision(0);
		updateLastEditRevision();
	}
	
	public MemoLine(MemoLine origin, ShapeContext root) {
		super(origin, root);
		// A copy starts unhidden and gets a fresh revision instead of inheriting origin's.
		hidden = false;
		setLastEditRevision(0);
		updateLastEditRevision();
	}
	
	@Override
	public ShapeComponent copy(ShapeContext root) {
		return new MemoLine(this, root);
	}
	
	// 특정 속성에 대해 문자열을 작성한다.
	private void appendAttribute(String key, StringBuffer buf) {
		Object value = getProperty(key);
		// Null values and the OZ.lock sentinel emit nothing. Others become a leading space, then
		// KEY="value" with the value XML-escaped.
		if(value == null || value == OZ.lock)
			return;
		buf.append(" ");
		buf.append(key);
		buf.append("=");
		buf.append("\"");
		buf.append(TextUtil.escapeXml(value.toString()));
		buf.append("\"");
	}
	
	void appendNoMargin(StringBuffer buf, ReportPage rp) {
		buf.append(" ");
		buf.append("NOMARGINLEFT");
		buf.append("=");
		buf.append("\"");
		// Coordinates are made relative to the page layout origin. For example, left 120 with
		// origin x 20 gives NOMARGINLEFT set to 100, formatted by OZ.toStringOf.
		buf.append(OZ.toStringOf(Double.valueOf(left - rp.getLayout().getOrigin().x)));
		buf.append("\"");
		buf.append(" ");
		buf.append("NOMARGINTOP");
		buf.append("=");
		buf.append("\"");
		buf.append(OZ.toStringOf(Double.valueOf(top - rp.getLayout().getOrigin().y)));
		buf.append("\"");
	}
	
	public String toXml(ReportPage rp) {
		StringBuffer buf = new StringBuffer();
		buf.append("<");
		buf.append("OZMEMOLINE");
		// 출력하는 동안에는 숨김 상태를 해제한다.
		boolean v = hidden;
		// The saved state is put back just before returning, so building the XML leaves hidden as
		// it was.
		hidden = false;
		appendNoMargin(buf, rp);
		appendAttribute("NAME", buf);
		appendAttribute("LEFT", buf);
		appendAttribute("TOP", buf);
		appendAttribute("WIDTH", buf);
		appendAttribute("HEIGHT", buf);
		appendAttribute("MOVABLE", buf);
		appendAttribute("EDITABLE", buf);
		appendAttribute("CHANGEABLE", buf);
		appendAttribute("DASH", buf);
		appendAttribute("GAP", buf);
		appendAttribute("THICKNESS", buf);
		appendAttribute("LINETYPE", buf);
		appendAttribute("FRAMECOLOR", buf);
		appendAttribute("TOOLTIPTEXT", buf);
		appendAttribute("LINEDASHTYPE", buf);
		appendAttribute("MULTISCREENINPUTTYPE", buf);
		appendAttribute("NOPRINT", buf);
		appendAttribute("EXPORT", buf);
		appendAttribute("FRAMEALPHA", buf);
		// The revision is written directly rather than through getProperty, so it appears even
		// though appendAttribute would skip it.
		buf.append(" LASTEDITREVISION=\"");
		buf.append(getLastEditRevision());
		buf.append("\"");
		buf.append(">");
		buf.append("</");
		buf.append("OZMEMOLINE");
		buf.append(">");
		hidden = v;		
		return buf.toString();
	}
	
	public MemoLine(ShapeContext root, CJDataInputStream in, int version) throws IOException {
		this(root, in, version, null);
	}
	
	public MemoLine(ShapeContext root, CJDataInputStream in, int version, IntObjectMap attrs) throws IOException {
		super(root, in, version, attrs);
		if (attrs == null) {
			// Streams from version 7083 carry the revision; older ones and attribute maps without
			// key 0x220728 start at 0.
			if (version >= 7083) {
				setLastEditRevision(in.readInt());
			} else {
				setLastEditRevision(0);
			}
		} else if (!props.has(0x220728)) {
			setLastEditRevision(0);
		}
		// Runs only after the revision is known, because hiding depends on it.
		refreshHidden();
	}

	/**
	 * A hidden memo cannot be selected, moved or changed, whatever the inherited settings say.
	 */
	@Override
	public boolean isSelectable() {
		if (hidden) {
			return false;
		} else {
			return super.isSelectable();
		}
	}
	
	@Override
	public boolean isMovable() {
		if (hidden) {
			return false;
		} else {
			return super.isMovable();
		}
	}
	
	@Override
	public boolean isChangeable() {
		if (hidden) {
			return false;
		} else {
			return super.isChangeable();
		}
	}
	
	@Override
	public boolean setProperty(String name, String value) {
		if (name.equals("LASTEDITREVISION")) {
			// The value is parsed leniently, and hidden is recomputed at once so selection and
			// moving follow the new revision.
			setLastEditRevision(OZ.parseIntLenient(value));
			refreshHidden();
			return true;
		} else {
			return super.setProperty(name, value);
		}
	}
	
	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException {
		super.writeTo(out, version);
		// The revision goes last, matching the stream constructor for version 7083 and later.
		out.writeInt(getLastEditRevision());
	}

	/**
	 * Sets the revision one past the document's current one, e.g. 4 becomes 5. It does nothing
	 * without a document view or when isRevisionTracked(false) is false.
	 */
	@Override
	public void updateLastEditRevision() {
		DocumentView docView = document.getDocumentView();
		if (docView == null) {
			return;
		}

		if (docView.peekPendingResult().getSettings().isRevisionTracked(false)) {
			setLastEditRevision(document.getRevision() + 1);
		}
	}
	
	private void refreshHidden() {
		DocumentView docView = document.getDocumentView();
		// Without a document view, hidden keeps its current value instead of being reset.
		if (docView == null) {
			return;
		}

		hidden = false;
		// Hidden only while isRevisionTracked(true) holds and the document rejects this revision;
		// otherwise the memo stays shown.
		if (docView.peekPendingResult().getSettings().isRevisionTracked(true)) {
			hidden = !document.isRevisionVisible(getLastEditRevision());
		}
	}
}
