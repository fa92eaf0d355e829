/*
 * Shows a swipeable gallery of images whose URLs come from the launching intent's "ivs" list,
 * opening at the "position" extra. onCreate runs findViews, which also reads the URL list, and
 * then init. init builds one zoomable image view per URL, hands them to the pager adapter and sets
 * the navigation bar title to "current / total". While the pager scrolls, the title is rewritten
 * from the scrolled position, but only when there is more than one image.
 */
package com.lm.robin.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.BaseActivity;
import com.lm.robin.views.NavigationBar;
import com.lm.robin.widget.TouchImageView;

import java.util.ArrayList;

public class BigPicActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private Intent intent;

	private TouchImageView[] ivs;
	private ArrayList<String> ivsurl;

	private NavigationBar bar;
	private ViewPager dynamic_bigpic;
	private LinearLayout ll_guideDotCantainer;
	private View guideDotRed;

	int redDotLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_bigpic);
		findViews();

		init();

		addListeners();
	}

	@Override
	public void findViews() {
		bar = (NavigationBar) findViewById(R.id.navi);
		ll_guideDotCantainer = (LinearLayout) findViewById(R.id.ll_guideDotCantainer);
		guideDotRed = findViewById(R.id.guideDotRed);
		dynamic_bigpic = (ViewPager) findViewById(R.id.dynamic_bigpic);

		intent = getIntent();
		// The launching intent must carry this list, because init reads its size directly;
		// findViews therefore has to run before init.
		ivsurl = intent.getStringArrayListExtra("ivs");
	}

	@Override
	public void init() {
		bar.setOnBackListener(null);

		// Every page view is built up front and kept in this array, and the adapter adds and
		// removes these same instances rather than creating new ones.
		ivs = new TouchImageView[ivsurl.size()];

		for (int i = 0; i < ivsurl.size(); i++) {
			TouchImageView imageView = new TouchImageView(this);
			BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
			bitmapUtils.display(imageView, ivsurl.get(i));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ivs[i] = imageView;
		}

		MyAdapter adapter = new MyAdapter();
		dynamic_bigpic.setAdapter(adapter);

		// The scroll listener is attached only for two or more images, so a single image keeps the
		// "1 / 1" title set below.
		if( ivsurl.size() > 1 ){
			dynamic_bigpic.setOnPageChangeListener(this);
		}
		// The position extra defaults to 0; for example, position 2 with five URLs selects the
		// third page, and the title below becomes "3 / 5".
		dynamic_bigpic.setCurrentItem(getIntent().getIntExtra("position", 0));

		// With zero URLs the title is left untouched.
		if (ivsurl.size() > 0) {
			bar.setTitle((dynamic_bigpic.getCurrentItem() + 1) + " / " + ivsurl.size());
		}
	}

	/**
	 * Adds one square dot per URL to the dot container, each dotWidth wide with a right margin of
	 * dotWidth.
	 */
	private void initDot() {
		int dotWidth = (int) getResources().getDimension(
				R.dimen.dot_width);
		View graydot = null;
		for (int i = 0; i < ivsurl.size(); i++) {
			graydot = new View(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dotWidth, dotWidth);
			params.setMargins(0, 0, dotWidth, 0);
			graydot.setBackgroundResource(R.drawable.point_black);
			graydot.setLayoutParams(params);

			ll_guideDotCantainer.addView(graydot);
		}
	}

	@Override
	public void addListeners() {
		
	}

	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return ivs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			 // Returns the same view it adds, so isViewFromObject can match page and key by
			 // identity, and destroyItem removes exactly that view.
			 container.addView(ivs[position]);
			
			return ivs[position];
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// During a drag the reported position is the left page, so dragging from page 0 toward
		// page 1 keeps showing "1 / n" until the pager reaches page 1.
		currentIndex = position + 1;
		bar.setTitle(currentIndex + " / " + ivsurl.size());
	}

	private int currentIndex;

	@Override
	public void onPageSelected(int position) {

	}

}
