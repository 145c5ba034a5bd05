/*
 * ListView with a pull-to-refresh header and a load-more footer, both driven from onTouchEvent.
 * Dragging down at the top grows the header content by the finger movement divided by 1.8; letting
 * go past mPullDistance marks a refresh, keeps the header at that height and calls onRefresh until
 * the page calls stopRefresh. Dragging up at the bottom adds to mPullUp, and letting go past the
 * same distance, or tapping the footer, calls startLoadMore. startLoadMore calls onLoadMore once,
 * then blocks until stopLoadMore or setPullLoadEnable clears mPullLoading. setXListViewListener
 * must be called before the user can pull or tap, because both paths call the listener directly.
 */
package com.evrolia.haochuanda.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolia.haochuanda.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 自带的刷新头是第一个头部（position 0），页面自己的头部排在它后面；刷新头和加载更多的底部不可选，
 * 点击不会交给页面的OnItemClickListener，点击底部即加载更多。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;
	// 拉过这个距离松手即刷新或加载更多
	private final int mPullDistance;
	/**
	 * -1 means no gesture is being tracked; the first event of a gesture sets it, even if
	 * ACTION_DOWN was never seen.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag in pixels gathered during the current gesture while the list is at its end;
	 * reset on down, up and cancel.
	 */
	private int mPullUp;
	private boolean mRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sixty density-independent pixels: 180 px at density 3.
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added first and not selectable, so it is position 0 and its clicks never reach the
		// page's OnItemClickListener.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer stays hidden and no load-more happens until the page calls
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time, long timeMillis) {
		mHeaderTime.setText("最近更新：" + time);
	}

	private void setHeaderHeight(int height) {
		// Heights below zero become 0: a header at 10 px with deltaY -40 gives 10 + (-22) = -12,
		// which becomes 0.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int headerHeight = mHeaderContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 下拉：刷新头随手指露出
				setHeaderHeight(headerHeight + (int) (deltaY / 1.8f));
				// The hint compares the height from before this move, so it switches one move
				// event after the threshold is crossed; a 90 px finger move adds 90 / 1.8 = 50 px
				// of header.
				mHeaderHint.setText(headerHeight > mPullDistance ? "松开刷新数据" : "下拉刷新");
				// Returning true consumes the move, so the list does not scroll while the header
				// is being pulled.
				return true;
			}
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 上拉：到底后继续上拉
				mPullUp -= deltaY;
				// deltaY is negative when the finger moves up, so subtracting it adds the
				// distance: -30 adds 30 to mPullUp.
				mFooterHint.setText(mPullUp > mPullDistance ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && headerHeight > 0) {
				// 拉过刷新头的手势不是点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (headerHeight > mPullDistance) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					// The header stays open at mPullDistance while refreshing; only stopRefresh
					// brings it back to 0.
					setHeaderHeight(mPullDistance);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// mPullUp only grows while load-more is allowed, and startLoadMore checks the flags
			// again before calling the listener.
			if (mPullUp > mPullDistance) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The list still gets the event, with its action changed to cancel when the gesture
		// started a refresh or load, so it does not count as a click.
		return super.onTouchEvent(ev);
	}
}
