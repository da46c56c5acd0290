/*
 * Holds a chart's ValueList entries, cast from the stored items by position.
 */
package oz.export.sheet;

public class ItemList extends ObjectList {
	public ValueList itemAt(int index){
		return (ValueList) items.get(index);
	}

	private ChartOptions options;

	public  ItemList(ChartOptions options){
		this.options = options;
	}
	
	public ValueList newItem(){
		return new ValueList(this);
	}

	public ValueList getItem(int index) {
		return itemAt(index);
	}

}
