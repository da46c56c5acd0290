package oz.client.shape.cmd;

/**
 * 컴포넌트 스크립트 명령 객체
 * <p>
 * 명령 대상 컴포넌트를 보관하는 기반 클래스이다.
 * </p>
 */
public class OZCmd extends OZCmdBase {
	private static final long serialVersionUID = -4716501925772624353L;
    /** Shape Item for Command. */
	protected Object m_pComp = null;

	/**
	 * 기본 생성자
	 */
	public OZCmd()
	{
        super();
     }

	/**
	 * 생성자
	 *
	 * @param component 컴포넌트 객체
	 */
	protected OZCmd(Object component)
	{
        super();

        // The component is kept untyped; each command subclass casts it to its own shape type.
        this.m_pComp = component;
     }
}
