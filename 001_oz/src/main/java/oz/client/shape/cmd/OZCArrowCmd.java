/*
 * Exposes an arrow line's arrow size, arrow type and arrow shape to scripts through the ArrowLine
 * held in m_pComp. Each Set method maps a case-insensitive name to an integer code and stores it.
 * The matching Get method maps that code back to the canonical name, so each pair must share one
 * table: type uses the end-arrow code and shape uses the start-arrow code. Every setter finishes
 * with markDirty(true).
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.ArrowLine;

/**
자바스크립트 스크립팅을 지원하기 위한 객체모형인 OZCLineCmd 그리고 이 객체를 계승하고 추가적으로 화살표크기를 부여하는 OZCArrowCmd 속성
를 선언한다.
OZCArrowCmd 객체는 OZCLineCmd 객체를 계승한다.
내부함수로 초기화를 진행하는 OZCArrowCmd, 공간비를 설정하고 얻는 SetArrowSize 과 GetArrowSize, 화살표의 류형을 설정하고 얻는 SetArrowType, GetArrowType,
화살표의 형태를 설정하고 얻는 SetArrowShape, GetArrowShape 함수가 있다.
속성변수 m_pComp는 ArrowLine 형태로 이 화살표가 속한 화살표선분구조의 주소를 계속 유지한다.
*/

public class OZCArrowCmd extends OZCLineCmd {
	/** 공간크기 설정하기 */
	public void jsFunction_SetArrowSize(double size) {
		// The cast comes before the null test; casting null does not throw in Java, so a missing
		// component still reaches the early return.
		ArrowLine arrowLine = (ArrowLine) m_pComp;
		if(m_pComp == null) return;

		// The size is passed through unchanged; this method applies no range check or unit
		// conversion.
		arrowLine.setArrowSize(size);
		arrowLine.markDirty(true);
	}

	public double jsFunction_GetArrowSize(int idx) {
		ArrowLine arrowLine = (ArrowLine) m_pComp;
		if(m_pComp == null) return 0.;

		return arrowLine.getArrowSize();
	}

	public void jsFunction_SetArrowType(String pText) {
		ArrowLine arrowLine = (ArrowLine) m_pComp;
		if(m_pComp == null) return;

		pText = OZ.requireText(pText);
		final String pcszArrowTypeBoth = "Both";
		final String pcszArrowTypeNormal = "Normal";
		final String pcszArrowTypeReverse = "Reverse";

		// Type names map to end-arrow codes Both=3, Normal=1, Reverse=2, ignoring case, so "both"
		// also stores 3. Any other text leaves the code as it was, but the line is still marked
		// dirty.
		if (OZ.compareIgnoreCase(pText, pcszArrowTypeBoth) == 0) {
			arrowLine.setEndArrow(3);
		}
		else if (OZ.compareIgnoreCase(pText, pcszArrowTypeNormal) == 0) {
			arrowLine.setEndArrow(1);
		}
		else if (OZ.compareIgnoreCase(pText, pcszArrowTypeReverse) == 0) {
			arrowLine.setEndArrow(2);
		}
		arrowLine.markDirty(true);
	}

	public String jsFunction_GetArrowType(int idx) {
		ArrowLine arrowLine = (ArrowLine) m_pComp;
		if(m_pComp == null) return "";

		// Codes other than 1, 2 and 3 read back as an empty string.
		switch (arrowLine.getEndArrow()) {
			case 3: return "Both";
			case 1: return "Normal";
			case 2: return "Reverse";
			default: return "";
		}
	}

	public void jsFunction_SetArrowShape(String pText) {
		ArrowLine arrowLine = (ArrowLine) m_pComp;
		if(m_pComp == null) return;

		pText = OZ.requireText(pText);

		final String pcszArrowShapeTriangle = "Triangle";
		final String pcszArrowShapeSharpTriangle = "SharpTriangle";
		final String pcszArrowShapeOpenTriangle = "OpenTriangle";
		final String pcszArrowShapeCircle = "Circle";
		final String pcszArrowShapeSemiCircle = "SemiCircle";
		final String pcszArrowShapeDiamond = "Diamond";

		// Shape names map to start-arrow codes 1 to 6, with Diamond at 4 rather than in list
		// order; an unknown name leaves the code unchanged but still marks the line dirty.
		if (OZ.compareIgnoreCase(pText, pcszArrowShapeTriangle) == 0)
			arrowLine.setStartArrow(1);
		else if (OZ.compareIgnoreCase(pText, pcszArrowShapeSharpTriangle) == 0)
			arrowLine.setStartArrow(2);
		else if (OZ.compareIgnoreCase(pText, pcszArrowShapeOpenTriangle) == 0)
			arrowLine.setStartArrow(3);
		else if (OZ.compareIgnoreCase(pText, pcszArrowShapeCircle) == 0)
			arrowLine.setStartArrow(5);
		else if (OZ.compareIgnoreCase(pText, pcszArrowShapeSemiCircle) == 0)
			arrowLine.setStartArrow(6);
		else if (OZ.compareIgnoreCase(pText, pcszArrowShapeDiamond) == 0)
			arrowLine.setStartArrow(4);

		arrowLine.markDirty(true);
	}

	public String jsFunction_GetArrowShape(int idx) {
		ArrowLine arrowLine = (ArrowLine) m_pComp;
		if(m_pComp == null) return "";

		// Cases mirror the setter, so 4 returns Diamond and 5 returns Circle; codes outside 1 to 6
		// give an empty string.
		switch (arrowLine.getStartArrow()) {
			case 1: return "Triangle";
			case 2: return "SharpTriangle";
			case 3: return "OpenTriangle";
			case 5: return "Circle";
			case 6: return "SemiCircle";
			case 4: return "Diamond";
			default: return "";
		}
	}

	public OZCArrowCmd(Object pnRootNode) {
		super(pnRootNode);
	}

	public OZCArrowCmd() {
		super();
	}
}
