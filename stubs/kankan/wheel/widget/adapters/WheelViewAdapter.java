// Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter of android-wheel: the items a WheelView
// shows, as text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	// The text of item index, or null outside 0..getItemsCount()-1.
	CharSequence getItemText(int index);
}
