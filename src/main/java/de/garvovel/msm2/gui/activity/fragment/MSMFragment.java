/*
 * Base for the app's fragments. onCreate builds a vertical layout with a status bar spacer and a
 * TopBar, set up through the subclass hooks getTopBarSetup and isSearchable, and the fragment acts
 * as the top bar's listener. A search asked for before the top bar exists is kept in a field and
 * started at the end of onCreate. The nested ID enum maps each fragment ID to the class that shows
 * it.
 */
package de.garvovel.msm2.gui.activity.fragment;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIHelper;
import de.garvovel.base.gui.widget.Fragment;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.stash.StashFragment;
import de.garvovel.msm2.gui.detail.Job_detail.JobDetailFragment;
import de.garvovel.msm2.gui.detail.job.JobFragment;
import de.garvovel.msm2.gui.detail.settings.SettingsFragment;
import de.garvovel.msm2.gui.detail.stats.AccountStatsFragment;
import de.garvovel.msm2.gui.detail.test.TFragment;
import de.garvovel.msm2.gui.widget.top.TopBar;
import de.garvovel.msm2.gui.widget.top.TopBarSetup;

public abstract class MSMFragment extends Fragment implements TopBar.Listener
{
	protected TopBar topBar;
	private String search;


	public MSMFragment(Parent parent, ID id)
	{
		super(parent, id);
	}


	//---------------  Functions  ---------------
	public final void startSearch(String search)
	{
		// Before onCreate the top bar is null, so the text is held for onCreate to start later.
		if (topBar != null)
			topBar.startSearch(search);
		else
			this.search = search;
	}

	public final void closeSearch()
	{
		if (topBar != null)
			topBar.closeSearch();
	}


	@Override
	protected void onCreate()
	{
		setLayout(Layer.Type.VERTICAL, UI.MATCH);

		addView(UIHelper.statusBarSpacer(activity));

		// The subclass hooks run inside the base onCreate, so they must work before the subclass's
		// own onCreate code has run.
		topBar = new TopBar(this, getTopBarSetup(), this, isSearchable());

		if (Util.valid(search))
			startSearch(search);
	}


	//---------------  Helper  ---------------
	protected abstract TopBarSetup getTopBarSetup();

	/**
	 * Not searchable by default; list fragments override this to get a search field.
	 */
	protected boolean isSearchable()
	{
		return false;
	}

	public void onSearchStarted()
	{ }

	public void onSearchTyped(String search)
	{ }

	public void onSearchClosed()
	{ }


	//---------------  FragmentID  ---------------
	public enum ID implements Fragment.ID
	{
		JOB_OVERVIEW(JobListFragment.class),
		JOB_UNSCHEDULED(JobListFragment.class),
		JOB_FINISHED(JobsFinishedFragment.class),
		STASH(StashFragment.class),

		UI_JOB(JobFragment.class),
		UI_JOB_DETAIL(JobDetailFragment.class),

		UI_ACCOUNT_STATS(AccountStatsFragment.class),
		UI_SETTINGS(SettingsFragment.class),


		UI_DETAIL_TEST(TFragment.class);


		private final Class<? extends Fragment> cls;

		ID(Class<? extends Fragment> cls)
		{
			this.cls = cls;
		}

		public Class<? extends Fragment> cls()
		{
			return cls;
		}


		/**
		 * IDs listed in menu order; JOB_UNSCHEDULED opens a JobListFragment, which uses the STORED
		 * controller.
		 */
		public static final ID[] MENU_IDS = new ID[]{ JOB_OVERVIEW, JOB_UNSCHEDULED, JOB_FINISHED, STASH, UI_ACCOUNT_STATS, UI_SETTINGS};
	}
}
