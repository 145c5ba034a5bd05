/*
 * Robolectric tests of the news tab of HomeActivity: category tabs, paging of the XListView, taps
 * on articles, banner and image sets, and a web article's share bridge and file chooser. news()
 * logs a member in and stores the tab and its list in fields that articles, category and row read,
 * so each test calls it, or sets those fields itself, first. Article counts come from the adapter
 * wrapped by the list's HeaderViewListAdapter, so header and footer rows are not counted. Row
 * positions index the full adapter, headers included.
 */
package com.evrolia.haochuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolia.haochuanda.activity.DetailWebActivity;
import com.evrolia.haochuanda.activity.HomeActivity;
import com.evrolia.haochuanda.activity.ImagePagerActivity;
import com.evrolia.haochuanda.activity.MainActivity;
import com.evrolia.haochuanda.utility.BannerAdGallery;
import com.evrolia.haochuanda.utility.XListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.Store;

public class NewsTest extends AppHost {

	/**
	 * Set by news(), or set directly in the test that bypasses it.
	 */
	private MainActivity main;
	private XListView list;

	/** The news tab of a new member's home screen, its first category loaded. */
	private void news() {
		// This member's login name and password reappear in the web page URL asserted further
		// down.
		HomeActivity home = HomeTest.home("13800000021");
		main = (MainActivity) home.getLocalActivityManager().getActivity(HomeActivity.TAB_MAIN);
		list = main.findViewById(R.id.info_list);
		until("the first category's articles", () -> articles() > 0);
	}

	private int articles() {
		// An adapter that is not yet set counts as no articles; once set, the adapter must be a
		// HeaderViewListAdapter for the cast.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the category tab of that name. */
	private void category(String name) {
		// Child 0 of the scrollable tab view holds the tabs, each one a TextView.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollabletabview)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Every tab with that text is clicked, and an unknown name clicks nothing.
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(name)) {
				tabs.getChildAt(i).performClick();
			}
		}
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void newsPagesToTheEndAndOpensArticlesBannerAndImageSets() {
		news();
		assertEquals("全部 | 巍巍学府 | 双甲史话 | 明德慎思 | 俊彦群芳 | ", text(main.findViewById(R.id.scrollabletabview)));
		// The first page holds 10 articles.
		assertEquals(10, articles());
		assertTrue(text(row(2)).contains("母校迎来建校纪念日，校友齐聚望江"));
		// five banner items, one dot each
		BannerAdGallery banner = main.findViewById(R.id.info_banner);
		assertEquals(5, banner.getAdapter().getCount());
		assertEquals(5, ((LinearLayout) main.findViewById(R.id.info_dot)).getChildCount());
		TextView more = main.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		// A second tap on the footer brings 6 more, 16 in all, after which the hint is hidden.
		until("the second page", () -> articles() == 16);
		assertEquals(View.GONE, more.getVisibility());

		// Position 2 counts the header, matching the row checked above.
		list.performItemClick(row(2), 2, 2);
		DetailWebActivity article = follow(DetailWebActivity.class);
		assertTrue(text(article).contains("母校迎来建校纪念日，校友齐聚望江"));
		// This article loads its bare URL, while the one in the web test below gets login
		// parameters appended.
		assertEquals("http://app-server.example/cms/news-01.html",
				shadowOf((WebView) article.findViewById(R.id.detail_web)).getLastLoadedUrl());

		// the second banner item is an image set: the pager opens on its first image
		banner.setCurrentItem(1);
		banner.getChildAt(1).performClick();
		assertTrue(text(follow(ImagePagerActivity.class)).matches(".*1/4\\W*图集：春日校园，海棠花开（1）.*"));
		// the image set in the list opens on the tapped image
		GridView grid = row(3).findViewById(R.id.info_image_container);
		// Grid position 2 is the third image, so the pager opens at 3 of 4.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		ImagePagerActivity pager = follow(ImagePagerActivity.class);
		assertTrue(text(pager).matches(".*3/4\\W*图集：春日校园，海棠花开（3）.*"));
	}

