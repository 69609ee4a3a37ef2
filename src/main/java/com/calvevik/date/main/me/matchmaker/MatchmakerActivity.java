/*
 * Activity shell that places a MatchMakerFragment into its container and forwards the intent's
 * "level" extra, which may be null, to choose the opening tab.
 */
package com.calvevik.date.main.me.matchmaker;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class MatchmakerActivity extends BaseLazyActivity
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_match_maker;
	}
	
	@Override
	protected void initViews()
	{
		// replace with a fixed tag keeps at most one MatchMakerFragment in the container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.act_match_maker_container, MatchMakerFragment.newInstance(getIntent().getStringExtra("level")), "MatchMakerFragment")
				.commit();
	}
}
