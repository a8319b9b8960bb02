package android.databinding;

import android.view.View;

import com.lenovo.calendar.R;
import com.lenovo.calendar.databinding.RepeatActivityBinding;
import com.lenovo.calendar.databinding.RepeatMonthBinding;
import com.lenovo.calendar.databinding.RepeatYearBinding;

/**
 * Generated with the bindings: the binding class of each data-binding layout.
 */
class DataBinderMapper {
    static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_repeat) {
            return new RepeatActivityBinding(bindingComponent, view);
        } else if (layoutId == R.layout.repeat_month) {
            return new RepeatMonthBinding(bindingComponent, view);
        } else if (layoutId == R.layout.repeat_year) {
            return new RepeatYearBinding(bindingComponent, view);
        }
        return null;
    }
}
