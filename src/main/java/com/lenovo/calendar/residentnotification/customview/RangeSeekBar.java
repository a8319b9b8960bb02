/*
 * A horizontal slider that lets the user pick a sub-range, or with singleThumb only an upper
 * value, between an absolute minimum and maximum of a supported Number type. The selection is kept
 * as two fractions from 0 to 1, and normalizedToValue and valueToNormalized convert to and from T
 * through minDouble and maxDouble. initNumberType must refresh those two doubles whenever the
 * bounds change. onTouchEvent picks a thumb with getPressedThumb and moves it through
 * trackTouchEvent, then reports to the listener on release, or on every move if enabled. Screen
 * positions depend on trackLeft, which onDraw recomputes, so hit testing uses the layout of the
 * last draw.
 */
package com.lenovo.calendar.residentnotification.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lenovo.calendar.R;

import java.math.BigDecimal;

/**
 * T is the type the selected-value getters return; values from XML arrive as Integer or Float and
 * are cast unchecked to T, and the output type follows the type of the minimum bound.
 */
public class RangeSeekBar<T extends Number> extends AppCompatImageView {


  public final static Integer DEFAULT_MIN_VALUE = 0;
  public final static Integer DEFAULT_MAX_VALUE = 100;

  /**
   * Color of the track segment between the thumbs, used only while the selected minimum and
   * maximum differ; otherwise the segment is drawn gray.
   */
  public final static int DEFAULT_SELECTED_COLOR = Color.argb(0xFF, 0x33, 0xB5, 0xE5);

  /**
   * All thumb sizes below come from thumbNormal, and drawThumb places the pressed and disabled
   * images at those same offsets.
   */
  private final Bitmap thumbNormal;
  private final Bitmap thumbPressed;
  private final Bitmap thumbDisabled;
  private final float thumbWidth;
  private final float thumbHalfWidth;
  private final float thumbHalfHeight;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final int thumbCount = 1;

  private T absoluteMinValue;
  private T absoluteMaxValue;
  private NumberType numberType;
  /**
   * The constraint 0 <= normalizedMinValue <= normalizedMaxValue <= 1 is enforced by
   * setNormalizedMinValue and setNormalizedMaxValue; onRestoreInstanceState writes these fields
   * without those clamps.
   */
  private double normalizedMinValue = 0d;
  private double normalizedMaxValue = 1d;
  /**
   * Cached doubleValue() of the absolute bounds, used by every conversion between T and fractions.
   */
  private double minDouble;
  private double maxDouble;
  private Thumb pressedThumb = null;
  private boolean notifyWhileDragging = false;
  private OnRangeSeekBarChangeListener<T> listener;

  /**
   * X of the active pointer when it went down or took over, the origin for the touch-slop test in
   * ACTION_MOVE.
   */
  private float downX;
  private int scaledTouchSlop;
  private boolean isDragging;
  /**
   * Id of the pointer whose X drives the pressed thumb; pointer down and pointer up events can
   * hand it to another finger.
   */
  private int activePointerId = INVALID_POINTER_ID;
  private static final int INVALID_POINTER_ID = 255;

  private float labelPadding;
  private int labelTextSize;
  private int thumbPadding;

  /**
   * Left inset of the track in pixels, used symmetrically on the right; it stays 0 until the first
   * onDraw sets it.
   */
  private float trackLeft;
  /**
   * Top edge of the thumb bitmaps; initAttributes sets it to one label height plus thumbPadding,
   * e.g. 28 px at density 2.
   */
  private int thumbY;
  private RectF trackRect;

  /**
   * When true, the MIN thumb is neither drawn nor moved by touch, so only normalizedMaxValue
   * changes from user input.
   */
  private boolean singleThumb;

