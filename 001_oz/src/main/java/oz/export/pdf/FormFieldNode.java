package oz.export.pdf;

import app.core.OZ;

/**
 * Field Node 로 사용되는 FormField 클래스이다. location 정보가 없고, 자식을 갖는 클래스이다.
 * 
 */
public class FormFieldNode extends FormField {
	private String name2;
	private AnnotationList kids = new AnnotationList();

	/**
	 * 생성자.
	 * @param pdf PDF 문서
	 * @param name 폼필드 이름
	 */
	public FormFieldNode(AnnotSink pdf, String name) {
		super(pdf, name);
		this.name2 = name;
	}

	/**
	 * 파라미터로 지정된 이름의 노드를 반환한다.
	 * @param name 폼필드 이름
	 */
	public FormFieldNode findNode(String name) {
		// Only the first segment is matched here. For example, "a.b.c" gives shortName "a" and
		// remaining "b.c".
		String shortName = name;
		String remaining = "";
		int dot = name.indexOf('.');
		if (dot >= 0) {
			shortName = name.substring(0, dot);
			remaining = name.substring(dot + 1);
		}

		FormFieldNode found = null;
		for (int i = 0; i < kids.size(); i++) {
			FormField element = kids.get(i);
			// The search stops at the first kid with a matching short name. If that kid is not a
			// node, the result is null.
			if (element.getShortName().equals(shortName) == false) continue;

			if (element instanceof FormFieldNode) {
				found = (FormFieldNode) element;
			}

			break;
		}
		if (found == null) return null;

		if (OZ.isNullOrEmpty(remaining)) return found;
		return found.findNode(remaining);
	}

	/**
	 * 파라미터로 지정된 이름의 노드를 반환한다. 주어진 이름의 노드가 없는 경우 생성한다.
	 * @param name 폼필드 이름
	 */
	public FormFieldNode getOrCreateNode(String name) {
		String shortName = name;
		String remaining = "";
		int dot = name.indexOf('.');
		if (dot >= 0) {
			shortName = name.substring(0, dot);
			remaining = name.substring(dot + 1);
		}

		FormFieldNode found = null;
		for (int i = 0; i < kids.size(); i++) {
			FormField element = kids.get(i);
			if (element.getShortName().equals(shortName) == false) continue;

			if (element instanceof FormFieldNode) {
				found = (FormFieldNode) element;
			}
			// A non-node kid with the same short name yields null instead of a duplicate node.
			if (found == null) return null;

			break;
		}

		if (found == null) {
			found = new FormFieldNode(getDocument(), shortName);
			found.setParent(this);

			kids.add(found);
		}
		if (OZ.isNullOrEmptyText(remaining)) return found;

		return found.getOrCreateNode(remaining);
	}

	/**
	 * 자식 객체들을 수집한다.
	 * @param name 폼필드 이름
	 * @param list 자식리스트
	 * @param recursive 순환호출 여부
	 */
	public void collectNodes(String name, AnnotationList list, boolean recursive) {
		if (OZ.isNullOrEmptyText(name)) {
			for (int i = 0; i < kids.size(); i++) {
				FormField f = kids.get(i);
				// When recursive, nested nodes are replaced by their leaves. Otherwise the node
				// itself is added.
				if (f instanceof FormFieldNode && recursive) {
					((FormFieldNode) f).collectNodes("", list, recursive);
				}
				else {
					list.add(f);
				}
			}
		}
		else {
			FormFieldNode node = findNode(name);
			if (node != null) node.collectNodes("", list, recursive);
		}
	}

	/**
	 * 자식을 추가한다.
	 * @param child 추가할 자식
	 */
	public void addChild(FormField child) {
		// Adding the same child twice does nothing, and its parent is set only when it is actually
		// added.
		int index = kids.indexOf(child);
		if (index == -1) {
			child.setParent(this);
			kids.add(child);
		}
	}

	@Override
	public void writeObject() {
		PdfObjectWriter doc = getDocument().getPdfDocument();

		// Child nodes are written first. Non-node kids are written elsewhere, but their
		// objectNumber must already be set for /Kids below.
		for (int i = 0; i < kids.size(); i++) {
			if (kids.get(i) instanceof FormFieldNode == false) continue;
			kids.get(i).writeObject();
		}

		this.objectNumber = doc.registerObject(objectNumber);

		doc.writeRaw("/T (", 4);
		doc.writeText(PdfUtil.escapeString(doc.encrypt(objectNumber, PdfUtil.toUnicodeBytes(getShortName()))));
		doc.writeToken(")", 1);

		if (parent != null) {
			doc.writeRaw("/Parent ", 8);
			doc.writeText(PdfUtil.intToString(parent.objectNumber));
			doc.writeToken(" 0 R", 4);
		}

		doc.writeRaw("/Kids[", 6);
		for (int i = 0; i < kids.size(); i++) {
			doc.writeText(PdfUtil.intToString(kids.get(i).objectNumber));
			doc.writeRaw(" 0 R ", 5);
		}
		doc.writeToken("]", 1);

		doc.endDict();
		doc.endObj();
	}
}
