/*
 * ListView with a collapsible header for pull-to-refresh and a footer for load-more, both driven
 * from onTouchEvent. Dragging down at the top grows the header; releasing past the header's full
 * height enters the refreshing state and calls onRefresh. Dragging up at the bottom pads the
 * footer; releasing past 50 px, or tapping the footer, calls onLoadMore. The owner ends each state
 * with stopRefresh or stopLoadMore, and until then the same gesture cannot fire the callback
 * again.
 */
package com.melvovex.ui.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovex.ui.R;

/**
 * 下拉刷新, 上拉 (或点击底部) 加载更多的 ListView
 */
public class XListView extends ListView {
	/** 手指移动的距离与头部 (底部) 伸出的距离之比 */
	private static final float OFFSET_RATIO = 1.8f;
	/** 上拉超过这个距离松开时加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is in progress. The next event seeds it, which covers a MOVE that
	 * arrives without a DOWN.
	 */
	private float mLastY = -1;

	private View mHeaderContent, mHeaderArrow, mHeaderProgressBar;
	private TextView mHeaderHintView, mHeaderTimeView;
	/** 头部完全显示时的高度, 下拉超过它松开时刷新 */
	private int mHeaderViewHeight;
	/**
	 * mPullRefreshing stays true from release until stopRefresh. While it is true, it blocks
	 * header dragging and a second onRefresh.
	 */
	private boolean mEnablePullRefresh = true, mPullRefreshing = false;

	private View mFooterView, mFooterContent, mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Extra bottom padding of the footer in pixels. It builds up while dragging up and is reset to
	 * 0 on release.
	 */
	private int mFooterPull;
	private boolean mEnablePullLoad, mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The layout's height for the header content is read before the header is collapsed to 0,
		// so the layout must give it a fixed size. During a drag the header grows from 0 up to and
		// past this value.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(header);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView);
		// Load-more starts disabled, with the footer content hidden until the owner enables it.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// The tap listener exists only while load-more is enabled and is removed when it is
		// disabled.
		mFooterContent.setOnClickListener(enable ? new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		} : null);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running. Otherwise it collapses the header and restores
		// the arrow and the normal hint.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights, from dragging back up past the top, are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Guards both the footer tap and the release path against starting while disabled or
		// already loading.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.INVISIBLE);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch is checked before the footer branch. It is taken when the first
			// row is visible and either the header is open or the finger moves down, so an upward
			// move can also shrink an open header. Movement is divided by 1.8: for example, a 90
			// px move adds 50 px of header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉: 头部跟着伸出
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				mHeaderHintView.setText(getHeaderHeight() > mHeaderViewHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉
				mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / OFFSET_RATIO));
				// deltaY is negative when moving up, so subtracting it grows the padding. For
				// example, a 90 px upward move adds 50 px, and the hint turns to ready only past
				// 50.
				mFooterHintView.setText(mFooterPull > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				// Bottom padding on the footer view lengthens the end of the list so the pull is
				// visible.
				mFooterView.setPadding(0, 0, 0, mFooterPull);
			}
			break;
		// Any other action, such as UP or CANCEL, ends the gesture and resets the tracking.
		default:
			mLastY = -1;
			// Releasing past the full header height starts a refresh exactly once, since
			// mPullRefreshing then stays true until stopRefresh.
			if (!mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				mHeaderArrow.setVisibility(View.INVISIBLE);
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			// While refreshing, the header snaps to its full height to show the progress bar;
			// otherwise it collapses to 0.
			setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			// The comparison is strict. For example, a footer pull of 60 px starts loading, but
			// exactly 50 does not.
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			mFooterView.setPadding(0, 0, 0, 0);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
		// Every event is still passed on, so normal scrolling and item taps work alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread when a pull-down is released past the header's full height. The
		 * owner must call stopRefresh when done.
		 */
		public void onRefresh();

		/**
		 * Called from a footer tap or a release after pulling up more than 50 px. The owner must
		 * call stopLoadMore when done.
		 */
		public void onLoadMore();
	}
}
