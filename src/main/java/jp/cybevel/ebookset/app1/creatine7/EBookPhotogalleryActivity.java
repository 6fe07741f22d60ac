/*
 * Full-screen pager over the shared EnterpriseUtil.photogalleryList, one photo per page with its
 * bitmap, caption (text0) and description (text1). Pages are inflated in instantiateItem and
 * removed in destroyItem, so only the pages the ViewPager keeps near the current one exist at a
 * time. The pager opens at the "index" extra.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil.PhotogalleryListElement;

/**
 * フォトギャラリーの写真を1枚ずつ全画面で表示する。
 * 写真は一覧(photogallery_1)が作った EnterpriseUtil.photogalleryList から取り、extra "index" の写真から始めて
 * 左右のスワイプで一覧の順にめくる。通信はしない。
 */
public class EBookPhotogalleryActivity extends EBookBaseLayoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photogallery);

		setViewsForTheme(R.string.photogallery_title);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Read from the shared list on each call; an empty list gives no pages.
				return EnterpriseUtil.photogalleryList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page View itself as the key object, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.item_photogallery_page, container, false);
				// 一覧で読み込み中の写真は bitmap が null のままで、画像なしのページになる
				PhotogalleryListElement element = EnterpriseUtil.photogalleryList.get(position);
				((ImageView) page.findViewById(R.id.imageViewPhoto)).setImageBitmap(element.bitmap);
				((TextView) page.findViewById(R.id.textViewCaption)).setText(element.text0);
				((TextView) page.findViewById(R.id.textViewDescription)).setText(element.text1);
				// The page must be added to the container here; the pager does not add it.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The default 0 opens on the first photo; ViewPager keeps an out-of-range index within the
		// pages it has.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
