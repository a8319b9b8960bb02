/*
 * Adds a pull-to-refresh header on top of a vertical scroll view. initView inflates the header,
 * measures it and hides it with a top padding of minus its height, and addContentView puts the
 * caller's content and that header into the inner container. When the view is at the top,
 * onInterceptTouchEvent claims mostly vertical drags, and onTouchEvent moves headState between
 * DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING by one third of the drag distance.
 * updateHeader redraws the header for each state and reports it to the OnPullMoveListener; a
 * release past the threshold calls the OnRefreshListener, and resetHeader returns to DONE. Pulling
 * works only after setonRefreshListener has been called.
 */
package com.lenovo.calweather.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.calendar.R;

/**
 * 刷新
 */
public class RefreshScrollView extends ScrollView {
	private LinearLayout contentContainer;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Position of the last ACTION_DOWN seen by onInterceptTouchEvent, used to compare vertical and
	 * horizontal drag distance.
	 */
	private float downX, downY;
	/**
	 * Finger Y where the current pull began; every pull distance is the current Y minus this.
	 */
	private int startY;
	/**
	 * True once a pull start has been recorded while scrolled to the top; cleared on up or cancel.
	 */
	private boolean headTouched;
	/**
	 * Set on entering RELEASE_To_REFRESH so updateHeader plays the flip-down animation if the pull
	 * falls back to PULL_To_REFRESH.
	 */
	private boolean arrowFlipped;
	private int headState;
	/**
	 * Stays false until setonRefreshListener is called; while false, onTouchEvent skips all pull
	 * handling and only forwards to ScrollView.
	 */
	private boolean refreshEnabled;
	/**
	 * Measured header height; a top padding of minus this value hides the header completely.
	 */
	private int headHeight;
	private int headWidth;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private Context context;
	private int touchSlop;
	/**
	 * Set during a move that changes the pull, so that move is consumed and ScrollView does not
	 * also scroll it.
	 */
	private boolean isMoving;

	private OnRefreshListener refreshListener;
	/**
	 * Default listener with empty methods, so the callbacks below need no null checks.
	 */
	private OnPullMoveListener pullMoveListener = new OnPullMoveListener() {
		@Override
		public void onTouched() {
		}

		@Override
		public void onPulling(int tempY, int startY, int ratio) {
		}

		@Override
		public void onReadyToRefresh(int tempY, int startY, int ratio) {
		}

		@Override
		public void onRefreshing(int headContentHeight) {
		}

		@Override
		public void onReset() {
		}
	};

	/**
	 * When false, onTouchEvent returns false without forwarding anything, and
	 * onInterceptTouchEvent stops claiming vertical drags.
	 */
	private boolean canInterceptTouch = true;

