/*
 * Wraps one scrollable child so that dragging past its top or bottom reveals a header or footer,
 * and releasing far enough starts a refresh or load-more callback. dispatchTouchEvent turns finger
 * movement into the pullDownY or pullUpY offset, moves through the state constants via
 * changeState, and requests a layout. onLayout then places header, content and footer by that
 * offset. The child must implement Pullable, which decides when a pull may begin. Once its work
 * ends, the listener has to call refreshFinish or loadmoreFinish, which shows the result and
 * resets the offsets after 500 ms.
 */
package com.braravik.salesplus.downrefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.salesplus.R;

/**
 * 下拉刷新、上拉加载布局：头部、可拉动的内容（实现Pullable的子控件）、底部。
 * 布局里只写内容一个子控件即可，头部和底部在这里加上。
 */
public class PullToRefreshLayout extends ViewGroup {
	// 状态：初始、释放刷新、正在刷新、释放加载、正在加载、完成
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	// refreshFinish/loadmoreFinish的结果
	private static final int SUCCEED = 0;
	private static final int FAIL = 1;

	/**
	 * The current phase sets the header and footer texts, and in REFRESHING or LOADING it makes
	 * move events be ignored.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	// 下拉、上拉的距离（上拉为负）
	private float pullDownY = 0;
	private float pullUpY = 0;
	// 超过这个距离松手就刷新/加载
	private float refreshDist;
	/**
	 * Y of the previous touch event, so that each move adds only the change since the last one.
	 */
	private float lastY;
	/**
	 * True from the first move that changes an offset until the finger lifts; while true, events
	 * are consumed here and the delayed reset in finish does nothing.
	 */
	private boolean pulling = false;

	private View refreshView, pullableView, loadmoreView;
	private TextView tv_refresh, tv_loadmore;
	private ImageView iv_refresh, iv_loadmore;
	private Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
		// 60 dp in pixels; at density 2.0 the threshold is 120 px.
		refreshDist = 60 * context.getResources().getDisplayMetrics().density;
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDist = 60 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML child must sit at index 0 before the header is inserted, and it is cast to
		// Pullable on every move.
		pullableView = getChildAt(0);
		refreshView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
		loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
		// The header goes to index 0 and the footer to the end, giving the order header, content,
		// footer.
		addView(refreshView, 0);
		addView(loadmoreView);
		tv_refresh = (TextView) refreshView.findViewById(R.id.state_tv);
		iv_refresh = (ImageView) refreshView.findViewById(R.id.state_iv);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		iv_loadmore = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		// The four state views must already be found here, or changeState would dereference null.
		changeState(INIT);
	}

	/**
	 * Touches only the views that the new phase changes; DONE has no case because finish sets it
	 * directly and leaves the result text in place.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			tv_refresh.setText(R.string.pull_to_refresh);
			iv_refresh.setImageResource(R.drawable.pull_icon_big);
			tv_loadmore.setText(R.string.pullup_to_load);
			iv_loadmore.setImageResource(R.drawable.pullup_icon_big);
			break;
		case RELEASE_TO_REFRESH:
			tv_refresh.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			tv_refresh.setText(R.string.refreshing);
			iv_refresh.setImageResource(R.drawable.refreshing);
			break;
		case RELEASE_TO_LOAD:
			tv_loadmore.setText(R.string.release_to_load);
			break;
		case LOADING:
			tv_loadmore.setText(R.string.loading_more);
			iv_loadmore.setImageResource(R.drawable.refreshing);
			break;
		}
	}

	/**
	 * 刷新结束，refreshResult：SUCCEED成功，FAIL失败
	 */
	public void refreshFinish(int refreshResult) {
		// Any value other than SUCCEED shows the failure text and icon.
		tv_refresh.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		iv_refresh.setImageResource(refreshResult == SUCCEED ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		finish();
	}

	/**
	 * 加载结束，refreshResult：SUCCEED成功，FAIL失败
	 */
	public void loadmoreFinish(int refreshResult) {
		tv_loadmore.setText(refreshResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		iv_loadmore.setImageResource(refreshResult == SUCCEED ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		finish();
	}

	// 显示结果片刻后收回
	private void finish() {
		// Set directly rather than through changeState, so the result text and icon stay visible
		// until the reset.
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the reset if a new pull is in progress or the phase moved on during the
				// 500 ms; a touch-down in DONE performs the same reset at once.
				if (state == DONE && !pulling) {
					pullDownY = 0;
					pullUpY = 0;
					changeState(INIT);
					requestLayout();
				}
			}
		}, 500);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			if (state == DONE) {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement is halved, so a 100 px drag moves the content 50 px.
			float dy = (ev.getY() - lastY) / 2;// 拉动阻力
			// Updated even when the move is ignored below, so no stored jump is applied later.
			lastY = ev.getY();
			// While a refresh or load runs, moves go on to the child and the offsets stay put.
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			// An open header keeps taking moves in both directions; a new pull-down starts only
			// with no footer open, a downward move and the child at its top.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullable.canPullDown())) {
				// Clamped at 0 so the header never goes above closed; with refreshDist 120, 130
				// reads as RELEASE_TO_REFRESH and 110 as INIT.
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
				// pullUpY stays zero or negative; -125 against a 120 px threshold reads as
				// RELEASE_TO_LOAD.
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY >= refreshDist ? RELEASE_TO_LOAD : INIT);
			} else {
				// Neither edge applies, so the event reaches the child as an ordinary scroll.
				break;
			}
			if (!pulling) {
				// 开始拉动时取消子控件的点击、滚动
				pulling = true;
				// The child gets one ACTION_CANCEL so it drops any press or scroll it had begun,
				// since later events of this gesture are consumed here.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				break;
			}
			pulling = false;
			// Releasing past the threshold parks the header at exactly refreshDist while the
			// listener works.
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshDist;
				changeState(REFRESHING);
				requestLayout();
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -refreshDist;
				changeState(LOADING);
				requestLayout();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state != DONE) {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
			return true;
		}
		// Other actions, such as extra pointers, are swallowed while a pull is active.
		if (pulling) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == pullableView) {
				child.measure(widthMeasureSpec, heightMeasureSpec);
			} else {
				// Header and footer are measured with unspecified height so they keep their
				// natural size.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
		// An unspecified parent height makes this view as tall as the content; otherwise the given
		// size is used.
		setMeasuredDimension(w, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? pullableView.getMeasuredHeight() : h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Offsets shift all three children together; pullDownY 120 puts the header from 120 minus
		// its height to 120 and the content top at 120.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		int height = b - t;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + height);
		loadmoreView.layout(0, offset + height, width, offset + height + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新、加载回调
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/**
		 * 加载操作
		 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
