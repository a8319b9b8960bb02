/* Stand-in for the data-binding runtime: sets an activity's layout and returns its generated binding. */
package android.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return (T) DataBinderMapper.getDataBinder(null, content.getChildAt(0), layoutId);
    }
}
