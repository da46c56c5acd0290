package oz.script.builtin;

/**
 * Nullクラス
 */
public final class Null
{
    // インスタンスは1つ
    public static final Null NULL = new Null();

    /**
     * プライベートコンストラクター
     */
    private Null() { }

    /**
     * 文字列表現の取得
     * @return 文字列表現
     */
    @Override
    public String toString() {
        return "null";
    }
}