  /**
   * Each constructor decodes the thumb bitmaps and sizes before calling initAttributes, because
   * the track rectangle built there needs thumbHalfHeight.
   */
  public RangeSeekBar(Context context) {
    super(context);
    thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_disabled);
    thumbWidth = thumbNormal.getWidth();
    thumbHalfWidth = 0.5f * thumbWidth;
    thumbHalfHeight = 0.5f * thumbNormal.getHeight();
    initAttributes(context, null);
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_disabled);
    thumbWidth = thumbNormal.getWidth();
    thumbHalfWidth = 0.5f * thumbWidth;
    thumbHalfHeight = 0.5f * thumbNormal.getHeight();
    initAttributes(context, attrs);
  }

  public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
    thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
    thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_disabled);
    thumbWidth = thumbNormal.getWidth();
    thumbHalfWidth = 0.5f * thumbWidth;
    thumbHalfHeight = 0.5f * thumbNormal.getHeight();
    initAttributes(context, attrs);
  }

  /**
   * Returns Float when the XML value is typed float (1.5 gives Float 1.5); any other value is read
   * with getInteger, so 10 gives Integer 10.
   */
  @SuppressWarnings("unchecked")
  private T getValueFromAttribute(TypedArray arr, int attr, int defValue) {
    TypedValue tv = arr.peekValue(attr);
    if (tv == null) { // attribute not set in xml -> use default value
      return (T) Integer.valueOf(defValue);
    }

    if (tv.type == TypedValue.TYPE_FLOAT) {
      return (T) Float.valueOf(arr.getFloat(attr, defValue));
    } else {
      return (T) Integer.valueOf(arr.getInteger(attr, defValue));
    }
  }

  /**
   * With no attrs the range is 0 to 100; otherwise the bounds and singleThumb come from the
   * RangeSeekBar styleable, and the TypedArray is recycled after the reads.
   */
  private void initAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {

      setDefaultValues();
    } else {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);

        setRangeValues(
                getValueFromAttribute(a, R.styleable.RangeSeekBar_absoluteMinValue, DEFAULT_MIN_VALUE),
                getValueFromAttribute(a, R.styleable.RangeSeekBar_absoluteMaxValue, DEFAULT_MAX_VALUE));
        singleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
        a.recycle();
    }

    initNumberType();

    // At density 2.0 these give a labelPadding of 16, a labelTextSize of 28 and a thumbPadding of
    // 0, so thumbY is 28.
    labelPadding = dpToPx(context, 8);
    labelTextSize = dpToPx(context, 14);
    thumbPadding = dpToPx(context, 0);
    thumbY = labelTextSize + dpToPx(context, 0) + thumbPadding;

    float lineHeight = dpToPx(context, 1);
    // A 1dp strip centred on the thumb's vertical middle; for a 40 px thumb at density 2 its top
    // is 28+20-1 = 47 and its bottom is 49. onDraw overwrites left and right before each use.
    trackRect = new RectF(trackLeft, thumbY + thumbHalfHeight - lineHeight / 2f, getWidth() - trackLeft,
            thumbY + thumbHalfHeight + lineHeight / 2f);

    setFocusable(true);
    setFocusableInTouchMode(true);

    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
    // ACTION_MOVE starts a drag only after the pointer moves more than this many pixels from
    // downX, and only when a thumb is pressed but no drag is running.
    scaledTouchSlop = configuration.getScaledTouchSlop();

  }

  /**
   * Keeps the current fractions, so the selected values rescale: a 0.5 selection reads 50 in
   * 0..100 and 100 after a change to 0..200. The minimum must be a type NumberType supports, or
   * initNumberType throws IllegalArgumentException.
   */
  public void setRangeValues(T minValue, T maxValue) {
    this.absoluteMinValue = minValue;
    this.absoluteMaxValue = maxValue;
    initNumberType();
  }

  @SuppressWarnings("unchecked")
  private void setDefaultValues() {
    this.absoluteMinValue = (T) DEFAULT_MIN_VALUE;
    this.absoluteMaxValue = (T) DEFAULT_MAX_VALUE;
    initNumberType();
  }

  /**
   * numberType is chosen from the minimum alone, so values come back in its type even if the
   * maximum is another Number class.
   */
  private void initNumberType() {
    minDouble = absoluteMinValue.doubleValue();
    maxDouble = absoluteMaxValue.doubleValue();
    numberType = NumberType.getNumberType(absoluteMinValue);
  }

  public void setNotifyWhileDragging(boolean flag) {
    this.notifyWhileDragging = flag;
  }

  @SuppressWarnings("unchecked")
  public T getSelectedMinValue() {
    return normalizedToValue(normalizedMinValue);
  }

  /**
   * When both bounds are equal the thumb goes to 0. Otherwise the value is capped at the current
   * max: in 0..100 with the max at 60, setSelectedMinValue(80) gives 0.8, which becomes 0.6. To
   * move both upward, set the max first.
   */
  public void setSelectedMinValue(T value) {
    if (0 == (maxDouble - minDouble)) {
      setNormalizedMinValue(0d);
    } else {
      setNormalizedMinValue(valueToNormalized(value));
    }
  }

  @SuppressWarnings("unchecked")
  public T getSelectedMaxValue() {
    return normalizedToValue(normalizedMaxValue);
  }

  /**
   * Mirror of setSelectedMinValue: the result is floored at the current normalized min, and equal
   * bounds put the thumb at 1.
   */
  public void setSelectedMaxValue(T value) {
    if (0 == (maxDouble - minDouble)) {
      setNormalizedMaxValue(1d);
    } else {
      setNormalizedMaxValue(valueToNormalized(value));
    }
  }

  public void setOnRangeSeekBarChangeListener(
          OnRangeSeekBarChangeListener<T> listener) {
    this.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled bar lets the event go unconsumed; in every other case except a down outside the
    // thumbs, the event is consumed.
    if (!isEnabled()) return false;

    int pointerIndex;

    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK) {

      case MotionEvent.ACTION_DOWN:
        pointerIndex = event.getPointerCount() - 1;

        activePointerId = event.getPointerId(pointerIndex);
        int pointerIndexx = event.findPointerIndex(activePointerId);
        this.downX = event.getX(pointerIndexx);


        pressedThumb = getPressedThumb(downX);
        // A press that is not within half a thumb width of either thumb falls through to ImageView
        // handling, and no drag starts.
        if (pressedThumb == null) return super.onTouchEvent(event);
        setPressed(true);
        invalidate();

        // The thumb jumps straight to the finger, so pressing near a thumb's edge snaps its centre
        // under the finger. attemptClaimDrag then stops the parent from taking over the gesture.
        startDragging();
        trackTouchEvent(event);
        attemptClaimDrag();
        break;
      case MotionEvent.ACTION_UP:
        if (isDragging) {
          trackTouchEvent(event);
          stopDragging();
          setPressed(false);
        } else {
          startDragging();
          trackTouchEvent(event);
          stopDragging();

        }
        pressedThumb = null;
        invalidate();
        // The listener hears every ACTION_UP handled here, even when no value changed.
        if (listener != null) {
          listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
                  getSelectedMaxValue());
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN: {
        // The newest pointer becomes the active one and resets downX, while pressedThumb stays the
        // same, so the same thumb follows the new finger.
        pointerIndex = event.getPointerCount() - 1;
        this.downX = event.getX(pointerIndex);
        activePointerId = event.getPointerId(pointerIndex);

        invalidate();
        break;}
      case MotionEvent.ACTION_MOVE:
        if (pressedThumb != null) {

          if (isDragging) {
            trackTouchEvent(event);
          } else {

            pointerIndex = event.findPointerIndex(activePointerId);
            final float xx = event.getX(pointerIndex);

            if (Math.abs(xx - downX) > scaledTouchSlop) {
              setPressed(true);

              invalidate();
              startDragging();
              trackTouchEvent(event);
              attemptClaimDrag();
            }

          }

          // With notifyWhileDragging on, every move with a pressed thumb reports, including moves
          // still inside the touch slop.
          if (notifyWhileDragging && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
                    getSelectedMaxValue());
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        onSecondaryPointerUp(event);
        invalidate();
        break;


      case MotionEvent.ACTION_CANCEL:
        if (isDragging) {
          stopDragging();
          setPressed(false);
        }
        invalidate();
        break;
    }
    return true;
  }

  /**
   * If the lifted pointer was the active one, the other of the first two indices takes over:
   * lifting index 0 hands off to index 1, and any other lift hands off to index 0. downX is reset
   * so the slop is measured from the new finger.
   */
  private final void onSecondaryPointerUp(MotionEvent ev) {
    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    final int pointerId = ev.getPointerId(pointerIndex);
    if (pointerId == activePointerId) {

      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      downX = ev.getX(newPointerIndex);
      activePointerId = ev.getPointerId(newPointerIndex);
    }
  }

  /**
   * Maps the active pointer's X to a fraction and applies it to the pressed thumb; with a null
   * pressedThumb, or MIN in single-thumb mode, nothing changes.
   */
  private final void trackTouchEvent(MotionEvent event){
    final int pointerIndex = event.findPointerIndex(activePointerId);
    final float x = event.getX(pointerIndex);

    if (Thumb.MIN.equals(pressedThumb) && !singleThumb ) {
      setNormalizedMinValue(screenToNormalizedCoord(x));

    } else if (Thumb.MAX.equals(pressedThumb)) {

      setNormalizedMaxValue(screenToNormalizedCoord(x));

    }
  }

  private void attemptClaimDrag() {
    if (getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }

  void startDragging() {
    isDragging = true;
  }

  void stopDragging() {
    isDragging = false;

  }

  /**
   * An unspecified width becomes 200 px, and any other mode takes the given size in full. Height
   * is the thumb height plus 30dp, capped by a given size: a 40 px thumb at density 2 wants 100
   * px, and AT_MOST 80 yields 80.
   */
  @Override
  protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    int width = 200;
    if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }
    int height = thumbNormal.getHeight() + dpToPx(getContext(), 30);
    if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
      height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
    }
    setMeasuredDimension(width, height);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setTextSize(labelTextSize);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.GRAY);
    paint.setAntiAlias(true);

    String startLabel = "";
    String endLabel = "";
    float labelSize = Math.max(paint.measureText(startLabel), paint.measureText(endLabel));
    // The baseline sits at the thumb's vertical centre plus a third of the text size, using
    // integer division (28/3 = 9).
    float labelY = thumbY + thumbHalfHeight + labelTextSize / 3;
    canvas.drawText(startLabel, 0, labelY, paint);
    canvas.drawText(endLabel, getWidth() - labelSize, labelY, paint);

    // trackLeft is set from the label width, labelPadding and half a thumb, so a thumb centred at
    // either end still fits. With padding 16, a half width of 20 and label width L, it is L + 36.
    trackLeft = labelSize + labelPadding + thumbHalfWidth;
    trackRect.left = trackLeft;
    trackRect.right = getWidth() - trackLeft;
    canvas.drawRect(trackRect, paint);

    // True when the rounded selected values are equal; the segment is then gray and every drawn
    // thumb uses the disabled image, whether or not it is pressed.
    boolean selectedValuesAreDefault = getSelectedMinValue().equals(getSelectedMaxValue());
    int progressColor = !selectedValuesAreDefault ? DEFAULT_SELECTED_COLOR : Color.GRAY;

    trackRect.left = normalizedToScreenCoord(normalizedMinValue);
    trackRect.right = normalizedToScreenCoord(normalizedMaxValue);
    paint.setColor(progressColor);
    canvas.drawRect(trackRect, paint);

    if (!singleThumb) {
      drawThumb(normalizedToScreenCoord(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas,
              selectedValuesAreDefault);
    }
    drawThumb(normalizedToScreenCoord(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas,
            selectedValuesAreDefault);

  }

  @Override
  protected Parcelable onSaveInstanceState() {
    // Only the two fractions are saved, so after a restore they are read against whatever bounds
    // are set at that time.
    Bundle bundle = new Bundle();
    bundle.putParcelable("SUPER", super.onSaveInstanceState());
    bundle.putDouble("MIN", normalizedMinValue);
    bundle.putDouble("MAX", normalizedMaxValue);
    return bundle;
  }



  @Override
  protected void onRestoreInstanceState(Parcelable parcel) {
    Bundle bundle = (Bundle) parcel;
    super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
    normalizedMinValue = bundle.getDouble("MIN");
    normalizedMaxValue = bundle.getDouble("MAX");
  }

  private void drawThumb(float screenCoord, boolean pressed, Canvas canvas,
                         boolean areSelectedValuesDefault) {
    // The disabled image takes priority over the pressed one; the bitmap's left edge is the thumb
    // centre minus half its width.
    canvas.drawBitmap(areSelectedValuesDefault ? thumbDisabled : (pressed ? thumbPressed : thumbNormal),
            screenCoord - thumbHalfWidth, thumbY, paint);
  }

  /**
   * When both thumbs are under the finger, a touch in the right half of the view picks MIN and one
   * in the left half picks MAX. With width 400, both thumbs at 380 and a touch at 375, 375/400 =
   * 0.94 gives MIN, which can then be dragged left.
   */
  private Thumb getPressedThumb(float touchX) {
    Thumb pressedThumb = null;
    boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
    boolean maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);
    if (minThumbPressed && maxThumbPressed) {

      if ((touchX / getWidth()) > 0.5f) pressedThumb = Thumb.MIN;
      else pressedThumb = Thumb.MAX;
    } else if (minThumbPressed) {
      pressedThumb = Thumb.MIN;
    } else if (maxThumbPressed) {
      pressedThumb = Thumb.MAX;
    }
    return pressedThumb;
  }

  private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
    // Only horizontal distance is tested, so a touch anywhere in the view's height within half a
    // thumb width counts.
    return Math.abs(touchX - normalizedToScreenCoord(normalizedThumbValue)) <= thumbHalfWidth;
  }

  private void setNormalizedMinValue(double value) {
    // Caps at the max and then clamps to 0..1: a value of 1.2 with the max at 0.7 gives 0.7, and
    // -0.3 gives 0.
    normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
    invalidate();
  }

  private void setNormalizedMaxValue(double value) {
    // Floors at the min and then clamps to 0..1: a value of 0.1 with the min at 0.4 gives 0.4.
    normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
    invalidate();
  }

  @SuppressWarnings("unchecked")
  private T normalizedToValue(double normalized) {
    double v = minDouble + normalized * (maxDouble - minDouble);

    v = Math.round(v * 100) / (double) 100;
    return (T) numberType.toNumber(v);
  }

  private double valueToNormalized(T value) {
    if (0 == maxDouble - minDouble) {
      return 0d;
    }
    // The result is not clamped here; in 0..100 the value 150 gives 1.5, which the setNormalized
    // setters then clamp.
    return (value.doubleValue() - minDouble) / (maxDouble - minDouble);
  }

  private float normalizedToScreenCoord(double normalizedCoord) {
    // Example: width 400 and trackLeft 36 give a usable width of 328, so 0.5 maps to 36 + 164 =
    // 200.
    return (float) (trackLeft + (getWidth() - 2 * trackLeft) * normalizedCoord);
  }

  private double screenToNormalizedCoord(float screenCoord) {
    int width = getWidth();
    // Before layout, or when the insets fill the width, the usable width is 0 or negative and
    // every X maps to 0. Otherwise x = 100 with trackLeft 36 and width 400 gives 64/328, about
    // 0.195.
    if (width <= 2 * trackLeft)
      return 0d;
    else {
      double result = (screenCoord - trackLeft) / (width - 2 * trackLeft);
      return Math.min(1d, Math.max(0d, result));
    }
  }

  private enum Thumb {
    MIN, MAX
  }

  private enum NumberType {
    LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

    /**
     * Checks the boxed class in order and throws IllegalArgumentException for any other Number
     * subclass, such as BigInteger.
     */
    public static <E extends Number> NumberType getNumberType(E number)
            throws IllegalArgumentException {
      if (number instanceof Long)
        return LONG;
      else if (number instanceof Double)
        return DOUBLE;
      else if (number instanceof Integer)
        return INTEGER;
      else if (number instanceof Float)
        return FLOAT;
      else if (number instanceof Short)
        return SHORT;
      else if (number instanceof Byte)
        return BYTE;
      else if (number instanceof BigDecimal)
        return BIG_DECIMAL;
      else {
        throw new IllegalArgumentException("Number class '" + number.getClass().getName()
                + "' is not supported");
      }
    }

    /**
     * Narrowing casts truncate toward zero, so 42.99 becomes int 42. byte goes through int and
     * wraps, so 300.0 becomes 44.
     */
    public Number toNumber(double value) {
      switch (this) {
        case LONG:
          return (long) value;
        case DOUBLE:
          return value;
        case INTEGER:
          return (int) value;
        case FLOAT:
          return (float) value;
        case SHORT:
          return (short) value;
        case BYTE:
          return (byte) value;
        case BIG_DECIMAL:
          return BigDecimal.valueOf(value);
      }
      throw new InstantiationError("can't convert " + this + " to a Number object");
    }
  }

  public interface OnRangeSeekBarChangeListener<T> {
    /**
     * bar is passed as a wildcard type, while both values keep the listener's T.
     */
    void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
  }
  public static int dpToPx(Context context, int dp) {
    // Scales by the logical display density. At density 2.0, 8dp gives 16px.
    return Math.round(dp * getDensity(context));
  }
  private static float getDensity(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.density;
  }
}
