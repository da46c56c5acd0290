/*
 * Defines a parameter field whose value can come from an HTTP session attribute instead of its own
 * value. setAttr reads the session key, and setUseSession and setSession must be called before a
 * value is read. getStringFromSession chooses the source, and every typed getter parses its
 * result, returning null, zero or false when isNull() reports true.
 */
package oz.dm.meta;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.xml.sax.AttributeList;

import oz.OZThreadLocal;
import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.server.servlet.OZHttpSession;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
 * {@link OZBasicDataField}의 변형으로 값을 세션에서 받아올 수 있다.
 * 
 */
public class OZParameterField extends OZBasicDataField {

	public static final String _SESSION_KEY = "SESSION_KEY";

	/**
	 * False unless setUseSession(true) is called.
	 */
	private boolean useSession;

	private String sessionKey;

	/**
	 * May stay null; reading with a session key while useSession is on then throws a bind
	 * exception.
	 */
	private OZHttpSession session;

	public OZParameterField() {
		if (!StringUtil.isEmpty(OZThreadLocal.get())) {
			forceDebug.setPriority("FORCEDEBUG");
			cat = forceDebug;
		} else {
			cat = logcat;
		}
	}

	/**
	 * Attribute 설정 값을 받는다.
	 */
	@Override
	public void setAttr(AttributeList atrList) {
		super.setAttr(atrList);

		this.sessionKey = atrList.getValue(_SESSION_KEY);

	}

	/**
	 * 세션 사용 여부를 설정한다.
	 * 
	 * @param useSession
	 */
	public void setUseSession(boolean useSession) {
		this.useSession = useSession;
	}

	/**
	 * 핸들러의 세션을 전달한다.
	 * 
	 * @param session
	 */
	public void setSession(OZHttpSession session) {
		this.session = session;
	}

	/**
	 * 세션에서 String을 받아온다. 받아오는 방식은 OZParameterField에 정의된 세션키로 받아온다.
	 */
	@Override
	public String getStringFromSession() throws OZBindException {

		if (this.sessionKey == null || this.sessionKey.length() == 0) {
			return this.getString();
		} else {
			if (useSession) {
				Object o = null;

				if (this.session != null) {
					o = this.session.getAttribute(this.sessionKey);

					if (o != null) {

						return o.toString();
					}
				}
				// Reached when there is no session or the attribute is null; a missing value is
				// never replaced by the default here.
				throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_NO_PARAM_VALUE, this
						.getName(), "no assigned value in Session");
			} else {
				cat.warn("No Session. use default for " + this.getName());
				return this.getString();
			}
		}
	}

	@Override
	public Date getDateFromSession() throws OZBindException {

		// Date.valueOf needs yyyy-[m]m-[d]d text, and other text throws an unchecked
		// IllegalArgumentException instead of a bind exception.
		if (this.isNull()) {
			return null;
		} else
			return Date.valueOf(getStringFromSession());
	}

	@Override
	public Time getTimeFromSession() throws OZBindException {

		// Time.valueOf needs hh:mm:ss text, and a parse failure is an unchecked
		// IllegalArgumentException.
		if (this.isNull()) {
			return null;
		} else
			return Time.valueOf(getStringFromSession());
	}

	@Override
	public Timestamp getTimestampFromSession() throws OZBindException {

		// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with optional fractional seconds.
		if (this.isNull()) {
			return null;
		} else
			return Timestamp.valueOf(getStringFromSession());
	}

	@Override
	public byte getByteFromSession() throws OZBindException {

		// Values outside -128..127, such as "200", throw NumberFormatException.
		if (this.isNull()) {
			return 0;
		} else
			return Byte.parseByte(getStringFromSession());
	}

	@Override
	public short getShortFromSession() throws OZBindException {

		// Values outside the short range, -32768..32767, throw NumberFormatException.
		if (this.isNull()) {
			return 0;
		} else
			return Short.parseShort(getStringFromSession());
	}

	@Override
	public int getIntFromSession() throws OZBindException {

		// This getter and the remaining ones parse the session value.
		if (this.isNull()) {
			return 0;
		} else
			return Integer.parseInt(getStringFromSession());
	}

	@Override
	public long getLongFromSession() throws OZBindException {

		// Text that is not a whole number, such as "1.5", throws NumberFormatException.
		if (this.isNull()) {
			return 0;
		} else
			return Long.parseLong(getStringFromSession());
	}

	@Override
	public float getFloatFromSession() throws OZBindException {

		if (this.isNull()) {
			return 0;
		} else
			return Float.valueOf(getStringFromSession()).floatValue();
	}

	@Override
	public double getDoubleFromSession() throws OZBindException {

		// Parsing uses Double.valueOf, so text such as "1e3" gives 1000.0.
		if (this.isNull()) {
			return 0;
		} else
			return Double.valueOf(getStringFromSession()).doubleValue();
	}

	@Override
	public boolean getBooleanFromSession() throws OZBindException {

		// Only "TRUE", in any letter case, gives true; "1" or "yes" give false.
		if (this.isNull()) {
			return false;
		} else
			return ("TRUE".equalsIgnoreCase(getStringFromSession()));
	}
}
