package oz.client.shape.cmd;

import app.client.shape.BaseBand;

/**
자바스크립트 스크립팅을 지원하기 위한 OZCCompCmd객체와 이 객체를 계승하는
OZCBandCmd 속성객체를 선언한다.
OZCBandCmd 객체는 OZCCompCmd 객체를 계승한다.
내부함수로 초기화를 진행하는 OZCBandCmd, SetDummyHeaderCount 과 GetDummyHeaderCount 가 있다.
속성변수 m_pComp는 BaseBand 형태로 이 띄우개가 속한 BaseBand구조의 주소를 계속 유지한다.
*/

public class OZCBandCmd extends OZCCompCmd {
	/** 더미 머리띄우개수 조회 */
	public int jsFunction_GetDummyHeaderCount() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return 0;

		// The dummy count is the length of the header dummy list (entries may be empty).
		return baseBand.getHeaderList() == null ? 0 : baseBand.getHeaderList().size();
	}
	/** 더미 머리띄우설정 */
	public void jsFunction_SetDummyHeaderCount(int count) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		if (baseBand.getHeaderList() == null) baseBand.setHeaderDummy("");
		baseBand.getHeaderList().setSize(count);
	}
	/** 더미 발띄우개수 조회 */
	public int jsFunction_GetDummyFooterCount() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return 0;

		return baseBand.getFooterList() == null ? 0 : baseBand.getFooterList().size();
	}
	/** 더미 발띄우설정 */
	public void jsFunction_SetDummyFooterCount(int count) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		if (baseBand.getFooterList() == null) baseBand.setFooterDummy("");
		baseBand.getFooterList().setSize(count);
	}
	/** 새 페지 무시정형 조회 */
	public boolean jsFunction_IsIgnoreNewPage() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		return baseBand.isIgnoreNewPage();
	}
	/** 새 페지 무시정형설정 */
	public void jsFunction_SetIgnoreNewPage(boolean bIgnore) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		// The script check runs before the flag is changed.
		baseBand.document.checkEventAllowed(24);
		baseBand.setIgnoreNewPage(bIgnore);
	}
	/** 우선정렬방식 정형 조회 */
	public boolean jsFunction_IsTopToDownAlign() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		return baseBand.isTopDown();
	}
	/** 우선정렬방식 정형설정 */
	public void jsFunction_SetTopToDownAlign(boolean bTopToDown) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setTopDown(bTopToDown);
	}
	/** 페지최후에서 멈춤 정형 조회 */
	public boolean jsFunction_IsStopAtPageEnd() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		return baseBand.isPageEndStop();
	}
	/** 페지최후에서 멈춤 정형설정 */
	public void jsFunction_SetStopAtPageEnd(boolean bStop) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setPageEndStop(bStop);
	}
	/** 지정공간크기가 남아있는가 판정 */
	public boolean jsFunction_IsSpaceRemained(double spaceSize) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;
		// The check runs before the page layout is queried. The same check guards GetEmptySpace.
		baseBand.document.checkEventAllowed(33554434);

		// The size is given in user units and converted to internal units. Zero or a negative size
		// falls back to the band's own height, so 0 asks whether the whole band still fits.
		double defSpaceSize = baseBand.document.toPoints(spaceSize);
		if (defSpaceSize > 0) {
			return !baseBand.getPageLayout().isOverflow(defSpaceSize);
		}
		return !baseBand.getPageLayout().isOverflow(baseBand.getHeight());
	}
	/** 빈공간 확인 */
	public double jsFunction_GetEmptySpace() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return 0;
		baseBand.document.checkEventAllowed(33554434);

		// Remaining space is converted back to user units for the script.
		return baseBand.document.toUserUnit(baseBand.getPageLayout().getRemainingSpace());
	}
	/** 강제로 새로운 페지삽입하기 정형 조회 */
	public boolean jsFunction_IsForceNewPage() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		return baseBand.isForceNewPage();
	}
	/** 강제로 새로운 페지삽입하기 정형설정 */
	public void jsFunction_SetForceNewPage(boolean bForce) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setForceNewPage(bForce);
	}
	/** 자동크기조절 정형 조회 */
	public boolean jsFunction_IsAutoSize() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		return baseBand.isAutoSize();
	}
	/** 자동크기조절 정형설정 */
	public void jsFunction_SetAutoSize(boolean bAutoSize) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setAutoSize(bAutoSize);
	}
	/** 반복수 조회 */
	public int jsFunction_GetRepeatNumber() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return 0;

		return baseBand.getRepeatNum();
	}
	/** 반복수 설정 */
	public void jsFunction_SetRepeatNumber(int num) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setRepeatNum(num);
	}
	/** 출력가능정형 조회 */
	public boolean jsFunction_IsEnable() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		return baseBand.isPrintable();
	}
	/** 출력가능정형 설정 */
	public void jsFunction_SetEnable(boolean bEnable) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setPrintable(bEnable);
	}
	/** 보이지 않기 정형 조회 */
	public boolean jsFunction_IsInvisible() {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return false;

		// Invisible is kept as the inverse of the visible flag. The setter below negates the same
		// way.
		return !(baseBand.isVisible());
	}
	/** 보이지 않기 정형설정 */
	public void jsFunction_SetInvisible(boolean bInvisible) {
		BaseBand baseBand = (BaseBand) m_pComp;
		if(m_pComp == null) return;

		baseBand.setVisible(!bInvisible);
	}

	public OZCBandCmd(Object pnRootNode) {
		super(pnRootNode);
	}

	public OZCBandCmd() {
		super();
	}
}
