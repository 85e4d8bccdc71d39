package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows with a check mark, for MyAlertView's list alerts; the list view keeps which are checked.
 */
public class MyCheckArrayAdapter extends ArrayAdapter<Object> {
	public MyCheckArrayAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_multiple_choice);
	}
}
