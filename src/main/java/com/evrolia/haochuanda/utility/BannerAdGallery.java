/*
 * Advertising banner built on ViewPager. start makes one ImageView and one dot per data map,
 * installs a PagerAdapter over those views and a page listener that moves the highlight, then
 * starts the timer. The mTurn Runnable on a main-looper Handler turns one page and posts itself
 * again every mInterval milliseconds, wrapping from the last page to the first. startTimer and
 * stopTimer add and remove that chain, and start calls stopTimer first, so calling start again
 * never leaves two chains running.
 */
package com.evrolia.haochuanda.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告轮播：每个map的viewpagerImgUI一张图，每张图一个圆点（当前图的圆点高亮），
 * 每隔interval毫秒翻到下一张，直到stopTimer；点击图片报告它的序号。
 */
public class BannerAdGallery extends ViewPager {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private MyOnItemClickListener mListener;
	/**
	 * Bound to the main looper, so page turns run on the UI thread whichever thread calls
	 * startTimer.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mInterval;
	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			// With four pages, index 3 gives (3 + 1) % 4 = 0, which jumps back to the first page.
			setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			// The Runnable posts itself again, so the chain ends only through removeCallbacks in
			// stopTimer.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public BannerAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * @param defaultImages 图片加载中和加载失败时按序号轮流显示的默认图
	 */
	public void start(Context context, List<? extends Map<String, ?>> data,
			int[] defaultImages, int interval, final LinearLayout dots,
			final int focusedDot, final int normalDot) {
		stopTimer();
		mInterval = interval;
		dots.removeAllViews();
		// Eight density-independent pixels: at density 2 each dot is 16 px square with 8 px of
		// margin on each side.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		final List<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i < data.size(); i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Defaults are used in turn by index, so five images with two defaults use defaults 0,
			// 1, 0, 1, 0; defaultImages must hold at least one id because its length is the
			// divisor.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImages[i % defaultImages.length])
					.showImageOnFail(defaultImages[i % defaultImages.length])
					.cacheInMemory(true).cacheOnDisk(true).build();
			// Appending "" turns the stored value into a String, and a missing viewpagerImgUI key
			// becomes the text "null".
			ImageLoader.getInstance().displayImage(
					data.get(i).get("viewpagerImgUI") + "", image, options);
			// A final copy of i per image, so each click listener reports its own position.
			final int index = i;
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemClick(index);
				}
			});
			images.add(image);

			ImageView dot = new ImageView(context);
			// Only dot 0 starts highlighted, matching the first page.
			dot.setImageResource(i == 0 ? focusedDot : normalDot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dots.addView(dot, params);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page view is created once in start; it is added to the container when the page
			// comes into range and removed in destroyItem, and isViewFromObject compares identity
			// because the page key is the view itself.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every dot is reset on each page change; this depends on the dots and the pages
				// being built in the same loop, one of each per map.
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(i == position ? focusedDot : normalDot);
				}
			}
		});
		startTimer();
	}

	public void startTimer() {
		stopTimer();
		// 还没有图片（start未调用）或只有一张时不翻页
		if (getAdapter() != null && getAdapter().getCount() > 1) {
			mHandler.postDelayed(mTurn, mInterval);
		}
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mTurn);
	}
}
