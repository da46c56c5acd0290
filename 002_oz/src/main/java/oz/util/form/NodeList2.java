package oz.util.form;

public class NodeList2 extends FormNode {
}
