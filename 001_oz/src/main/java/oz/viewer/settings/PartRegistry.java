/*
 * Holds one shared instance of each ViewerPart class as public constants. None of these classes
 * declares any member, so the instances carry no state.
 */
package oz.viewer.settings;

public class PartRegistry {

    /**
     * Every field here is created when PartRegistry is first initialized, in the order written
     * rather than by class number. Because the fields are final, the references never change after
     * that.
     */
    public static final ViewerPart03 viewerPart03 = new ViewerPart03();

    public static final ViewerPart04 viewerPart04 = new ViewerPart04();

    public static final ViewerPart22 viewerPart22 = new ViewerPart22();

    public static final ViewerPart32 viewerPart32 = new ViewerPart32();

    public static final ViewerPart41 viewerPart41 = new ViewerPart41();

    public static final ViewerPart29 viewerPart29 = new ViewerPart29();

    public static final ViewerPart35 viewerPart35 = new ViewerPart35();

    public static final ViewerPart26 viewerPart26 = new ViewerPart26();

    public static final ViewerPart17 viewerPart17 = new ViewerPart17();

    public static final ViewerPart37 viewerPart37 = new ViewerPart37();

    public static final ViewerPart02 viewerPart02 = new ViewerPart02();

    public static final ViewerPart39 viewerPart39 = new ViewerPart39();

    public static final ViewerPart21 viewerPart21 = new ViewerPart21();

    public static final ViewerPart14 viewerPart14 = new ViewerPart14();

    public static final ViewerPart16 viewerPart16 = new ViewerPart16();

    public static final ViewerPart19 viewerPart19 = new ViewerPart19();

    public static final ViewerPart15 viewerPart15 = new ViewerPart15();

    public static final ViewerPart33 viewerPart33 = new ViewerPart33();

    public static final ViewerPart30 viewerPart30 = new ViewerPart30();

    public static final ViewerPart13 viewerPart13 = new ViewerPart13();

    public static final ViewerPart06 viewerPart06 = new ViewerPart06();

    public static final ViewerPart38 viewerPart38 = new ViewerPart38();

    public static final ViewerPart05 viewerPart05 = new ViewerPart05();

    public static final ViewerPart07 viewerPart07 = new ViewerPart07();

    public static final ViewerPart11 viewerPart11 = new ViewerPart11();

    public static final ViewerPart24 viewerPart24 = new ViewerPart24();

    public static final ViewerPart28 viewerPart28 = new ViewerPart28();

    public static final ViewerPart18 viewerPart18 = new ViewerPart18();

    public static final ViewerPart23 viewerPart23 = new ViewerPart23();

    public static final ViewerPart27 viewerPart27 = new ViewerPart27();

    public static final ViewerPart12 viewerPart12 = new ViewerPart12();

    public static final ViewerPart42 viewerPart42 = new ViewerPart42();

    public static final ViewerPart25 viewerPart25 = new ViewerPart25();

    public static final ViewerPart10 viewerPart10 = new ViewerPart10();

    public static final ViewerPart09 viewerPart09 = new ViewerPart09();

    public static final ViewerPart31 viewerPart31 = new ViewerPart31();

    public static final ViewerPart01 viewerPart01 = new ViewerPart01();

    public static final ViewerPart34 viewerPart34 = new ViewerPart34();

    public static final ViewerPart40 viewerPart40 = new ViewerPart40();
}
