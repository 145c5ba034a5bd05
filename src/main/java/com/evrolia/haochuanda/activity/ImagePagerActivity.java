/*
 * Shows a swipeable full-screen pager of images, one ImageDetailFragment per URL passed in the
 * intent, starting at a given index. A counter of the form page/total is rebuilt on every page
 * change. When a caption list is passed, the counter and that page's caption go into a scrolling
 * title view as HTML. Otherwise the counter alone goes into the indicator view. The current page
 * is saved to the instance bundle and, after recreation, takes priority over the intent's start
 * index.
 */
package com.evrolia.haochuanda.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.evrolia.haochuanda.R;
import com.evrolia.haochuanda.fragment.ImageDetailFragment;
import com.evrolia.haochuanda.utility.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

	/**
	 * Bundle key under which onSaveInstanceState stores the current page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_TEXT = "image_text";
	private HackyViewPager mPager;
	private TextView indicator;
	private TextView titletext;
	private int pagerPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
        //获取传递的值
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// May be null; getCount then reports zero pages.
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// Final because the page listener reads it. Captions are looked up by page index, so a
		// non-empty list needs an entry for every page.
		final ArrayList<String> texturls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_TEXT);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setMovementMethod(new ScrollingMovementMethod());//加载滚动事件
		
		// Built for page 1. The listener is registered before setCurrentItem, so starting on
		// another page fires onPageSelected and replaces this label.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		// Null caption list puts the plain counter in the indicator view. An empty list puts it in
		// the title view. Otherwise the title view gets the counter plus the first caption.
		if (texturls != null) {
			if (texturls.size() ==0) {
				titletext.setText(text);
			}else {
				// Counter in big text, then three non-breaking spaces, then the caption.
				String html = "<html><p></body>&nbsp<big>" + text + "</big>" + "&#160;&#160;&#160;" + texturls.get(0) + "</body></p></html>";
				titletext.setText(Html.fromHtml(html));
			}	
		}else {
			indicator.setText(text);
		}
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the third page (arg0 = 2) shows 3 of the total.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				if (texturls != null) {
					if (texturls.size() == 0) {
						titletext.setText(text);
					} else {
						String html = "<html><p></body>&nbsp<big>" + text + "</big>" + "&#160;&#160;&#160;" + texturls.get(arg0) + "</body></p></html>";
						titletext.setText(Html.fromHtml(html));
					}
				} else {
					indicator.setText(text);
				}
			}
		});
		//判断是否经过意外销毁
		if (savedInstanceState != null) {
			// A restored position overrides the index read from the intent.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
        //设置页面
		mPager.setCurrentItem(pagerPosition);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Creates one ImageDetailFragment per URL on demand. As a state adapter, it may destroy
	 * off-screen fragments and keep only their saved state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<String> fileList;
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url  = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}
		
	}
}
