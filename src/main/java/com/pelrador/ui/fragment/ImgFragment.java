/*
 * Shows images full screen in a ViewPager, one page per path in the "imgarr" argument. The first
 * page shown is CrashApplication.currentIMGPosition, which the opener must set before this view is
 * created. Each page is a new ImageView that ImageUtils fills from the path and that is dropped
 * when it leaves the pager's window.
 */
package com.pelrador.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrador.ec.CrashApplication;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;

import muguo.mygrowth.R;

/**
 * Full-screen image viewer: pages through the "imgarr" argument, starting at
 * CrashApplication.currentIMGPosition, which the opener sets.
 */
public class ImgFragment extends BaseFragment {
	private String[] images;

	/**
	 * Puts only "message" in the arguments. onCreateView reads "imgarr" from the same Bundle, so a
	 * caller that adds no array gets a pager with no pages.
	 */
	public static ImgFragment newInstance(int message) {
		ImgFragment mFragment = new ImgFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("message", message);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_img_pager, container, false);
		images = getArguments().getStringArray("imgarr");
		// A missing array becomes an empty one, so getCount returns 0 instead of throwing.
		if (images == null) {
			images = new String[0];
		}
		ViewPager pager = (ViewPager) view.findViewById(R.id.img_pager);
		pager.setAdapter(new ImgPagerAdapter());
		// ViewPager clamps the position to the page range, so a stale index from an earlier viewer
		// lands on the first or last page.
		pager.setCurrentItem(CrashApplication.currentIMGPosition);
		return view;
	}

	class ImgPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageUtils.load(container.getContext(), images[position], imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem added, so pages far from the current
			// one do not stay in memory.
			container.removeView((View) object);
		}
	}
}
