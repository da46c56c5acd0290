package oz.client.shape.cmd;

/**
 * 용지 방향 상수 값 객체
 */
public class PaperOrientationConst {
    /** 용지 방향 종류 : Portrait */
    public static final String Portrait  = "Portrait";
    /** 용지 방향 종류 : Landscape */
    public static final String Landscape = "Landscape";
}