	public RefreshScrollView(Context context) {
		super(context);
		initView(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setCanInterceptTouch(boolean flag) {
		this.canInterceptTouch = flag;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// With a bounded height and a first child shorter than this view, the child is measured
		// again at exactly this view's height so it fills the viewport; for example, a 500-pixel
		// child in an 800-pixel view is re-measured to 800.
		if (mode != MeasureSpec.UNSPECIFIED && getChildCount() > 0) {
			final View child = getChildAt(0);
			int height = getMeasuredHeight();
			if (child.getMeasuredHeight() < height) {
				int childWidtpadding = MeasureSpec.makeMeasureSpec(height,
						MeasureSpec.EXACTLY);
				child.measure(widthMeasureSpec, childWidtpadding);
			}
		}

	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		setFillViewport(true);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentContainer = new LinearLayout(context);

		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		contentContainer.setOrientation(LinearLayout.VERTICAL);

		// Inflated without a parent, so it has no layout params and measureView falls back to
		// match-parent width and wrap-content height.
		headView = (LinearLayout) inflater.inflate(R.layout.customerlistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setImageResource(R.drawable.button_head_arrow);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.icon_head_refresh));
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before it is attached so headHeight is known before any touch
		// arrives.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();

		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		
		lastUpdatedTextView.setVisibility(View.GONE);

		Log.i("size", "width:" + headWidth + " height:" + headHeight);

		// The container is the scroll view's only child; the header is added into it later by
		// addContentView.
		addView(contentContainer);

		// The arrow turns 180 degrees about its centre in 250 ms, and fillAfter keeps it turned;
		// flipDownAnimation turns it back in 200 ms.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		headState = DONE;
		refreshEnabled = false;
		isMoving = false;

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	}

	public void setOnPullMoveListener(OnPullMoveListener onPullMoveListener) {
		this.pullMoveListener = onPullMoveListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;

		// When touch is disabled, the event is not passed to ScrollView either, and false is
		// returned.
		if (canInterceptTouch) {
			pullMoveListener.onTouched();

			if (refreshEnabled) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Records the pull start only at the top and only if onInterceptTouchEvent has
					// not already recorded it.
					if (getScrollY() == 0 && !headTouched) {
						headTouched = true;
						startY = (int) event.getY();
						Log.i("RefreshScrollView", "");
					}
					break;

				// 抬手时恢复
				case MotionEvent.ACTION_UP:

				case MotionEvent.ACTION_CANCEL:
					// Release decides the result: a short pull collapses to DONE, a pull past the
					// threshold enters REFRESHING and notifies the listener, and states that are
					// already refreshing stay as they are.
					if (headState != REFRESHING && headState != LOADING) {
						if (headState == DONE) {
						}
						if (headState == PULL_To_REFRESH) {
							headState = DONE;
							updateHeader();
							Log.i("RefreshScrollView", "");
						}
						if (headState == RELEASE_To_REFRESH) {
							headState = REFRESHING;
							updateHeader();
							notifyRefresh();
							Log.i("RefreshScrollView", "");
						}
					}
					headTouched = false;
					arrowFlipped = false;
					break;

				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					// If the view reaches the top during a drag, the pull starts from the current
					// finger position.
					if (!headTouched && getScrollY() == 0) {
						Log.i("RefreshScrollView", "");
						headTouched = true;
						startY = tempY;
					}

					if (headState != REFRESHING && headTouched
							&& headState != LOADING) {
						if (headState == DONE) {
							this.isMoving = true;
							// From DONE, a downward drag whose third is below the header height
							// enters PULL_To_REFRESH, and a drag at or above the start keeps DONE.
							if ((tempY - startY)/3 < headHeight
									&& (tempY - startY) > 0) {
								headState = PULL_To_REFRESH;
								updateHeader();
								Log.i("RefreshScrollView", "");
							} else if (tempY - startY <= 0) {
								headState = DONE;
								updateHeader();
								Log.i("RefreshScrollView", "");
							}
						}
						// Moving back up below the threshold from RELEASE_To_REFRESH falls back to
						// PULL_To_REFRESH, where arrowFlipped makes the arrow turn back.
						if (headState == RELEASE_To_REFRESH) {
							if ((tempY - startY)/3 < headHeight
									&& (tempY - startY) > 0) {
								headState = PULL_To_REFRESH;
								updateHeader();
							} else if (tempY - startY <= 0) {
								headState = DONE;
								updateHeader();
							}
						}
						if (headState == PULL_To_REFRESH) {
							this.isMoving = true;
							// With headHeight 60, the pull becomes RELEASE_To_REFRESH once the
							// finger is 180 pixels below the start (180 / 3 = 60).
							if ((tempY - startY)/3 >= headHeight) {
								headState = RELEASE_To_REFRESH;
								arrowFlipped = true;
								updateHeader();
								
								Log.i("RefreshScrollView", "");
							} else if (tempY - startY <= 0) {
								headState = DONE;
								updateHeader();
								Log.i("RefreshScrollView", "");
							}
						}
						// Catches a first move already past the threshold, which the DONE check
						// above skips; for example, 200 pixels with headHeight 60 enters
						// PULL_To_REFRESH here and is promoted on the next move.
						if (headState == DONE) {
							if (tempY - startY > 0) {
								headState = PULL_To_REFRESH;
								updateHeader();
							}
						}
						if (headState == PULL_To_REFRESH) {
							// The padding rises from minus headHeight as the finger drops;
							// headHeight 60 and a 90-pixel drag give -60 + 30 = -30, so half the
							// header shows.
							headView.setPadding(0, -1 * headHeight
									+ (tempY - startY)/3, 0, 0);
							pullMoveListener.onPulling(tempY, startY, 3);
						}

						if (headState == RELEASE_To_REFRESH) {
							headView.setPadding(0, (tempY - startY)/3
									- headHeight, 0, 0);
							pullMoveListener.onReadyToRefresh(tempY, startY, 3);
						}
						// Consumes the move while isMoving is set, keeping ScrollView from
						// scrolling the content during the pull.
						if(this.isMoving){
							this.isMoving =false;
							return true;
						}
						
					}
					break;

				default:

					break;
				}
			}

			try {
				// Any event not consumed above goes to ScrollView; if it throws
				// IllegalArgumentException, the trace is printed and false is returned.
				res = super.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		return res;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The superclass call keeps ScrollView's own tracking, but its answer is ignored.
		super.onInterceptTouchEvent(ev);
		final int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// Each new gesture resets the pull start and records it only when the view is at the
			// top.
			headTouched = false;
			if (getScrollY() == 0) {
				headTouched = true;
				startY = (int) y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs((downX - x));
			int yDiff = (int) Math.abs((downY - y));
			if (canInterceptTouch) {
				// Claims the gesture once vertical movement exceeds touch slop and beats
				// horizontal movement, so horizontal swipes still reach children; with a slop of
				// 8, dy 20 and dx 5 intercepts, while dy 20 and dx 25 does not.
				if (yDiff > touchSlop && yDiff > xDiff) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Applies headState to the header views; REFRESHING and DONE also move the header through its
	 * top padding and notify pullMoveListener.
	 */
	private void updateHeader() {
		switch (headState) {

		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);
			tipsTextView.setText(R.string.head_songkai);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (arrowFlipped) {
				arrowFlipped = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);
				tipsTextView.setText(R.string.head_pulldowm);
			} else {
				tipsTextView.setText(R.string.head_pulldowm);
			}
			break;

		case REFRESHING:

			// Zero padding shows the whole header while refreshing, and the refreshing text is
			// also passed to MessageUtil.showMessage.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.head_refreshing);

			com.lenovo.calweather.util.MessageUtil.showMessage(context,
					context.getString(R.string.head_refreshing));
			pullMoveListener.onRefreshing(headHeight);

			break;
		case DONE:
			// Hides the header again and restores the arrow image, ready for the next pull.
			headView.setPadding(0, -1 * headHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.button_head_arrow);
			tipsTextView.setText(R.string.head_pulldowm);

			pullMoveListener.onReset();
			break;
		}
	}

	/**
	 * Measures a view that has no parent yet: the width spec comes from its layout width with no
	 * parent size, and the height is exact when a positive height is set, otherwise unspecified so
	 * the view takes its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Registering a listener is what turns pull-to-refresh on.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * Shows the last-updated line, which initView hides, as the localized label, a colon and the
	 * given text.
	 */
	public void setLastUpdateTime(String lastUpdated) {
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		lastUpdatedTextView.setText(getResources().getString(R.string.head_lastupdate) + ":" + lastUpdated);
	}

	/**
	 * Header states; LOADING is checked next to REFRESHING as a state in which moves and releases
	 * leave the header unchanged.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnPullMoveListener {
		void onTouched();

		void onPulling(int tempY, int startY, int ratio);

		void onReadyToRefresh(int tempY, int startY, int ratio);

		void onRefreshing(int headContentHeight);

		void onReset();
	}

	/**
	 * Ends a refresh from outside by hiding the header, calling onReset and scrolling back to the
	 * top.
	 */
	public void resetHeader() {
		headState = DONE;
		updateHeader();
		invalidate();
		scrollTo(0, 0);
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void addContentView(View view) {
		contentContainer.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The added view must contain a LinearLayout with id head_customerlistview, and the header
		// goes inside it; because a view can have only one parent, this should be done once.
		LinearLayout rlHead = (LinearLayout) contentContainer.findViewById(R.id.head_customerlistview);
		rlHead.addView(headView);
	}
}
