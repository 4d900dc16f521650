/*
 * Supplies fragments and their tab titles to a FragmentPagerAdapter. addFragment appends to two
 * parallel lists, so the page count, each page and its title are all read by the same index.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<>();
		titles = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}
}
