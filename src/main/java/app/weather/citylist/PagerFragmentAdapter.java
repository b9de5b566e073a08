/*
 * Feeds a ViewPager from a caller-supplied list of fragments and lets that list be replaced at
 * runtime. resetFragments first removes the old fragments from the FragmentManager, while
 * updateFragments only clears and swaps the list. Both end with notifyDataSetChanged, after which
 * getItemPosition makes the pager rebuild every page.
 */
package app.weather.citylist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.List;

public class PagerFragmentAdapter extends FragmentPagerAdapter {


	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	private int lastPosition = 0;

	public PagerFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	/**
	 * Clears the previous list object in place, so passing the list already held empties it before
	 * it is stored.
	 */
	private void swapFragments(List<Fragment> fragments) {
		if (this.fragments != null) {
			this.fragments.clear();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	public void resetFragments(List<Fragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction localFragmentTransaction ;
			localFragmentTransaction = this.fragmentManager.beginTransaction();
			for (Fragment localFragment : this.fragments) {
				localFragmentTransaction.remove(localFragment);
			}
			// The removals are committed and then run at once, so the old fragments are gone
			// before notifyDataSetChanged makes the pager add the new ones.
			localFragmentTransaction.commitAllowingStateLoss();
			this.fragmentManager.executePendingTransactions();
		}

		this.fragments = fragments;
		notifyDataSetChanged();
	}

	public void updateFragments(List<Fragment> fragments) {
		swapFragments(fragments);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// getCount equals the list size, so position % size is just position; an empty list would
		// make the modulo throw ArithmeticException.
		Fragment fragment = fragments.get(position % fragments.size());
		Log.i("tag", "getItem:position=" + position
				+ ",fragment:" + fragment.getClass().getName() + ",fragment.tag=" + fragment.getTag());
		return fragments.get(position % fragments.size());
	}


	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter names the fragments it adds from this id. Because the id comes from
		// the fragment object rather than its index, a different fragment at the same position can
		// get a different name.
		return fragments.get(position).hashCode();
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// Forces the pager to rebuild every page after notifyDataSetChanged.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
