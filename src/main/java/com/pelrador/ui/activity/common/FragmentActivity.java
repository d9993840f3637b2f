/*
 * Hosts any support fragment named by class in the intent. onCreate builds it by reflection, hands
 * it all intent extras as arguments and shows it in the content container. The toolbar then takes
 * its subtitle from the fragment's getTitle and decides on a menu from showMenu, both looked up
 * reflectively, before the PAGE_TITLE and PAGE_SUBTITLE extras override them. The two click
 * handlers forward to fragment methods by name.
 */
package com.pelrador.ui.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.head.ViewToolbar;

import java.lang.reflect.Method;

import muguo.mygrowth.R;

public class FragmentActivity extends BaseFragmetActivity {

	public static final String FRAGMENT_NAME = "FragmentActivity.FRAGMENT_NAME";
	public static final String PAGE_TITLE = "FragmentActivity.PAGE_TITLE";
	public static final String PAGE_SUBTITLE = "FragmentActivity.PAGE_SUBTITLE";
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		final ViewToolbar viewToolbar = (ViewToolbar) findViewById(R.id.toolbar);

		viewToolbar.findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		String fragmentName = getIntent().getStringExtra(FRAGMENT_NAME);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		String title = getIntent().getStringExtra(PAGE_TITLE);
		String subTitle = getIntent().getStringExtra(PAGE_SUBTITLE);

		try {
			// The name must be a fully qualified class with a public no-argument constructor. Any
			// failure here is only logged, and fragment stays null.
			Class<?> fragmentClass = Class.forName(fragmentName);
			fragment = (Fragment) fragmentClass.newInstance();

			fragment.setArguments(getIntent().getExtras());

			transaction.replace(R.id.content_fragment, fragment);
			transaction.commit();

			Class clazz = fragment.getClass();
			// getMethod finds public methods, inherited ones included, so a BaseFragment subclass
			// yields "Title" unless it overrides getTitle. A missing method throws rather than
			// returning null.
			Method method = clazz.getMethod("getTitle");

			if (method !=null){
				String str = (String) method.invoke(fragment);
				viewToolbar.setSubTitle(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			Class clazz = fragment.getClass();
			Method method = clazz.getMethod("showMenu");

			if (method !=null){
				boolean show = (Boolean) method.invoke(fragment);
				if (show){
					viewToolbar.showMenu();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The title is a non-empty PAGE_TITLE extra if there is one, else the current profile
		// name, else the app name.
		viewToolbar.setTitle( (currentProfile == null) ? getString(R.string.app_name) : currentProfile.name);

		if (!StringUtil.isEmpty(title)){
			viewToolbar.setTitle( title);
		}

		if (!StringUtil.isEmpty(subTitle)){
			viewToolbar.setSubTitle( subTitle);
		}

	}

	public void onAddClick(View view){
		try {

			Class clazz = fragment.getClass();
			// getDeclaredMethod searches only the fragment's own class, not its superclasses, and
			// every exception is swallowed.
			Method method = clazz.getDeclaredMethod("onAddClick");

			if (method !=null){
				method.invoke(fragment);
			}
		} catch (Exception e) {
		}

	}

	public void onMenuCilck(View view){
		try {

			Class clazz = fragment.getClass();
			Method method = clazz.getMethod("onRightMenuClick");

			if (method !=null){
				method.invoke(fragment);
			}
		} catch (Exception e) {
		}
	}

}