	@Test
	public void aCategoryShowsItsOwnArticlesOrSaysItHasNoneOrFailed() throws Exception {
		// Two extra categories of type '01' are added after the seeded ones, reached through
		// category() by name.
		Store.seed().getJSONArray("newsCategories").put(new JSONObject("{detailID:'15',detailType:'01',detailName:'校友动态'}"))
				.put(new JSONObject("{detailID:'16',detailType:'01',detailName:'校友活动'}"));
		// 明德慎思 without its only banner item; the server fails on 校友活动's article, which has no title
		Store.seed().getJSONArray("cms").getJSONObject(8).remove("viewpagerImgUI");
		Store.seed().getJSONArray("cms").put(new JSONObject("{contentId:'news-17',channelId:'16'}"));
		news();
		category("明德慎思");
		// Four articles are fewer than a page, so the footer hint is hidden at once.
		until("the category's articles", () -> articles() == 4);
		assertTrue(text(row(2)).contains("校友返校日报名开启"));
		assertEquals(View.GONE, main.findViewById(R.id.xlistview_footer_hint).getVisibility());
		category("校友动态");
		until("the empty category", () -> "本版块暂无任何文章！".equals(toast()));
		// An empty category hides the list itself, not just its rows.
		assertEquals(View.GONE, list.getVisibility());
		category("校友活动");
		until("the failure", () -> "加载失败，请稍后再试".equals(toast()));
		// After the failed load, the latest dialog, the loading one, is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutTheCategoriesMoreArticlesStillLoad() {
		// With no category list seeded, tapping the footer still loads a first page of 10.
		Store.seed().remove("newsCategories");
		HomeActivity home = HomeTest.home("13800000022");
		main = (MainActivity) home.getLocalActivityManager().getActivity(HomeActivity.TAB_MAIN);
		list = main.findViewById(R.id.info_list);
		main.findViewById(R.id.xlistview_footer_hint).performClick();
		until("the articles", () -> articles() == 10);
	}

	/** Taps the page's share bridge (or its file input) and chooses an item of the action sheet. */
	private static void choose(String item) {
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		sheet.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		// The first view carrying the text is clicked; a missing item throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	@Test
	public void aWebArticleSharesToWeChatAndPicksAPhoto() {
		news();
		list.performItemClick(row(10), 10, 10);
		DetailWebActivity page = follow(DetailWebActivity.class);
		WebView web = page.findViewById(R.id.detail_web);
		String url = "http://app-server.example/cms/news-09.html";
		// Login name, password and channel are appended as query parameters to the article URL.
		assertEquals(url + "?loginName=13800000021&passWord=secret&appChannel=Android", shadowOf(web).getLastLoadedUrl());
		// true means the bridge URL is handled by the app, which opens the share sheet instead of
		// loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ios://appbridge"));
		choose("分享给微信好友");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ios://appbridge");
		choose("分享到微信朋友圈");
		// One log line per share; scene 0 follows the friend choice and scene 1 the moments
		// choice, in that order.
		assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("page=" + url + " title="));
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.endsWith("scene=0"));
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.endsWith("scene=1"));

		// An array holder, since the lambda can only assign to an effectively final variable.
		Uri[][] picked = new Uri[1][];
		// The chooser is called with null params; the callback stores the picked URIs.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
		choose("相册选取照片");
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The gallery result's data URI is handed back to the page's callback unchanged.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
		assertEquals("content://media/images/7", picked[0][0].toString());
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
		choose("相机拍摄照片");
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo.toString().endsWith("/haochuanda/canera_img.jpg"));
		// The camera result carries no data, so the callback gets the EXTRA_OUTPUT URI sent with
		// the capture intent.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo, picked[0][0]);
	}
}
