/*
 * Holds a label, index and offset, starting empty and zero.
 */
package app.client.shape;

class StyleState
{

	public StyleState()
	{
		label = "";
		index = 0;
		offset = 0;
	}

	private int index;
	private String label;
	private int offset;//사용아아누는 변수
}
